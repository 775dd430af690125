// Stands in for top.zibin.luban.OnCompressListener: per-image callbacks of Luban, on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
