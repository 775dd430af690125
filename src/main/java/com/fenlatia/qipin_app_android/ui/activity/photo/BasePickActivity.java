/*
 * A template for short-lived pick screens. onCreate launches the subclass's pickIntent once,
 * onActivityResult passes the answer to onPicked or onCancelled, and the screen then always
 * finishes. Subclasses supply the intent and the two outcome hooks, and use the static helpers to
 * turn camera extras or content Uris into files in the cache dir. An IOException from onPicked is
 * turned into onCancelled, so each answer ends in exactly one of the two hooks.
 */
package com.fenlatia.qipin_app_android.ui.activity.photo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Invisible helper screen: starts the system camera or picker, turns its answer into cache files,
 * hands them to the caller's listener and closes.
 */
abstract class BasePickActivity extends AppCompatActivity {

    private static final int REQUEST_PICK = 1;

    /** The system intent to start. */
    protected abstract Intent pickIntent();

    /** Called with the system's OK answer; throws when the answer holds no usable picture. */
    protected abstract void onPicked(Intent data) throws IOException;

    /** Called when nothing was picked. */
    protected abstract void onCancelled();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on first creation. After recreation the earlier request is still pending
        // and its result still arrives, so launching again would open a second picker.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(pickIntent(), REQUEST_PICK);
            } catch (ActivityNotFoundException | SecurityException e) {
                // No app can handle the intent, or starting it is not permitted. This is reported
                // as a cancel and the screen closes at once.
                onCancelled();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        try {
            if (resultCode == RESULT_OK && data != null) {
                onPicked(data);
            } else {
                onCancelled();
            }
        } catch (IOException e) {
            onCancelled();
        }
        // Finishing after either branch stops this invisible screen from staying on top.
        finish();
    }

    /** The camera's "data" thumbnail saved as a JPEG in the cache dir. */
    static File saveCameraPicture(Context context, Intent data) throws IOException {
        // An ACTION_IMAGE_CAPTURE intent without an output Uri returns a small bitmap in the
        // "data" extra, and that bitmap is what gets saved.
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) {
            throw new IOException("no picture");
        }
        File file = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // The bitmap is written as a JPEG at quality 90. try-with-resources closes the file
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A picked content Uri copied into the cache dir. */
    static File copyToCache(Context context, Uri uri) throws IOException {
        // The extension comes from the Uri's MIME type, so image/png gives "png". An unknown or
        // null type falls back to "jpg".
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = File.createTempFile("IMG_", "." + (ext == null ? "jpg" : ext), context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null; that case becomes an IOException, which closes out
            // as the block exits.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            // Copies in 8 KB chunks, so a large image is never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
