/*
 * Builds a dialog anchored to the bottom of the screen that shows a promotion code and a QR image,
 * with three tap targets that each dismiss it and notify a listener. The constructor inflates the
 * layout, looks up the views and registers clicks on the close, WeChat and save areas. onClick
 * then matches the tapped view against the stored references. For WeChat and save, the main
 * container is rendered to a bitmap by viewConversionBitmap and passed to the listener with the
 * dialog, while close passes only the dialog. Without a listener set through setListener, every
 * tap just dismisses.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman.dialog;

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

public final class PromoterDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> implements BaseDialog.OnShowListener, BaseDialog
            .OnDismissListener {

        private Context mContext;

        private OnListener mListener;

        private AppCompatImageView ivClose;
        private ConstraintLayout clMain;
        private AppCompatTextView tvPromotionCode;
        private AppCompatImageView ivQrCode;
        private LinearLayoutCompat llWeChat;
        private LinearLayoutCompat llSave;
        public Builder(Context context) {
            super(context);
            mContext = context;
            setContentView(R.layout.dialog_promoter_layout);
            setGravity(Gravity.BOTTOM);
            llWeChat = findViewById(R.id.ll_wechat);
            llSave = findViewById(R.id.ll_save);
            ivClose = findViewById(R.id.iv_close);
            clMain = findViewById(R.id.cl_main);
            tvPromotionCode = findViewById(R.id.tv_promotion_code);
            ivQrCode = findViewById(R.id.iv_qrcode);

            // Sends taps on these three ids to onClick, which tells them apart by comparing view
            // references.
            setOnClickListener(R.id.iv_close,R.id.ll_wechat,R.id.ll_save);

        }


        @Override
        public void onClick(View view) {
            if(view == llWeChat){
                dismiss();
                if (mListener!= null) {
                    // The snapshot is taken after dismiss(), so it uses the width and height the
                    // container had at its last layout.
                    Bitmap bitmap = viewConversionBitmap(clMain);
                    mListener.onWeChat(getDialog(),bitmap);
                }
            }else if(view == llSave ){
                dismiss();
                if (mListener!= null) {
                    Bitmap bitmap = viewConversionBitmap(clMain);
                    mListener.onSave(getDialog(),bitmap);
                }
            }else if(view == ivClose){
                dismiss();
                if (mListener!= null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
        /**
         * Draws the view at its current width and height onto a new ARGB_8888 bitmap. A view with
         * zero width or height makes Bitmap.createBitmap throw IllegalArgumentException.
         */
        public Bitmap viewConversionBitmap(View v) {
            int w = v.getWidth();
            int h = v.getHeight();

            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);

            c.drawColor(Color.WHITE);
            /** 如果不设置canvas画布为白色，则生成透明 */

            v.layout(0, 0, w, h);
            // The layout call just above places the view at the origin at its own size, so drawing
            // fills the bitmap from its top-left corner.
            v.draw(c);

            return bmp;
        }
        public Builder setPromotionCode(String promotionCode) {
            tvPromotionCode.setText(promotionCode);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {

        }

        @Override
        public void onDismiss(BaseDialog dialog) {

        }
    }

    /**
     * Each callback receives the dialog from getDialog(). The bitmap callbacks also get the
     * snapshot of the main container.
     */
    public interface OnListener {

        /**
         * 点击微信时回调
         */
        void onWeChat(BaseDialog dialog,Bitmap bitmap);
        /**
         * Called when save is tapped, with a snapshot made the same way as for WeChat.
         */
        void onSave(BaseDialog dialog,Bitmap bitmap);

        /**
         * 点击取消时回调
         */
        void onCancel(BaseDialog dialog);
    }
}
