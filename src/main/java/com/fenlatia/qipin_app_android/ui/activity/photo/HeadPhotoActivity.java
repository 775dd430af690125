/*
 * The gallery variant for a single image. The system picker's Uri is copied into the cache dir and
 * the copy's path is passed on. Unlike the camera screens, this one tells the listener about a
 * cancel, and a missing Uri or a failed copy reach it as onCancel too.
 */
package com.fenlatia.qipin_app_android.ui.activity.photo;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;

/**
 * Picks one avatar image from the device and hands back a path to a copy of it.
 */
public class HeadPhotoActivity extends BasePickActivity {

    private static OnPhotoSelectListener sListener;

    public static void start(Activity activity, OnPhotoSelectListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, HeadPhotoActivity.class));
    }

    @Override
    protected Intent pickIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    @Override
    protected void onPicked(Intent data) throws IOException {
        // A null Uri becomes an IOException, which the base class routes to onCancelled.
        if (data.getData() == null) {
            throw new IOException("nothing picked");
        }
        String path = copyToCache(this, data.getData()).getPath();
        OnPhotoSelectListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onSelected(path);
        }
    }

    @Override
    protected void onCancelled() {
        // The listener is taken and cleared first, so it fires at most once across both outcomes.
        OnPhotoSelectListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface OnPhotoSelectListener {
        void onSelected(String filePath);

        void onCancel();
    }
}
