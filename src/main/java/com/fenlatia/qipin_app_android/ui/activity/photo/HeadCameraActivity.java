/*
 * The same flow as CameraActivity, but it passes back the saved file's path as a string. The
 * listener is taken and cleared before it is called, so a callback that starts another capture
 * keeps its own new listener. A cancel is not reported.
 */
package com.fenlatia.qipin_app_android.ui.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Takes an avatar picture with the system camera and hands back its path.
 */
public class HeadCameraActivity extends BasePickActivity {

    private static OnCameraListener sListener;

    public static void start(Activity activity, OnCameraListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, HeadCameraActivity.class));
    }

    @Override
    protected Intent pickIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Override
    protected void onPicked(Intent data) throws IOException {
        String path = saveCameraPicture(this, data).getPath();
        OnCameraListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onSelected(path);
        }
    }

    @Override
    protected void onCancelled() {
        sListener = null;
    }

    public interface OnCameraListener {
        void onSelected(String filePath);
    }
}
