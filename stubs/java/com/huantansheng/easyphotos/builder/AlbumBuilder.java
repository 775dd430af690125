// Stands in for com.huantansheng.easyphotos.builder.AlbumBuilder: opens the system image picker
// (ACTION_GET_CONTENT, image/*) from a headless fragment, copies the chosen images into the cache
// folder and hands them back as Photo objects.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AlbumBuilder {

    private final Activity activity;
    private int count = 1;

    public AlbumBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The most images that may be chosen; more than 1 allows a multiple choice. */
    public AlbumBuilder setCount(int count) {
        this.count = Math.max(1, count);
        return this;
    }

    public void start(SelectCallback callback) {
        PickerFragment fragment = new PickerFragment();
        fragment.count = count;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "EasyPhotos").commitAllowingStateLoss();
    }

    public static class PickerFragment extends Fragment {

        private static final int REQUEST_PICK = 0x2E91;
        int count;
        SelectCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system: the caller's callback is gone.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            if (count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) return;
            ArrayList<Photo> photos = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                // Picks beyond count are dropped here, since the system picker sets no limit; the
                // library's own album screen stops the user at count.
                for (int i = 0; i < uris.size() && photos.size() < count; i++) {
                    Photo photo = copy(uris.get(i), i);
                    if (photo != null) photos.add(photo);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (photos.isEmpty()) callback.onCancel();
            else callback.onResult(photos, false);
        }

        /** Copies uri into the cache folder; null when it cannot be read. */
        private Photo copy(Uri uri, int index) {
            String name = null;
            Cursor cursor = null;
            try {
                cursor = requireContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            } catch (Exception ignored) {
                // No display name: the last path segment is used.
            } finally {
                if (cursor != null) cursor.close();
            }
            if (name == null) name = uri.getLastPathSegment();
            if (name == null || name.isEmpty()) name = "image.jpg";
            name = name.substring(name.lastIndexOf('/') + 1);
            File dir = new File(requireContext().getCacheDir(), "easyphotos");
            // The library's Photo.path names the image's own file; here it names a copy, prefixed
            // with the time and index so two picks with one name do not collide.
            File file = new File(dir, System.currentTimeMillis() + "_" + index + "_" + name);
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("cannot create " + dir);
                InputStream in = requireContext().getContentResolver().openInputStream(uri);
                if (in == null) return null;
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                } finally {
                    out.close();
                    in.close();
                }
            } catch (Exception e) {
                Log.e("EasyPhotos", "cannot copy " + uri, e);
                return null;
            }
            return new Photo(name, uri, file.getAbsolutePath());
        }
    }
}
