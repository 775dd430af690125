/*
 * Shows the splash layout, then opens MainActivity after a one-second delay driven by a
 * main-thread Handler. On the first launch, as judged by the "isFirstApp" flag in SpUtils, a
 * privacy dialog must be accepted first. Accepting clears the flag and starts the same delay.
 * Declining closes the app's splash screen. Any pending jump is dropped in onDestroy so it cannot
 * fire after the activity is gone.
 */
package com.fenlatia.qipin_app_android.ui.activity.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.activity.splash.dialog.PrivacyDialog;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 描述信息：闪屏
 */

public class SplashActivity extends BaseUIActivity {

    /**
     * Built in the instance initializer without a Looper, so it binds to the constructing thread's
     * looper; activities are constructed on the main thread, so startMain runs there.
     */
    private Handler mHandler;
    /**
     * Message code for the delayed jump to MainActivity; the value only has to match between
     * sender and callback.
     */
    private static final int SKIP_MAIN = 1000;

    {
         mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what ==SKIP_MAIN){
                    startMain();
                }
                // Returning false also lets the Handler's own handleMessage run, which does
                // nothing here.
                return false;
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .transparentNavigationBar()
                .init();


        // When the flag reads true, nothing is scheduled until the user answers the dialog.
        if (SpUtils.getAppFlag("isFirstApp")){
            PrivacyDialog.Builder builder = new PrivacyDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.splash_privacy_hint_one))
                    .setConfirm(getResources().getString(R.string.agree))
                    .setCancel(getResources().getString(R.string.not_use_now))
                    .setCanceledOnTouchOutside(false)
                    .setCancelTextColor(Color.parseColor("#666666"))
                    .setConfirmTextColor(Color.parseColor("#FE8900"))
                    .setListener(new PrivacyDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // The flag is cleared before scheduling, so later launches take the
                            // else branch and skip the dialog.
                            SpUtils.setAppFlag("isFirstApp",false);
                            mHandler.sendEmptyMessageDelayed(SKIP_MAIN,1000);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            // Declining leaves the flag set, so the dialog appears again on the
                            // next launch.
                            finish();
                        }
                    }).show();
        }else {
            mHandler.sendEmptyMessageDelayed(SKIP_MAIN,1000);
        }
    }


    @Override
    protected void initData() {

    }


    /**
     * The empty body means Back never closes this screen; it is left only through startMain or the
     * dialog's cancel.
     */
    @Override
    public void onBackPressed() {
    }

    private void startMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a SKIP_MAIN still queued, for example when the activity is destroyed within the
        // one-second wait, so startMain never runs on a dead activity.
        mHandler.removeMessages(SKIP_MAIN);
    }
}
