/*
 * A media entry for a multi-type list. getItemType returns the type field, which chooses the row
 * layout, and url is fixed at construction.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One entry of the goods media strip: type 1 is a video, type 2 an image (PhotoAdapter's item types).
 */
public class PhotoItemEntity implements MultiItemEntity {
    public int type;
    private final String url;

    public PhotoItemEntity(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
