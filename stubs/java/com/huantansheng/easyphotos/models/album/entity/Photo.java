// Stands in for com.huantansheng.easyphotos.models.album.entity.Photo: one chosen image.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {

    /** Display name of the image. */
    public String name;
    /** Where the picker found it. */
    public Uri uri;
    /** Absolute path of its copy in the app's cache folder. */
    public String path;

    public Photo(String name, Uri uri, String path) {
        this.name = name;
        this.uri = uri;
        this.path = path;
    }
}
