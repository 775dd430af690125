/*
 * Base for the bottom-sheet pickers. A subclass passes two or three string resources to the
 * constructor. onCreateView fills one row slot per string, and sets text and visibility only on
 * the slots it uses. A tap calls the subclass's onItemClick and then dismisses. onStart pins the
 * dialog window to the bottom at full width, with the input-method slide animation.
 */
package com.fenlatia.lib_base.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.fenlatia.qipin_app_android.R;

/**
 * A bottom sheet with two or three choices (positions 0, 1, 2) and 取消. A choice is reported
 * through onItemClick, then the sheet closes.
 */
abstract class ItemSelectedDialog extends DialogFragment {

    /**
     * String resource ids, one per row; there must be at most three, one for each row slot in
     * onCreateView.
     */
    private final int[] mTexts;

    ItemSelectedDialog(@StringRes int... texts) {
        mTexts = texts;
    }

    abstract void onItemClick(View view, int position);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.LibBaseDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_item_selected, container, false);
        // String i goes into slot i, so the position a subclass receives equals the index of its
        // string in the constructor call.
        int[] items = {R.id.tv_ui_item_one, R.id.tv_ui_item_two, R.id.tv_ui_item_three};
        for (int i = 0; i < mTexts.length; i++) {
            // Copied into a final local so that each lambda captures its own row index, since i
            // changes.
            int position = i;
            TextView item = view.findViewById(items[i]);
            item.setText(mTexts[i]);
            item.setVisibility(View.VISIBLE);
            item.setOnClickListener(v -> choose(v, position));
        }
        // 取消 only dismisses and never calls onItemClick.
        view.findViewById(R.id.tv_ui_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() may be null, so the window is styled only when a dialog exists; by onStart
        // its window has been created.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
    }

    private void choose(View view, int position) {
        // Reports the choice first and closes afterwards, so the listener runs while the fragment
        // is still shown.
        onItemClick(view, position);
        dismiss();
    }
}
