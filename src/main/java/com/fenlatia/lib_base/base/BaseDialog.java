/*
 * Dialogs are assembled through Builder. Its setters record the layout, gravity, height, cancel
 * rules and listeners; create() turns them into a BaseDialog with the shared style, applies the
 * window settings and wires the listener lists. show() creates the dialog on first use and reuses
 * it afterwards. Builder subclasses can find views and handle clicks on the inflated content
 * before any dialog exists.
 */
package com.fenlatia.lib_base.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import com.fenlatia.qipin_app_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog made by its Builder: the Builder inflates the content view at once (so subclasses can
 * look up views in their constructors) and builds the dialog in create() or show().
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        // Every dialog built here uses the LibBaseDialog style.
        super(context, R.style.LibBaseDialog);
    }

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    /**
     * B is the concrete builder type, so each setter returns (B) this and a call chain keeps
     * subclass methods; the cast is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context mContext;
        private final List<OnShowListener> mShowListeners = new ArrayList<>();
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();
        /**
         * Null until setContentView runs; findViewById, setOnClickListener and create all read it.
         */
        private View mContentView;
        /**
         * The dialog made by the latest create call, or null before any call.
         */
        private BaseDialog mDialog;
        private int mGravity = Gravity.CENTER;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
        }

        /** Inflates the layout now; its root keeps the size its XML gives. */
        public B setContentView(@LayoutRes int layoutId) {
            // The throwaway FrameLayout parent only supplies layout params for the root;
            // attachToRoot false leaves the view unattached, so the dialog can take it.
            mContentView = LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
            return (B) this;
        }

        /** Gravity.BOTTOM makes a full-width sheet at the bottom of the screen. */
        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            mShowListeners.add(listener);
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView.findViewById(id);
        }

        /** Makes this Builder the click listener of the views with these ids. */
        public void setOnClickListener(@IdRes int... ids) {
            for (int id : ids) {
                // Clicks go to this Builder's onClick, which does nothing here; subclasses
                // override it.
                View view = findViewById(id);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View view) {
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(mContext);
            // Each call builds a new dialog from the current settings; changes made after create
            // do not reach a dialog that is already built.
            dialog.setContentView(mContentView);
            dialog.setCancelable(mCancelable);
            // Outside touches cancel only if the dialog is cancelable at all: setCancelable(false)
            // with setCanceledOnTouchOutside(true) gives false.
            dialog.setCanceledOnTouchOutside(mCancelable && mCanceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(mGravity);
                // Only the vertical bits are compared: BOTTOM | CENTER_HORIZONTAL counts as
                // bottom, while the default CENTER carries CENTER_VERTICAL and does not.
                boolean bottom = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
                // A bottom sheet spans the full width and other gravities wrap the content width;
                // the height is mHeight in both cases, WRAP_CONTENT unless set.
                window.setLayout(bottom ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, mHeight);
                if (bottom) {
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                }
            }
            // The lists are read when the event fires, so listeners added after create still run,
            // in the order they were added.
            dialog.setOnShowListener(d -> {
                for (OnShowListener listener : mShowListeners) {
                    listener.onShow(dialog);
                }
            });
            dialog.setOnDismissListener(d -> {
                for (OnDismissListener listener : mDismissListeners) {
                    listener.onDismiss(dialog);
                }
            });
            mDialog = dialog;
            return dialog;
        }

        /** Shows the dialog, creating it first if needed. */
        public BaseDialog show() {
            // Only the first show creates the dialog; later calls show the same one again.
            if (mDialog == null) {
                create();
            }
            mDialog.show();
            return mDialog;
        }

        public void dismiss() {
            // Does nothing before create.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        public Context getContext() {
            return mContext;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        /** Starts the screen with the extra "url". */
        public void startActivity(Class<? extends Activity> clazz, String url) {
            Intent intent = new Intent(mContext, clazz).putExtra("url", url);
            // A context that is not an Activity has no task to start into, so Android requires
            // NEW_TASK here.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
