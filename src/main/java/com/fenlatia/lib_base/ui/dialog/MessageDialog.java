/*
 * Builds on the PrivacyUIDialog frame. The constructor puts the message layout into the frame's
 * content area, and onClick handles the frame's 取消 and 确定 ids, which the frame already routes
 * here. A caller only needs to set a listener; without one, either button just closes the dialog.
 */
package com.fenlatia.lib_base.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.qipin_app_android.R;

/**
 * A message with 取消 and 确定 buttons; either button dismisses the dialog, then tells the listener.
 */
public final class MessageDialog {

    public static final class Builder extends PrivacyUIDialog.Builder<Builder> {

        private final TextView mMessageView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.ui_dialog_message);
            mMessageView = findViewById(R.id.tv_ui_message);
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Clicks on any other id are ignored and leave the dialog open.
            if (id != R.id.tv_ui_confirm && id != R.id.tv_ui_cancel) {
                return;
            }
            // Dismisses before the listener runs, so onConfirm and onCancel both see a dialog that
            // is already closing.
            autoDismiss();
            if (mListener == null) {
                return;
            }
            if (id == R.id.tv_ui_confirm) {
                mListener.onConfirm(getDialog());
            } else {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {
        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }
}
