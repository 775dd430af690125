// Stands in for OkGo 3.x com.lzy.okgo.request.PostRequest: a POST whose body is the upJson text
// (application/json), or a multipart form when files are added, or else a url-encoded form.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private String json;

    public PostRequest(String url) {
        super(url);
    }

    /**
     * Only upJson sets a raw body here; OkGo also has upString, upBytes and upFile.
     */
    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        params.fileParamsMap.remove(key);
        params.putFiles(key, Collections.singletonList(file));
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        params.putFiles(key, files);
        return this;
    }

    @Override
    protected okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        if (json != null) {
            // With a JSON body, any text params go to the query string.
            builder.url(GetRequest.withQuery(url, params.urlParamsMap));
            return builder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json)).build();
        }
        builder.url(url);
        // There is no isMultipart switch here, so unlike OkGo a multipart form cannot be forced
        // without files.
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) form.add(entry.getKey(), value == null ? "" : value);
            }
            return builder.post(form.build()).build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) multipart.addFormDataPart(entry.getKey(), value == null ? "" : value);
        }
        for (Map.Entry<String, List<File>> entry : params.fileParamsMap.entrySet()) {
            for (File file : entry.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return builder.post(multipart.build()).build();
    }
}
