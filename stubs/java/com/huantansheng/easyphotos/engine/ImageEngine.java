// Stands in for com.huantansheng.easyphotos.engine.ImageEngine: how an album would load a thumbnail
// (the app's GlideEngine implements it; the system picker here does not call it).
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
