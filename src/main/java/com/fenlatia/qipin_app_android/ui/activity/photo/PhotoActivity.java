/*
 * The multi-image variant of the pick screen. maxCount travels in the intent so it survives
 * recreation. The system picker allows multiple selection when maxCount is above 1, and up to
 * maxCount of the picked Uris are copied into the cache dir. The list of paths goes to the
 * listener. A cancel, an empty result or a failed copy arrives as onCancel.
 */
package com.fenlatia.qipin_app_android.ui.activity.photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to maxCount images from the device and hands back paths to copies of them.
 */
public class PhotoActivity extends BasePickActivity {

    private static final String EXTRA_MAX_COUNT = "max_count";
    private static OnPhotoSelectListener sListener;

    /**
     * @param selected paths chosen earlier; the system picker can't preselect, so it is not used
     */
    public static void start(Activity activity, int maxCount, List<String> selected, OnPhotoSelectListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, PhotoActivity.class).putExtra(EXTRA_MAX_COUNT, maxCount));
    }

    private int maxCount() {
        // A missing or non-positive count becomes 1, so 0 gives 1 and 9 stays 9.
        return Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
    }

    @Override
    protected Intent pickIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount() > 1);
    }

    @Override
    protected void onPicked(Intent data) throws IOException {
        List<String> paths = new ArrayList<>();
        // Multiple selections arrive in ClipData, while a single pick may come only through
        // getData, so both are checked.
        ClipData clip = data.getClipData();
        if (clip != null) {
            // Items beyond maxCount are dropped, so picking 5 with maxCount 3 copies only the
            // first 3. If one copy throws, the whole pick becomes a cancel.
            for (int i = 0; i < clip.getItemCount() && paths.size() < maxCount(); i++) {
                paths.add(copyToCache(this, clip.getItemAt(i).getUri()).getPath());
            }
        } else if (data.getData() != null) {
            paths.add(copyToCache(this, data.getData()).getPath());
        }
        if (paths.isEmpty()) {
            throw new IOException("nothing picked");
        }
        OnPhotoSelectListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onSelected(paths);
        }
    }

    @Override
    protected void onCancelled() {
        OnPhotoSelectListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface OnPhotoSelectListener {
        void onSelected(List<String> data);

        void onCancel();
    }
}
