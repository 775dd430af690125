// Stands in for OkGo 3.x com.lzy.okgo.callback.BitmapCallback: decodes the response body as a Bitmap.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {

    @Override
    public Bitmap convertResponse(Response response) throws Throwable {
        // Decodes at full size; OkGo's BitmapCallback can cap width and height.
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) throw new IOException("not an image: " + response.request().url());
        return bitmap;
    }
}
