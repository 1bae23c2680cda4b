/*
 * Builds one OkHttp Request from a method, URL, parameters, headers and optional body data, then
 * runs it asynchronously on a client shared by all instances. The constructor calls buildRequest,
 * which picks a multipart upload when any file field is set and otherwise a body or query string
 * by HTTP method. execute enqueues the call and forwards the outcome to an HttpCallback, which
 * moves it to the main thread. ProgressRequestBody wraps single-file uploads to report sent bytes,
 * and cancelCalls cancels queued and running calls on the shared client that carry a given tag.
 */
package com.yb315.ct.net.request;

import android.net.Uri;
import android.text.TextUtils;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

/*
 * ────────────────────────────────────────────────────────────────────
 *  请求构建器
 *  HttpRequest
 * ────────────────────────────────────────────────────────────────────
 */
class HttpRequest {

    private String url;
    private String method;
    private Request request;
    private Request.Builder requestBuilder;

    /**
     * Parsed for every file part, here and in each upload builder, so all files in one request
     * share this content type.
     */
    private String mediaType;
    private String jsonBody;
    private HttpCallback callback;
    private OkHttpClient client;
    private static final OkHttpClient SHARED_CLIENT = new OkHttpClient();
    private Object tag;

    private File file;
    private List<File> files;
    private Map<String, File> fileMap;
    private Map<String, String> params;
    private Map<String, String> headers;
    private String fileKey;

    /**
     * Leaves every body and file field null, so buildRequest never takes the multipart path and
     * the method alone decides the body.
     */
    public HttpRequest(String method, String url, Map<String, String> params,
                       Map<String, String> headers, final HttpCallback callback, Object tag) {
        this(method, url, null, null, null, null, null, null, params, headers, callback, tag);
    }

    private HttpRequest(String method, String url,
                        String jsonBody, File file, List<File> files, String fileKey, Map<String,
            File> fileMap, String mediaType,
                        Map<String, String> params, Map<String, String> headers, final HttpCallback callback, Object tag) {
        this.method = method;
        this.url = url;
        this.jsonBody = jsonBody;
        this.file = file;
        this.files = files;
        this.fileKey = fileKey;
        this.fileMap = fileMap;
        this.mediaType = mediaType;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        this.tag = tag;
        buildRequest();
    }

    private void buildRequest() {
        // Every request shares one client, so cancelCalls finds the calls of earlier requests too.
        this.client = SHARED_CLIENT;
        requestBuilder = new Request.Builder();
        if (this.file != null || this.files != null || this.fileMap != null) {
            buildMultipart();
        } else {
            // A method outside these four adds nothing, leaving the builder's default of GET
            // without a body.
            switch (this.method) {
                case "DELETE":
                    requestBuilder.delete(buildBody());
                    break;
                case "GET":
                    // Must run before the url is set on the builder, since it rewrites this.url in
                    // place.
                    appendQueryParams();
                    break;
                case "POST":
                    requestBuilder.post(buildBody());
                    break;
                case "PUT":
                    requestBuilder.put(buildBody());
                    break;
            }
        }
        requestBuilder.url(this.url);
        if (this.tag != null) {
            requestBuilder.tag(tag);
        }
        if (headers != null) {
            addHeaders();
        }
        request = requestBuilder.build();
    }

