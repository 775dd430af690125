/*
 * Splits fragment setup into eager and lazy parts. onCreateView inflates, binds and runs the eager
 * hooks each time a view is made. onResume, setUserVisibleHint and onHiddenChanged each call
 * lazyInit when all the seen conditions hold at that moment, and mLazyDone limits the lazy hooks
 * to one run per view. The toast, wait-dialog and result helpers forward to the attached
 * BaseActivity.
 */
package com.fenlatia.lib_base.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lzy.okgo.OkGo;

import butterknife.ButterKnife;

/**
 * Base of the fragments: inflates getLayoutId(), binds ButterKnife, calls initView() and
 * initData(), and runs initLazyView() and initLazyData() once, when the fragment is first seen.
 * A fragment counts as seen when it is resumed, not hidden and its user-visible hint is set, which
 * covers both the show/hide tabs of MainActivity and the pages of a ViewPager.
 */
public abstract class BaseLazyFragment<A extends BaseActivity> extends Fragment implements View.OnClickListener {

    /**
     * Holds the inflated root from onCreateView until onDestroyView; lazyInit does nothing while
     * it is null.
     */
    private View mView;
    /**
     * True once the lazy hooks have run for the current view.
     */
    private boolean mLazyDone;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initLazyView();

    protected abstract void initLazyData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The container supplies layout params only; attachToRoot is false because the fragment
        // manager adds the view itself.
        mView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, mView);
        initView();
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the hint is set before resume, that call does nothing and this one runs lazyInit.
        if (getUserVisibleHint() && !isHidden()) {
            lazyInit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            lazyInit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab brought back by a show transaction arrives here with hidden false, so a tab seen
        // for the first time now runs its lazy hooks.
        if (!hidden && getUserVisibleHint() && isResumed()) {
            lazyInit();
        }
    }

    @Override
    public void onDestroy() {
        // Requests are tagged with their fragment: one still pending when the fragment goes (the
        // screen rebuilt or closed) is dropped, as its answer has no attached fragment to reach.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both lets the next view, such as when the fragment returns from the back stack,
        // run its lazy hooks again.
        mView = null;
        mLazyDone = false;
    }

    private void lazyInit() {
        if (mLazyDone || mView == null) {
            return;
        }
        // The flag is set before the hooks run, so a visibility callback fired from inside them
        // cannot start a second run.
        mLazyDone = true;
        initLazyView();
        initLazyData();
    }

    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        // The cast is unchecked, and the result is null while the fragment is not attached.
        return (A) getActivity();
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // Returns null before onCreateView and after onDestroyView.
        return mView == null ? null : mView.findViewById(id);
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void toast(CharSequence text) {
        A activity = getAttachActivity();
        // Toasts and dialogs silently do nothing when no activity is attached.
        if (activity != null) {
            activity.toast(text);
        }
    }

    public void showDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.showDialog();
        }
    }

    public void hideDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.hideDialog();
        }
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /** Starts the screen with the extra "url". */
    public void startActivity(Class<? extends Activity> clazz, String url) {
        startActivity(new Intent(getContext(), clazz).putExtra("url", url));
    }

    public void startActivityForResult(Class<? extends Activity> clazz, BaseActivity.OnActivityCallback callback) {
        // Goes through the attached BaseActivity, so the result reaches the callback through that
        // activity's onActivityResult, not this fragment's.
        getAttachActivity().startActivityForResult(clazz, callback);
    }

    public void startActivityForResult(Intent intent, BaseActivity.OnActivityCallback callback) {
        getAttachActivity().startActivityForResult(intent, callback);
    }

    /** Finishes the activity this fragment is attached to. */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
