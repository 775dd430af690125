/*
 * Passes the three language strings to the shared bottom sheet and forwards the chosen position to
 * the host activity.
 */
package com.fenlatia.lib_base.ui.dialog;

import android.view.View;

import com.fenlatia.qipin_app_android.R;

/**
 * Bottom sheet offering 简体中文 (0), English (1) or Italiano (2), plus 取消. The activity gets the
 * choice if it implements OnItemClickListener.
 */
public class LanguageItemSelectedDialog extends ItemSelectedDialog {

    public LanguageItemSelectedDialog() {
        super(R.string.ui_language_zh_cn, R.string.ui_language_en, R.string.ui_language_it);
    }

    @Override
    void onItemClick(View view, int position) {
        // If the host activity does not implement the interface, the tap does nothing beyond
        // closing the sheet, which ItemSelectedDialog still does.
        if (getActivity() instanceof OnItemClickListener) {
            ((OnItemClickListener) getActivity()).onItemClick(view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
