/*
 * Keeps the right-hand compound drawable in step with focus and text, recomputed on every text and
 * focus change, while leaving the other three drawables as they are. The touch handler checks that
 * same slot, so the icon reacts only while it is shown.
 */
package com.fenlatia.lib_base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText that shows a clear icon at its end while it has focus and text; tapping the icon
 * empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable icon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (icon != null) {
            // 1.2 times the text size, e.g. a 40px text size gives a 48px square; a null drawable
            // turns the feature off, since every method checks for it.
            int size = Math.round(getTextSize() * 1.2f);
            icon = icon.mutate();
            icon.setBounds(0, 0, size, size);
        }
        mClearIcon = icon;
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Also covers text changes reported while the superclass constructor runs, before the icon
        // field is assigned.
        if (mClearIcon == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable end = hasFocus() && length() > 0 ? mClearIcon : null;
        // Index 2 is the right-hand slot; replacing the drawables only on a change avoids a
        // relayout on every keystroke.
        if (drawables[2] != end) {
            setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the icon's left edge, measured in from the right padding, e.g.
        // width 600, padding 20 and icon 48 give x >= 532.
        if (mClearIcon != null && getCompoundDrawables()[2] == mClearIcon
                && event.getX() >= getWidth() - getPaddingRight() - mClearIcon.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every event in that area is consumed, so the down event never moves the cursor, and
            // only the up event clears the text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
