// Stands in for com.huantansheng.easyphotos.EasyPhotos (3.x API): picks images through the system picker.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {

    private EasyPhotos() {
    }

    /**
     * activity must be a FragmentActivity. showCamera and useWidth are ignored, and so is the engine:
     * the system picker draws its own grid.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }
}