    /**
     * A non-empty jsonBody wins and is sent as UTF-8 JSON. Otherwise params become a form body,
     * which is empty when params is null.
     */
    private RequestBody buildBody() {
        FormBody.Builder formBuilder;
        if (!TextUtils.isEmpty(jsonBody)) {
            return RequestBody.create(MediaType.parse
                    ("application/json; charset=utf-8"), jsonBody);
        }
        formBuilder = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                formBuilder.add(key, params.get(key));
            }
        }
        return formBuilder.build();
    }

    private void appendQueryParams() {
        if (params == null) {
            return;
        }
        // Example, in map order: url /list with params page=2 and q=a b gives /list?page=2&q=a%20b
        // once the final character is dropped. An empty map drops only the added question mark,
        // leaving the url unchanged.
        this.url += "?";
        for (String key : params.keySet()) {
            this.url += (Uri.encode(key) + "=" + Uri.encode(params.get(key))) + "&";
        }
        this.url = this.url.substring(0, this.url.length() - 1);
    }

    /**
     * Exactly one upload form is used, checked in the order file, files, fileMap. A single file
     * with no params is sent as the raw body rather than as multipart.
     */
    private void buildMultipart() {
        if (this.file != null) {
            if (this.params == null) {
                addSingleFile();
            } else {
                addFileWithParams();
            }
        } else if (this.files != null) {
            addFileList();
        } else if (this.fileMap != null) {
            addFileMap();
        }
    }

    private void addSingleFile() {
        // A missing file leaves the builder without a body, so the request goes out with the
        // default method.
        if (this.file == null || !this.file.exists()) {
            return;
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), this.file);
        requestBuilder.post(new ProgressRequestBody(fileBody, callback));
    }

    private void addFileWithParams() {

        if (this.params == null || this.file == null) {
            return;
        }
        MultipartBody.Builder mBuilder = new MultipartBody.Builder();
        mBuilder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            mBuilder.addFormDataPart(key, params.get(key));
        }
        // The file part is named by fileKey and keeps the file's own name as its filename.
        mBuilder.addFormDataPart(this.fileKey, this.file.getName(), RequestBody.create(MediaType.parse(mediaType), this.file));
        RequestBody multipartBody = mBuilder.build();
        requestBuilder.post(new ProgressRequestBody(multipartBody, callback));
    }

    private void addFileList() {

        if (this.files == null) {
            return;
        }
        MultipartBody.Builder mBuilder = new MultipartBody.Builder();
        mBuilder.setType(MultipartBody.FORM);
        if (this.params != null) {
            for (String key : params.keySet()) {
                mBuilder.addFormDataPart(key, params.get(key));
            }
        }
        // Every file is added under the same fileKey, so the server receives repeated parts with
        // one name. This body and the fileMap body are posted without progress reporting.
        for (File file : files) {
            mBuilder.addFormDataPart(this.fileKey, file.getName(), RequestBody.create(MediaType.parse(mediaType), file));
        }
        requestBuilder.post(mBuilder.build());
    }

    private void addFileMap() {

        if (this.fileMap == null) {
            return;
        }
        MultipartBody.Builder mBuilder = new MultipartBody.Builder();
        mBuilder.setType(MultipartBody.FORM);
        if (this.params != null) {
            for (String key : params.keySet()) {
                mBuilder.addFormDataPart(key, params.get(key));
            }
        }

        for (String key : fileMap.keySet()) {
            mBuilder.addFormDataPart(key, fileMap.get(key).getName(), RequestBody.create(MediaType.parse(mediaType), fileMap.get(key)));
        }
        requestBuilder.post(mBuilder.build());
    }

    /**
     * Each entry is added with addHeader, which keeps earlier values of the same name instead of
     * replacing them.
     */
    private void addHeaders() {
        if (headers == null) {
            return;
        }
        for (String key : headers.keySet()) {
            requestBuilder.addHeader(key, headers.get(key));
        }
    }

    void execute() {
        // enqueue returns at once, and OkHttp calls back on its own worker thread; the
        // HttpCallback methods then post the outcome to the main thread. With a null callback the
        // outcome is dropped.
        client.newCall(this.request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (HttpRequest.this.callback != null) {
                    HttpRequest.this.callback.postFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (HttpRequest.this.callback != null) {
                    HttpRequest.this.callback.postResponse(call, response);
                }
            }
        });
    }

    /**
     * Wraps a request body and reports upload progress as a fraction of the total size.
     */
    private static class ProgressRequestBody extends RequestBody {
        /**
         * Wrapped once on the first writeTo and reused by any later call, so the byte counter in
         * wrapSink keeps its running total.
         */
        private BufferedSink sink;

        private final RequestBody delegate;
        private HttpCallback listener;

        ProgressRequestBody(RequestBody delegate, HttpCallback listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            if (null == this.sink) {
                this.sink = Okio.buffer(wrapSink(sink));
            }
            delegate.writeTo(this.sink);
            this.sink.flush();
        }

        private Sink wrapSink(BufferedSink sink) {
            return new ForwardingSink(sink) {
                long bytesWritten = 0L;
                long totalSize = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The total is read lazily on the first write and cached. Progress is a
                    // fraction, so 2048 bytes written of 8192 posts 0.25, unlike the percentage
                    // that FileCallback reports.
                    if (totalSize == 0L) {
                        totalSize = contentLength();
                    }
                    bytesWritten += byteCount;
                    final float progress = (bytesWritten * 1.0f / totalSize);
                    HttpCallback.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress, totalSize);
                        }
                    });
                }
            };
        }
    }

    /**
     * tag must not be null, since equals is called on it. Both queued and running calls are
     * checked because a call moves from the queue to running once a dispatcher slot frees.
     */
    public void cancelCalls(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
