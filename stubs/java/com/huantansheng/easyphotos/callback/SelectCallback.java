// Stands in for com.huantansheng.easyphotos.callback.SelectCallback: result of the image picker.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {

    /** isOriginal is always false. */
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    /** Nothing was chosen (or nothing could be read). */
    public abstract void onCancel();
}
