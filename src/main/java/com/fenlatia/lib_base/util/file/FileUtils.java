/*
 * Saves bitmaps to shared storage and encodes, resizes or pads them in memory. getBitmap downloads
 * an image on a new thread, decodes it and, by SDK level, hands it to saveImageToGallery11, which
 * writes a pending MediaStore item under Pictures, or to saveImageToGalleryNew, which writes a
 * JPEG file and registers it by path. Both save methods store their callback in the static
 * onSaveSuccess field and report through it, so they call whichever callback was set last.
 * saveBitmap is a synchronous path built on bitmapToFile that reports by toast instead of a
 * callback.
 */
package com.fenlatia.lib_base.util.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenlatia.lib_base.util.app.AppGlobals;
import com.hjq.toast.ToastUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileUtils {
    /**
     * Writes a JPEG at quality 50 under the external storage root, in a folder named after the
     * package. Write errors are printed and null is returned.
     */
    public static File bitmapToFile(Bitmap bitmap) {
        // The whole JPEG is encoded into memory first; the loop below copies those bytes to the
        // file in chunks of at most 102400 bytes.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);//压缩激烈
        ByteArrayInputStream inputStream = null;
        File file = null;
        //获取SDCard的路径
        File sdCard = Environment.getExternalStorageDirectory();
        //获取自己定义的文件夹
        File f = new File(sdCard.toString() + File.separator + AppGlobals.getApplication().getPackageName());
        // The result of mkdirs is not checked; if the folder is missing, createNewFile throws and
        // the catch turns that into a null return.
        if (!f.exists()) {
            f.mkdirs();//文件夹不存在
        }

        // The name carries the millisecond time, e.g. photo_12345.jpg for 12345 ms.
        file = new File(f, String.valueOf("photo_" + System.currentTimeMillis()) + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = null;
            //将outStream的数据写到fos去
            fos = new FileOutputStream(file);
            inputStream = new ByteArrayInputStream(outStream.toByteArray());
            byte[] buffer = new byte[100 * 1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }


    /**
     * 保存bitmap图片方法
     *
     * @param context 上下文
     * @param bitmap  要保存的图片
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        // Registers the file in MediaStore by its absolute path and then asks the media scanner to
        // index it. The toast shows whatever the insert returns; a file that could not be written
        // says so instead.
        File oFile = bitmapToFile(bitmap); // 将要保存图片的路径
        if (oFile == null) {
            ToastUtils.show("保存失败");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, oFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(oFile);
        intent.setData(uri);
        context.sendBroadcast(intent);
        ToastUtils.show("保存成功");
    }


    /**
     * Shared by every save method: each one overwrites it with its own argument and then reports
     * through it, so callers on different threads share one slot.
     */
    private static onUpSuccessClick onSaveSuccess;

    /**
     * 下载图片
     * @param context 上下文
     * @param urlNet  图片的网络链接
     * @param onSuccessClick 回调对象
     */
    public static void getBitmap(final Context context, final String urlNet, final onUpSuccessClick onSuccessClick) {
        onSaveSuccess = onSuccessClick;
        // Network and file work run on a new thread, so the callback is invoked on that thread,
        // not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlNet);
                    //打开连接
                    URLConnection conn = url.openConnection();
                    // A non-HTTP URL makes this cast throw, which lands in the catch below and is
                    // reported to the callback as false. The length is -1 when the server sends none.
                    int length = ((HttpURLConnection) conn).getContentLength();
                    conn.connect();
                    // With a positive length, e.g. 20000, the buffer is sized to hold the whole
                    // body at once.
                    InputStream is = conn.getInputStream();
                    // 长度未知时使用默认缓冲区大小
                    BufferedInputStream bis = length > 0
                            ? new BufferedInputStream(is, length)
                            : new BufferedInputStream(is);

                    // The streams are closed only after decoding, because decodeStream reads from
                    // them.
                    Bitmap bmp = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();//关闭流
                    // Android 11 (API 30) and later go through MediaStore with a relative path;
                    // older versions write a file by path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        saveImageToGallery11(context, bmp, onSuccessClick);
                    } else {
                        saveImageToGalleryNew(context, bmp, onSuccessClick);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onSuccessClick != null) onSuccessClick.onSuccess(false, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * android11 保存图片到相册
     * @param context        上下文
     * @param bitmap         要保存的bitmap对象
     * @param onSuccessClick 回调对象
     */
    public static void saveImageToGallery11(Context context, Bitmap bitmap, onUpSuccessClick onSuccessClick) {
        onSaveSuccess = onSuccessClick;
        ContentResolver contentResolver = context.getContentResolver();
        Long currentTime = System.currentTimeMillis();
        String strTime = "" + currentTime;
        // The display name carries the millisecond time, e.g. winetalk_12345.png, and the item is
        // placed in Pictures/winetalk.
        String displayName = String.format("winetalk_%s.png", strTime);
        // MediaStore dates are in seconds, taken by integer division, e.g. 12345 ms gives 12.
        Long timestampInSecond = currentTime / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "winetalk");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATE_ADDED, timestampInSecond);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestampInSecond);
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, 2);
        // IS_PENDING 1 keeps the new item hidden from other apps while its bytes are written; the
        // update below clears it.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            // PNG is lossless, so quality 100 does not change the size; a false return from
            // compress becomes an IOException, so the catch removes the row.
            try (OutputStream output = contentResolver.openOutputStream(uri)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
                    throw new IOException("Failed to compress");
            }
            // Clearing first means the update changes only IS_PENDING and DATE_EXPIRES, which
            // publishes the finished item.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            contentResolver.update(uri, values, null, null);
            if (onSaveSuccess != null) onSaveSuccess.onSuccess(true, "");
        } catch (IOException e) {
            // Only IOException is handled here: the half-made row is deleted so no empty entry
            // remains. Other exceptions propagate to the caller.
            contentResolver.delete(uri, null);
            if (onSaveSuccess != null) onSaveSuccess.onSuccess(false, "");
        }
    }

    /**
     * Writes the bitmap as a quality-50 JPEG named by the millisecond time into getDownloadPath,
     * then registers it in MediaStore by absolute path and asks the media scanner to index it.
     * Success and failure go to the callback through onSaveSuccess; a failure carries the
     * exception message.
     */
    public static void saveImageToGalleryNew(Context context, Bitmap bitmap, onUpSuccessClick onSuccessClick) {
        onSaveSuccess = onSuccessClick;
        String downloadPath = getDownloadPath(context);
        String fileName = System.currentTimeMillis() + ".jpg";

        File file = new File(downloadPath, fileName);
        File dir = new File(downloadPath);
        // mkdir creates only the last folder, so the parent has to exist already.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Compression runs outside the try, so an exception here reaches the caller instead of the
        // callback.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);

        try {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            file.createNewFile();
            //将outStream的数据写到fos去
            fos = new FileOutputStream(file);
            inputStream = new ByteArrayInputStream(outStream.toByteArray());
            byte[] buffer = new byte[100 * 1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file));
            context.sendBroadcast(intent);
            if (onSaveSuccess != null) onSaveSuccess.onSuccess(true, "");
        } catch (Exception e) {
            e.printStackTrace();
            if (onSaveSuccess != null) onSaveSuccess.onSuccess(false, e.getMessage());
        }
    }

    /**
     * Below Android 11 this gives the external root plus /work2/. From 11 on it is getDir's folder
     * plus one more separator, since getDir already ends with one.
     */
    public static String getDownloadPath(Context context) {
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = getDir(context) + File.separator;
        } else {
            path = Environment.getExternalStorageDirectory() + "/" + "work" + "2" + "/";
        }
        return path;
    }

    /**
     * Returns a folder path that ends in a separator, creating the folder if it is absent. From
     * Android 10 (API 29) on it is the app's own external files folder plus ojk; before that it is
     * DCIM/Camera on the external root.
     */
    public static String getDir(Context context) {
        String mPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mPath = context.getExternalFilesDir("") + File.separator + "ojk" + File.separator;
        } else {

            mPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        }
        File path = new File(mPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        return mPath;
    }


    /**
     * 绘制微信小程序的图片
     *
     * @param bm,目标图片
     * @param width，新的宽度
     * @param height
     */
    public static Bitmap drawWXMiniBitmap(Bitmap bm, int width, int height) {
        // bm is drawn centred on a new transparent canvas of width by height. The offsets use
        // integer division, e.g. width 500 and bm width 301 give (500-301)/2 = 99. A bm larger
        // than the canvas gets a negative offset and is cut on both sides.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        canvas.drawBitmap(bm, (width - bmWidth) / 2, (height - bmHeight) / 2, paint);
        canvas.save();
        canvas.restore();

        return bitmap;
    }

    //判断图片压缩后是否超过maxSize kb
    public static boolean isOverSize(Bitmap bmTarget, int maxSize) {
        // Size is measured as a quality-100 JPEG, and the KB value is floored, e.g. 2047 bytes
        // counts as 1 KB, so maxSize 1 returns false. The result is true only from
        // (maxSize+1)*1024 bytes up.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmTarget.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] bytes = output.toByteArray();
        long sizeInBytes = bytes.length;
        long sizeInKb = sizeInBytes / 1024;
        return sizeInKb > maxSize;
    }


    /**
     * @param bm        原图
     * @param newWidth  新的宽度
     * @param newHeight 新的高度
     * @return 缩放后的位图。
     */
    public static Bitmap zoomImage(Bitmap bm, double newWidth, double newHeight) {
        // 获得图片的宽高
        float width = bm.getWidth();
        float height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so the aspect ratio is not kept: 200x100 to 100x100
        // gives scales 0.5 and 1.0. The filter flag passed below smooths the result.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * 创建指定大小的图片
     * @param bmpOriginal,原图
     * @param maxsize,最大限额
     */
    public static byte[] createBitmapThumbnail(Bitmap bmpOriginal, int maxsize) {
        // maxsize counts bytes. A PNG that already fits is returned as it is; otherwise JPEG is
        // tried at quality 100, 90 and so on, and the first result that fits is returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();//初始化流
        bmpOriginal.compress(Bitmap.CompressFormat.PNG, 100, output);//将图片压入流
        int quality = 100;//初始值，表示质量
        // The check runs before the decrement, so after the quality-20 attempt sets quality to 10
        // the loop ends; the result can still exceed maxsize.
        while (output.toByteArray().length > maxsize && quality != 10) {
            output.reset();
            bmpOriginal.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }
        return output.toByteArray();
    }

    /**
     * Encodes as PNG. Recycling happens only after compress has written the pixels into the
     * stream, so the returned bytes stay valid.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result;
        if (needRecycle) {
            bmp.recycle();
        }
        result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
