// Stands in for com.xuexiang.xupdate.service.OnFileDownloadListener: progress of the package download.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {

    void onStart();

    /** progress from 0 to 1; total is -1 when the size is unknown. */
    void onProgress(float progress, long total);

    /** The return value is not used. */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
