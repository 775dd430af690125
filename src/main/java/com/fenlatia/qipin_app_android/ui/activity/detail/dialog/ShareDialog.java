/*
 * Shows a bottom-anchored sheet with three choices and forwards the chosen one to an optional
 * OnListener. Each click first dismisses the dialog and then calls the matching listener method,
 * passing only the dialog; no content is gathered here.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.qipin_app_android.R;

/**
 * 分享弹出窗
 */
public final class ShareDialog {
    public static final class Builder extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener
           {


        private LinearLayoutCompat llWeChat;
        private LinearLayoutCompat llPoster;
        private AppCompatTextView tvCancel;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.dialog_share_layout);
            setGravity(Gravity.BOTTOM);

            // An outside tap also closes the dialog, but it does not call the listener's onCancel,
            // which only onClick below invokes.
            setCanceledOnTouchOutside(true);

            llWeChat = findViewById(R.id.ll_wechat);
            llPoster = findViewById(R.id.ll_poster);
            tvCancel = findViewById(R.id.tv_cancel);
            // Clicks on these ids reach onClick, which tells them apart by comparing the clicked
            // view with the stored fields.
            setOnClickListener(R.id.tv_cancel, R.id.ll_wechat, R.id.ll_poster);

        }

        @Override
        public void onClick(View view) {
            // dismiss() runs before the callback in every branch, so the listener is called after
            // the dialog has been dismissed.
            if (view == llWeChat) {
                dismiss();
                if (mListener != null) {
                    mListener.onWeChat(getDialog());
                }
            } else if (view == llPoster) {
                dismiss();
                if (mListener != null) {
                    mListener.onPoster(getDialog());
                }
            } else if (view == tvCancel) {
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
         * 设置监听器
         */
        public Builder setListener(OnListener listener) {
            // A new listener takes effect on the next click; passing null makes the buttons only
            // dismiss.
            mListener = listener;
            return this;
        }

    }

    public interface OnListener {
        /**
         * 微信
         */
        void onWeChat(BaseDialog dialog);

        /**
         * 海报
         */
        void onPoster(BaseDialog dialog);

        /**
         * 取消
         */
        void onCancel(BaseDialog dialog);


    }
}
