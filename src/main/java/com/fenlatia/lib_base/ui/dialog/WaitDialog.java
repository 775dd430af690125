/*
 * Builds a plain loading dialog from BaseDialog.Builder, with its own layout and no buttons or
 * listener.
 */
package com.fenlatia.lib_base.ui.dialog;

import android.content.Context;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.qipin_app_android.R;

/**
 * 加载中 dialog shown while a request runs.
 */
public final class WaitDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ui_dialog_wait);
            // A tap outside the dialog does not close it.
            setCanceledOnTouchOutside(false);
        }
    }
}
