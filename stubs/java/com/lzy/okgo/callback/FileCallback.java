// Stands in for OkGo 3.x com.lzy.okgo.callback.FileCallback: writes the response body to a file
// (the app's external Download folder, else its cache folder, named after the URL's last segment)
// and delivers that File.
package com.lzy.okgo.callback;

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Response;

/**
 * Unlike OkGo's FileCallback, there is no constructor taking a folder or file name, and no
 * download progress.
 */
public abstract class FileCallback extends AbsCallback<File> {

    @Override
    public File convertResponse(Response response) throws Throwable {
        File dir = null;
        Context context = OkGo.getInstance().getContext();
        if (context != null) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) dir = context.getCacheDir();
        }
        if (dir == null) dir = new File(System.getProperty("java.io.tmpdir"));
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("cannot create " + dir);

        List<String> segments = response.request().url().pathSegments();
        // Only the URL gives the name here; OkGo also reads the Content-Disposition header.
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (name.isEmpty()) name = "download_" + System.currentTimeMillis();
        File file = new File(dir, name);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
