// Stands in for com.xuexiang.xupdate.proxy.IUpdateProxy: what a prompter may ask of the running update.
package com.xuexiang.xupdate.proxy;

import android.content.Context;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

public interface IUpdateProxy {

    Context getContext();

    /** Downloads updateEntity's downloadUrl into the cache folder. */
    void startDownload(UpdateEntity updateEntity, OnFileDownloadListener downloadListener);
}
