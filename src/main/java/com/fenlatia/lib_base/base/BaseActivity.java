/*
 * Screens extend this to get a fixed start-up order and shared helpers. For result callbacks, each
 * started screen gets a fresh request code, the callback is stored under that code in mCallbacks,
 * and onActivityResult looks it up again. A permission request checks the fixed list, asks only
 * for what is missing, and holds one callback in mPermissionsResult until
 * onRequestPermissionsResult reports back. The wait dialog is built on first use and dismissed in
 * onDestroy.
 */
package com.fenlatia.lib_base.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlatia.lib_base.ui.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the content view from getLayoutId(), binds ButterKnife, then calls
 * initView() and initData(). It also gives the screens result callbacks, click wiring, toasts, the
 * wait dialog and the permission request.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** The runtime permissions the manifest declares as dangerous. */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE};
    /**
     * Tags the permission request so onRequestPermissionsResult can ignore answers to other
     * requests.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1024;
    /** Result callbacks get request codes from here on, clear of the codes the screens use. */
    private static final int FIRST_CALLBACK_CODE = 10000;

    /**
     * Pending result callbacks keyed by request code; an entry lives from the start call until its
     * result arrives.
     */
    private final SparseArray<OnActivityCallback> mCallbacks = new SparseArray<>();
    /**
     * Next code to hand out; it only grows, so codes are not reused within one instance.
     */
    private int mNextCallbackCode = FIRST_CALLBACK_CODE;
    /**
     * Only one permission callback waits at a time; a new request made before the answer replaces
     * it.
     */
    private OnPermissionsResult mPermissionsResult;
    /**
     * Null until showDialog first runs; after that the same dialog is reused.
     */
    private BaseDialog mWaitDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife binds, because binding looks up views in
        // it; initView then runs before initData, so data can fill views that are already bound.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
        initData();
    }

    public BaseActivity getActivity() {
        return this;
    }

    /** Makes this activity the click listener of the views with these ids. */
    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            // Ids not found in the current layout are skipped instead of failing.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    /** Shows a short toast; it may be called from any thread. */
    public void toast(CharSequence text) {
        // The application context is used, so the toast holds no reference to this screen.
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show());
    }

    /** Shows the wait dialog, creating it on first use. */
    public void showDialog() {
        // Skipped while the screen is finishing or destroyed, since a dialog cannot be shown on a
        // window that is going away.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mWaitDialog == null) {
            // Not cancelable, so the back key cannot close it; only hideDialog does.
            mWaitDialog = new WaitDialog.Builder(this).setCancelable(false).create();
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    public void hideDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super, so the dialog does not outlive the window it was shown on.
        hideDialog();
        super.onDestroy();
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /** Starts the screen with the extra "url". */
    public void startActivity(Class<? extends Activity> clazz, String url) {
        startActivity(new Intent(this, clazz).putExtra("url", url));
    }

    /** Starts the screen with the extras "url", "phone" and "area". */
    public void startActivity(Class<? extends Activity> clazz, String url, String phone, String area) {
        startActivity(new Intent(this, clazz).putExtra("url", url).putExtra("phone", phone)
                .putExtra("area", area));
    }

    /** An int extra of the intent that started this screen. */
    public int getInt(String key, int defaultValue) {
        // Returns defaultValue when the starting intent has no such key.
        return getIntent().getIntExtra(key, defaultValue);
    }

    public void startActivityForResult(Class<? extends Activity> clazz, OnActivityCallback callback) {
        startActivityForResult(new Intent(this, clazz), callback);
    }

    /** Starts the screen; its result goes to the callback instead of onActivityResult. */
    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // The first call uses 10000, the next 10001, and so on.
        int requestCode = mNextCallbackCode++;
        mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes with no stored callback, such as those of plain startActivityForResult calls, get
        // no further handling here.
        OnActivityCallback callback = mCallbacks.get(requestCode);
        if (callback != null) {
            // The entry is removed before the callback runs, so each callback fires at most once,
            // even if it starts another screen.
            mCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
        }
    }

    /** Asks for the dangerous permissions not granted yet and reports the outcome. */
    public void request(OnPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only permissions not yet granted are asked for; with CAMERA already granted, for
            // example, the request carries the other three.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is missing, so success is reported at once, synchronously, and no system prompt
        // appears.
        if (missing.isEmpty()) {
            result.OnSuccess();
            return;
        }
        mPermissionsResult = result;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied, so an empty
            // grantResults, as when the request is interrupted, denies them all.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // The pending callback is cleared before it runs, so a callback that calls request again
        // keeps its new pending callback.
        OnPermissionsResult result = mPermissionsResult;
        mPermissionsResult = null;
        if (denied.isEmpty()) {
            result.OnSuccess();
        } else {
            result.OnFail(denied);
        }
    }

    public interface OnActivityCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    public interface OnPermissionsResult {
        void OnSuccess();

        void OnFail(List<String> noPermissions);
    }
}
