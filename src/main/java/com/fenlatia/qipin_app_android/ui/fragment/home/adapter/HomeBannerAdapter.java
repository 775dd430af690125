/*
 * Feeds BannerModel items to a banner view, loading each item's file URL into banner_image of
 * item_banner_layout through Glide with the application context. MyTask is a separate path that
 * downloads one image URL over HttpURLConnection on a background thread. It decodes the bytes to a
 * Bitmap and sets it on its ImageView on the main thread.
 */
package com.fenlatia.qipin_app_android.ui.fragment.home.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenlatia.lib_base.net.model.BannerModel;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HomeBannerAdapter extends BaseBannerAdapter<BannerModel> {

    @Override
    protected void bindData(BaseViewHolder<BannerModel> holder, BannerModel data, int position, int pageSize) {
        ImageView imageView = (ImageView) holder.findViewById(R.id.banner_image);

        // The load is tied to the application context rather than a screen, and dontAnimate skips
        // any transition so each page shows its image directly.
        GlideApp.with(AppGlobals.getApplication())
                .load(data.getFileUrl())
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_banner_layout;
    }

    /**
     * The URL and target view come from the constructor; doInBackground never reads the strings
     * passed to execute.
     */
    class MyTask extends AsyncTask<String, Integer, Bitmap> {
        private String pathUrl;
        private ImageView image;

        public MyTask(String pathUrl, ImageView image) {
            this.pathUrl = pathUrl;
            this.image = image;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Stays null when the response is not 200, when reading fails or when the bytes cannot
            // be decoded, and that null is what reaches onPostExecute.
            Bitmap bitmap = null;
            ByteArrayOutputStream outputStream = null;
            //创建URL
            URL url;
            try {
                url = new URL(pathUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置读取超时为5秒
                conn.setReadTimeout(5000);
                //进行连接
                conn.connect();
                //获取连接响应码
                int responseCode = conn.getResponseCode();
                //如果连接成功
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //获取图片流
                    InputStream inputStream = conn.getInputStream();
                    //获取输出流对象
                    outputStream = new ByteArrayOutputStream();
                    // The stream is read 8 KB at a time into memory until read returns -1, and
                    // only then is the whole byte array decoded.
                    byte[] buf = new byte[1024 * 8];
                    int len;
                    //如果未读取完，继续读取
                    while ((len = inputStream.read(buf)) != -1) {
                        //进行输出流写入
                        outputStream.write(buf, 0, len);
                        //刷新流，防止残数和丢失
                        outputStream.flush();
                    }
                    //将已输出的流转为为byte数组
                    byte[] result = outputStream.toByteArray();
                    //进行图片解码
                    bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                }

            } catch (Exception e) {
                // Any failure is only printed, and the method still returns the bitmap, which is
                // null unless decoding had finished.
                e.printStackTrace();
            } finally {
                //关闭输出流
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the view's current image as it was.
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
