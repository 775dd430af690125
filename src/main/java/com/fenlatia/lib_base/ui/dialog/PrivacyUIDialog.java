/*
 * Provides the dialog frame that other builders extend. The constructor loads the frame layout,
 * keeps its content area and both buttons, and registers both button ids with the base builder's
 * click handling, so subclasses only override onClick. The self-typed B lets every setter return
 * the subclass builder, so chained calls keep subclass methods in reach.
 */
package com.fenlatia.lib_base.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.qipin_app_android.R;

/**
 * A centred dialog frame: a custom content area above a 取消 | 确定 button row
 * (ids tv_ui_cancel and tv_ui_confirm, both wired to onClick).
 */
public final class PrivacyUIDialog {

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        private final ViewGroup mContainer;
        private final TextView mConfirmView;
        private final TextView mCancelView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ui_dialog_frame);
            mContainer = findViewById(R.id.fl_ui_container);
            mConfirmView = findViewById(R.id.tv_ui_confirm);
            mCancelView = findViewById(R.id.tv_ui_cancel);
            setOnClickListener(R.id.tv_ui_confirm, R.id.tv_ui_cancel);
        }

        /** Puts this layout into the content area. */
        public B setCustomView(@LayoutRes int layoutId) {
            // Clears the content area first, so a second call replaces the layout instead of
            // stacking it.
            mContainer.removeAllViews();
            // The layout is attached to the container at once, so a subclass can look up its views
            // right after this call, as MessageDialog does.
            LayoutInflater.from(getContext()).inflate(layoutId, mContainer, true);
            // The unchecked cast holds as long as each subclass names itself as B.
            return (B) this;
        }

        public B setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return (B) this;
        }

        public B setCancel(CharSequence text) {
            mCancelView.setText(text);
            return (B) this;
        }

        public B setConfirmTextColor(int color) {
            mConfirmView.setTextColor(color);
            return (B) this;
        }

        public B setCancelTextColor(int color) {
            mCancelView.setTextColor(color);
            return (B) this;
        }

        /** Dismisses the dialog after a button was pressed. */
        public void autoDismiss() {
            dismiss();
        }
    }
}
