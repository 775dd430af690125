/*
 * Registers itself as a text watcher on every view collected by the builder and recomputes the
 * main view's enabled state after each edit. The builder is the only way to create it, and
 * construction both attaches the watchers and evaluates the state once.
 */
package com.fenlatia.lib_base.util.input;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框联动：所有输入框都有内容时主按钮才可点击；设置了监听时由监听的返回值决定
 */
public class InputTextHelper implements TextWatcher {

    private final List<TextView> mViews;
    private final View mMainView;
    private final OnInputTextListener mListener;

    private InputTextHelper(Builder builder) {
        mViews = builder.mViews;
        mMainView = builder.mMainView;
        mListener = builder.mListener;
        for (TextView view : mViews) {
            view.addTextChangedListener(this);
        }
        // Runs once here so the main view already reflects any text present before the first edit.
        notifyChanged();
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    /**
     * 按当前输入刷新主按钮的可点击状态
     */
    public void notifyChanged() {
        // Without a main view nothing is computed and the listener is never called.
        if (mMainView == null) return;
        boolean enabled;
        if (mListener != null) {
            // The listener's answer replaces the built-in empty check entirely; it is handed this
            // helper.
            enabled = mListener.onInputChange(this);
        } else {
            enabled = true;
            // With no views at all the loop never runs and the main view ends up enabled.
            for (TextView view : mViews) {
                if (view.getText().length() == 0) {
                    enabled = false;
                    break;
                }
            }
        }
        mMainView.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after every change in any of the watched views, whichever one it came from.
        notifyChanged();
    }

    public static final class Builder {
        private final List<TextView> mViews = new ArrayList<>();
        private View mMainView;
        private OnInputTextListener mListener;

        public Builder addView(TextView view) {
            mViews.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mMainView = view;
            return this;
        }

        public Builder setListener(OnInputTextListener listener) {
            mListener = listener;
            return this;
        }

        public InputTextHelper build() {
            return new InputTextHelper(this);
        }
    }

    public interface OnInputTextListener {
        /**
         * @return 主按钮是否可点击
         */
        boolean onInputChange(InputTextHelper helper);
    }
}
