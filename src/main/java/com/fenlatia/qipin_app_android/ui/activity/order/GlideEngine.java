/*
 * Adapts EasyPhotos' ImageEngine to the generated GlideApp, so album images load through the app's
 * Glide setup. A single shared stateless instance serves every caller.
 */
package com.fenlatia.qipin_app_android.ui.activity.order;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.fenlatia.qipin_app_android.other.GlideApp;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Glide-backed image loader for the EasyPhotos album.
 */
public class GlideEngine implements ImageEngine {

    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        // Glide ties the request to the lifecycle of context.
        GlideApp.with(context).load(uri).into(imageView);
    }
}
