// Stands in for com.xuexiang.xupdate.UpdateManager: one update check (GET updateUrl with the params,
// parse the body, hand an available update to the prompter) and the download of the new package.
package com.xuexiang.xupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager implements IUpdateProxy {

    private static final String TAG = "XUpdate";

    private final Context context;
    private final String updateUrl;
    private final Map<String, Object> params;
    private final IUpdateParser parser;
    private final IUpdatePrompter prompter;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UpdateManager(Builder builder) {
        context = builder.context;
        updateUrl = builder.updateUrl;
        params = builder.params;
        parser = builder.parser;
        prompter = builder.prompter;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /** GETs the URL; the body is parsed and the prompter called on the main thread. Failures are logged. */
    void update() {
        HttpUrl url = HttpUrl.parse(updateUrl);
        if (url == null) {
            Log.e(TAG, "bad update url: " + updateUrl);
            return;
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "update check failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json;
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    json = response.body().string();
                } finally {
                    response.close();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        parse(json);
                    }
                });
            }
        });
    }

    private void parse(String json) {
        try {
            // Without a parser this throws, and the check only ends up in the log, whereas XUpdate
            // falls back to its default parser.
            if (parser.isAsyncParser()) {
                parser.parseJson(json, new IUpdateParseCallback() {
                    @Override
                    public void onParseResult(final UpdateEntity entity) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                prompt(entity);
                            }
                        });
                    }
                });
            } else {
                prompt(parser.parseJson(json));
            }
        } catch (Exception e) {
            Log.e(TAG, "update parse failed", e);
        }
    }

    private void prompt(UpdateEntity entity) {
        // Without a prompter nothing is shown here, whereas XUpdate falls back to its default
        // update dialog.
        if (entity != null && entity.isHasUpdate() && prompter != null) {
            prompter.showPrompt(entity, this, new PromptEntity());
        }
    }

    /**
     * Downloads the entity's downloadUrl into the cache folder; the listener is called on the main
     * thread (progress from 0 to 1). onCompleted's result is not used.
     */
    @Override
    public void startDownload(UpdateEntity entity, final OnFileDownloadListener listener) {
        final HttpUrl url = entity.getDownloadUrl() == null ? null : HttpUrl.parse(entity.getDownloadUrl());
        listener.onStart();
        if (url == null) {
            listener.onError(new IllegalArgumentException("bad download url: " + entity.getDownloadUrl()));
            return;
        }
        List<String> segments = url.pathSegments();
        String name = segments.get(segments.size() - 1);
        final File file = new File(context.getCacheDir(), name.isEmpty() ? "update.apk" : name);
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    final long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n, percent = -1;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final float progress = total > 0 ? (float) done / total : 0f;
                            if ((int) (progress * 100) == percent) continue;
                            percent = (int) (progress * 100);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress, total);
                                }
                            });
                        }
                    } finally {
                        out.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(file);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    public static class Builder {

        private final Context context;
        private String updateUrl;
        private final Map<String, Object> params = new LinkedHashMap<>();
        private IUpdateParser parser;
        private IUpdatePrompter prompter;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder updatePrompter(IUpdatePrompter prompter) {
            this.prompter = prompter;
            return this;
        }

        public void update() {
            new UpdateManager(this).update();
        }
    }
}
