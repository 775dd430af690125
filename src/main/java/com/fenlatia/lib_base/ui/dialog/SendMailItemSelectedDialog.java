/*
 * Passes the mail and WeChat strings to the shared bottom sheet and reports the chosen position to
 * one listener. A listener set through setOnItemClickListener wins; otherwise the host activity is
 * asked. With neither, the tap is dropped, but the sheet still closes.
 */
package com.fenlatia.lib_base.ui.dialog;

import android.view.View;

import com.fenlatia.qipin_app_android.R;

/**
 * Bottom sheet offering 发送到邮箱 (0) or 分享到微信 (1), plus 取消. Without a listener set, the
 * activity gets the choice if it implements OnItemClickListener.
 */
public class SendMailItemSelectedDialog extends ItemSelectedDialog {

    /**
     * Not saved with the fragment, so after the system recreates the fragment this is null and the
     * activity fallback applies.
     */
    private OnItemClickListener mListener;

    public SendMailItemSelectedDialog() {
        super(R.string.ui_send_mail, R.string.ui_share_wechat);
    }

    public static SendMailItemSelectedDialog newInstance() {
        return new SendMailItemSelectedDialog();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    void onItemClick(View view, int position) {
        OnItemClickListener listener = mListener;
        if (listener == null && getActivity() instanceof OnItemClickListener) {
            listener = (OnItemClickListener) getActivity();
        }
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
