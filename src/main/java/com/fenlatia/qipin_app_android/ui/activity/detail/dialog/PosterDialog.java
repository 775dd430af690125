/*
 * Shows a bottom-anchored poster card whose title, price, company text and two images are filled
 * through the Builder's chained setters, with three buttons below it. Views are found once in the
 * constructor and kept in fields, and onClick picks its branch by comparing the clicked view with
 * those fields. Each button first dismisses the dialog. When a listener is set, the two action
 * buttons then render the clMain card into a white-backed bitmap and hand it to the OnListener,
 * while the close button only reports onCancel.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

/**
 * 海报弹出窗
 */
public final class PosterDialog {
    public static final class Builder extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {

        private Context mContext;

        private LinearLayoutCompat llWeChat;
        private LinearLayoutCompat llSave;
        private AppCompatImageView ivClose;
        private AppCompatTextView tvTitle;
        private AppCompatTextView tvPrice;
        private AppCompatTextView tvCompany;
        private AppCompatImageView ivMainPhoto;
        private AppCompatImageView ivSharePhoto;

        /**
         * Root of the poster card; viewConversionBitmap captures exactly this view, so only what
         * is inside it appears in the image passed to the listener.
         */
        private ConstraintLayout clMain;

        /**
         * Optional; while null, every button still dismisses the dialog, but no bitmap is created
         * and nothing is reported.
         */
        private OnListener mListener;

        public Builder(Context context) {
            super(context);

            this.mContext = context;

            // The layout must be set before the findViewById lookups below, because they search
            // this content view.
            setContentView(R.layout.dialog_poster_layout);
            setGravity(Gravity.BOTTOM);

            llWeChat = findViewById(R.id.ll_wechat);
            llSave = findViewById(R.id.ll_save);
            ivClose = findViewById(R.id.iv_close);
            tvTitle = findViewById(R.id.tv_title);
            tvPrice = findViewById(R.id.tv_price);
            tvCompany = findViewById(R.id.tv_company);
            ivMainPhoto = findViewById(R.id.iv_main_photo);
            ivSharePhoto = findViewById(R.id.iv_share_photo);
            clMain = findViewById(R.id.cl_main);

            // Routes clicks on these three ids to onClick, where each is matched against the
            // stored view fields.
            setOnClickListener(R.id.iv_close, R.id.ll_wechat, R.id.ll_save);

        }

        @Override
        public void onClick(View view) {
            if (view == llWeChat) {
                dismiss();
                if (mListener != null) {
                    Bitmap bitmap = viewConversionBitmap(clMain);
                    mListener.onWeChat(getDialog(), bitmap);
                }
            } else if (view == llSave) {
                dismiss();
                if (mListener != null) {
                    Bitmap bitmap = viewConversionBitmap(clMain);
                    mListener.onSave(getDialog(), bitmap);
                }
            } else if (view == ivClose) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }

        @Override
        public void onShow(BaseDialog dialog) {

        }

        @Override
        public void onDismiss(BaseDialog dialog) {

        }

        /**
         * 把一个View转换成图片
         */
        public Bitmap viewConversionBitmap(View v) {
            // Uses the view's current laid-out size, so the view must already have a nonzero width
            // and height; Bitmap.createBitmap rejects a zero size.
            int w = v.getWidth();
            int h = v.getHeight();

            // ARGB_8888 takes four bytes per pixel, so a 1000 by 1500 pixel card needs about
            // 6,000,000 bytes.
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);

            /** 如果不设置canvas画布为白色，则生成透明 */

            v.layout(0, 0, w, h);
            v.draw(c);

            return bmp;
        }


        public Builder setTitle(String text) {
            tvTitle.setText(text);
            return this;
        }

        public Builder setPrice(String text) {
            tvPrice.setText(text);
            return this;
        }

        public Builder setCompany(String text) {
            tvCompany.setText(text);
            return this;
        }

        /**
         * Glide loads the URL asynchronously, so the picture shows in ivMainPhoto only after the
         * request completes.
         */
        public Builder setMainPhoto(String url) {
            GlideApp.with(getContext())
                    .load(url)
                    .into(ivMainPhoto);
            return this;
        }

        public Builder setSharePhoto(String url) {
            GlideApp.with(getContext())
                    .load(url)
                    .into(ivSharePhoto);
            return this;
        }

        /**
         * 设置监听器
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

    }

    /**
     * onWeChat and onSave receive the rendered card bitmap and onCancel receives none; all three
     * are called after dismiss() has run.
     */
    public interface OnListener {
        /**
         * 微信
         */
        void onWeChat(BaseDialog dialog, Bitmap bitmap);

        /**
         * 保存
         */
        void onSave(BaseDialog dialog, Bitmap bitmap);

        /**
         * 取消
         */
        void onCancel(BaseDialog dialog);


    }
}
