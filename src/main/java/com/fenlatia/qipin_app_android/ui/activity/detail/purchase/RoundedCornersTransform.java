/*
 * Crops the source bitmap around its center to the aspect ratio of the requested output size,
 * paints it with rounded corners, and then squares off the corners whose flags are false. The
 * constructor takes Glide's bitmap pool, which supplies the output bitmap and later takes it back.
 * setNeedCorner sets the four flags that drive both the drawing and the cache key, so it has to be
 * called before Glide uses the instance. All flags start false, so without that call every corner
 * comes out square.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.purchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransform implements Transformation<Bitmap> {

    private float radius;
    private BitmapPool mBitmapPool;
    private final String ID = "com.bumptech.glide.transformations.FillSpace";
    private final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    /**
     * 设置四周圆角或者直角
     */
    private boolean isLeftTop, isRightTop, isLeftBottom, isRightBotoom;

    public RoundedCornersTransform(Context context, float radius) {
        this.mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    public void setNeedCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBotoom) {
        this.isLeftTop = isLeftTop;
        this.isRightTop = isRightTop;
        this.isLeftBottom = isLeftBottom;
        this.isRightBotoom = isRightBotoom;
    }

    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int targetWidth;
        int targetHeight;
        // For a wide output, keep the full source width and derive the height. Output 200x100 on a
        // 400x300 source gives 400x200. On a 400x150 source, 200 exceeds 150, so the height is
        // clamped to 150 and the width becomes 300.
        if (outWidth > outHeight) {
            float scale = (float) outHeight / outWidth;
            targetWidth = source.getWidth();
            targetHeight = (int) (source.getWidth() * scale);
            if (targetHeight > source.getHeight()) {
                targetHeight = source.getHeight();
                targetWidth = (int) (source.getHeight() * ((float) outWidth / outHeight));
            }
        } else if (outWidth < outHeight) {
            float scale = (float) outWidth / outHeight;
            targetHeight = source.getHeight();
            targetWidth = (int) (source.getHeight() * scale);
            if (targetWidth > source.getWidth()) {
                targetWidth = source.getWidth();
                targetHeight = (int) (source.getWidth() * ((float) outHeight / outWidth));
            }
        } else {
            // A square output takes the largest centered square, so a 400x300 source yields
            // 300x300.
            targetWidth = targetHeight = Math.min(source.getWidth(), source.getHeight());
        }
        // Scales the radius from view pixels to bitmap pixels: radius 10, outHeight 100 and
        // targetHeight 200 give 20. The result is kept in a local, so the field stays as given.
        float radius = this.radius * ((float) targetHeight / outHeight);

        // Falls back to a fresh allocation when the pool yields null, so the canvas always has a
        // bitmap of exactly the target size.
        Bitmap bitmap = mBitmapPool.get(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Half the leftover on each axis centers the crop. A 400-wide source with a 300 target
        // width gives dx 50, and translating the shader by -50 draws source column 50 at x 0.
        int dx = (source.getWidth() - targetWidth) / 2;
        int dy = (source.getHeight() - targetHeight) / 2;

        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The rectangle spans the whole output bitmap, so the rounded shape fills it edge to edge.
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        //四角绘制圆角
        canvas.drawRoundRect(rectF, radius, radius, paint);

        //如果左上不需要圆角，绘制其左上角为直角
        if (!isLeftTop) {
            // Painting a radius-sized square with the same shader paint refills the cut-away
            // corner with the matching image pixels. This turns the corner back into a right angle
            // without shifting the picture.
            canvas.drawRect(0, 0, radius, radius, paint);
        }

        //如果右上不需要圆角，绘制其右上角为直角
        if (!isRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }

        //如果左下不需要圆角，绘制其左下角为直角
        if (!isLeftBottom) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }

        //如果右下不需要圆角，绘制其右下角为直角
        if (!isRightBotoom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        // Wrapping the bitmap with the pool lets Glide return it to the pool when the resource is
        // recycled.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    /**
     * ID, the radius truncated to an int and the four corner flags go into the key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written as four big-endian bytes, after the ID bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt((int) radius).array());
        messageDigest.update(new byte[]{(byte) (isLeftTop ? 1 : 0), (byte) (isRightTop ? 1 : 0), (byte) (isLeftBottom ? 1 : 0), (byte) (isRightBotoom ? 1 : 0)});
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the radius and the corner flags, and hashCode uses the same values so the
        // two stay consistent.
        if (!(obj instanceof RoundedCornersTransform)) return false;
        RoundedCornersTransform o = (RoundedCornersTransform) obj;
        return radius == o.radius && isLeftTop == o.isLeftTop && isRightTop == o.isRightTop && isLeftBottom == o.isLeftBottom && isRightBotoom == o.isRightBotoom;
    }

    @Override
    public int hashCode() {
        // Folds a fixed seed with the radius and the four flags through nested Util.hashCode
        // calls, innermost flag first.
        return Util.hashCode(722809441, Util.hashCode(radius, Util.hashCode(isLeftTop, Util.hashCode(isRightTop, Util.hashCode(isLeftBottom, Util.hashCode(isRightBotoom))))));
    }
}
