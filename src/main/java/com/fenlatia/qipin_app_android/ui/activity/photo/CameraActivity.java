/*
 * The camera variant of the pick screen. start stores the listener statically and launches this
 * activity, which passes the saved File back. The listener is cleared on either outcome, so it
 * fires at most once and is not kept afterwards. A cancel is not reported to it.
 */
package com.fenlatia.qipin_app_android.ui.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

/**
 * Takes one picture with the system camera and hands back its file.
 */
public class CameraActivity extends BasePickActivity {

    /**
     * The field is static because the listener can't travel in the Intent, and a second start
     * replaces it.
     */
    private static OnCameraListener sListener;

    public static void start(Activity activity, OnCameraListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    @Override
    protected Intent pickIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Override
    protected void onPicked(Intent data) throws IOException {
        File file = saveCameraPicture(this, data);
        OnCameraListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onSelected(file);
        }
    }

    @Override
    protected void onCancelled() {
        sListener = null;
    }

    public interface OnCameraListener {
        void onSelected(@NonNull File file);
    }
}
