/*
 * Sends HTTP requests through OkHttp, storing the method, url, params, headers and optional JSON
 * or file payloads and then building the request at once. buildRequest picks a query string, a
 * JSON or form body, or a multipart or raw file body, then sets the url and headers. The only
 * constructor reachable outside passes null for JSON and file fields, so from there only the query
 * and form paths run. Results arrive on OkHttp's background thread through HttpCallbacks, while
 * upload progress is posted to HttpCallbacks.mMainHandler.
 */
package com.dradania.dvideo.http;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Builds one OkHttp request in its constructor and sends it with enqueue, so an instance serves a
 * single call.
 */
class HttpRequest {
    /**
     * These strings are the only values buildRequest's switch matches; any other method adds no
     * body, so the builder keeps its default GET. The method must not be null, since a switch on a
     * null String throws NullPointerException.
     */
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    private OkHttpClient client;
    private Request request;
    /**
     * Filled in steps by buildRequest and its helpers; request holds the finished result that
     * enqueue sends.
     */
    private Request.Builder requestBuilder;
    private String url;//请求地址
    private String method;//请求方法
    private Map<String, String> params;//表单参数
    private Map<String, String> headers;//请求头
    private HttpCallbacks callback;//回调接口
    private String jsonBody;//json提交
    private File file;//上传的文件
    private List<File> files;//上传多文件
    private String fileFieldName;//文件表单字段名
    private Map<String, File> fileMap; //支持多文件，map的key作为表单字段名
    private String mediaType;//上传文件类型

    /**
     * Package-private, used by HttpHelper; JSON and file payloads are always null from here.
     */
    HttpRequest(String type, String url, Map<String, String> params, Map<String, String> headers, HttpCallbacks callback) {
        this(type, url, null, null, null, null, null, null, params, headers, callback);
    }

    /**
     * Every field is assigned before buildRequest because it and its helpers read them all.
     */
    private HttpRequest(String type, String url, String jsonBody, File file, List<File> files, String fileFieldName, Map<String, File> fileMap, String mediaType, Map<String, String> params, Map<String, String> headers, HttpCallbacks callback) {
        this.method = type;
        this.url = url;
        this.jsonBody = jsonBody;
        this.file = file;
        this.files = files;
        this.fileFieldName = fileFieldName;
        this.fileMap = fileMap;
        this.mediaType = mediaType;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        buildRequest();
    }

    /**
     * 构建请求
     */
    private void buildRequest() {
        // A new client is built for each request, with a 10 second connect and 30 second read
        // timeout; nothing is shared between instances.
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        requestBuilder = new Request.Builder();
        // The plain path runs only when all three file fields are null; any one set sends the
        // request down the upload path.
        if (file == null && files == null && fileMap == null) {//无上传文件
            switch (method) {
                case GET:
                    // GET sends params in the query string and no body.
                    appendQueryToUrl();
                    break;
                case POST:
                    // POST, PUT and DELETE share buildBody, so each sends a body even when params
                    // are empty.
                    requestBuilder.post(buildBody());
                    break;
                case PUT:
                    requestBuilder.put(buildBody());
                    break;
                case DELETE:
                    requestBuilder.delete(buildBody());
                    break;
            }
        } else {//构建上传文件请求体
            // Uploads always go out as POST, since every upload helper calls post, whatever method
            // holds.
            attachFiles();
        }
        // The url is set after appendQueryToUrl because that method rewrites the url field.
        requestBuilder.url(url);

        if (headers != null) {
            addHeaders();
        }
        // Built once here; enqueue sends this same request.
        request = requestBuilder.build();
    }


    /**
     * 构建json或表单请求体
     */
    private RequestBody buildBody() {
        RequestBody body = null;
        // Non-empty JSON wins over params; a null or empty jsonBody falls through to a form body,
        // which is empty when params are null.
        if (!TextUtils.isEmpty(jsonBody)) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.add(key, params.get(key));
                }
            }
            body = builder.build();
        }
        return body;
    }

    /**
     * 构建查询url
     */
    private void appendQueryToUrl() {
        // Pairs are percent-encoded and appended in map iteration order, after any query the url
        // already holds. For example, {a=1, b=x&y} gives url?a=1&b=x%26y.
        if (params != null) {
            url += url.contains("?") ? "&" : "?";
            for (String key : params.keySet()) {
                url += Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&";
            }
            // This drops the trailing '&', or the '?' or '&' when the map is empty, so an empty
            // map leaves url unchanged.
            url = url.substring(0, url.length() - 1);
        }
    }

    /**
     * 构建文件上传请求体
     */
    private void attachFiles() {
        // A single file goes out as a raw body without params and as multipart with them; file
        // takes precedence over files and fileMap.
        if (file != null) {
            if (params == null) {
                buildSingleFileBody();
            } else {
                buildFileWithParams();
            }
        } else if (files != null) {
            buildFileListBody();
        } else if (fileMap != null) {
            buildFileMapBody();
        }
    }

    /**
     * 构建单文件上传请求体
     */
    private void buildSingleFileBody() {
        // A missing file sets no body, so the request keeps the builder's default GET method.
        if (file != null && file.exists()) {
            RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
            // Wrapping the body is what makes onProgress fire for this upload.
            requestBuilder.post(new ProgressRequestBody(body, callback));
        }
    }

    /**
     * 构建单文件带参数上传体
     */
    private void buildFileWithParams() {
        if (params != null && file != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
            // The file part comes after all form fields and is named by fileFieldName.
            builder.addFormDataPart(fileFieldName, file.getName(), RequestBody.create(MediaType.parse(mediaType), file));
            // Only the single-file paths are wrapped for progress; list and map uploads report
            // none.
            requestBuilder.post(new ProgressRequestBody(builder.build(), callback));
        }
    }

    /**
     * 构建多文件上传体
     */
    private void buildFileListBody() {
        if (files != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }
            for (File file : files) {
                // Every file shares the same field name; the loop variable hides the file field.
                builder.addFormDataPart(fileFieldName, file.getName(), RequestBody.create(MediaType.parse(mediaType), file));
            }
            requestBuilder.post(builder.build());
        }
    }

    /**
     * 构建按字段名区分的多文件上传请求体
     */
    private void buildFileMapBody() {
        if (fileMap != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }
            for (String key : fileMap.keySet()) {
                // Each map key becomes that file's form field name, so files can go under
                // different names.
                builder.addFormDataPart(key, fileMap.get(key).getName(), RequestBody.create(MediaType.parse(mediaType), fileMap.get(key)));
            }
            requestBuilder.post(builder.build());
        }
    }


    /**
     * 添加请求头
     */
    private void addHeaders() {
        if (headers != null) {
            for (String key : headers.keySet()) {
                // addHeader appends rather than replaces, adding one header for each map entry.
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
    }

    /**
     * 异步请求
     */
    void enqueue() {
        // The response body is left open for onSuccess to read and close.
        client.newCall(request).enqueue(new Callback() {//异步请求
            @Override
            public void onFailure(Call call, IOException e) {
                // With no callback, a failed call is dropped silently.
                if (callback != null) {
                    callback.onError(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // Any HTTP response lands here, error statuses included, since the status code
                    // is not checked.
                    callback.onSuccess(call, response);
                }
            }
        });
    }

    /**
     * 请求体进度回调
     */
    private static class ProgressRequestBody extends RequestBody {

        /**
         * Delegates content type and length to the wrapped body, so the request headers match it.
         */
        private final RequestBody body;
        /**
         * Created on the first writeTo and reused on later calls.
         */
        private BufferedSink bufferedSink;
        private HttpCallbacks callback;

        ProgressRequestBody(RequestBody body, HttpCallbacks callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            if (null == bufferedSink) {
                // The counting sink sits between the wrapped body and OkHttp's sink, so every byte
                // written passes through it.
                bufferedSink = Okio.buffer(countingSink(sink));
            }
            // 写入
            body.writeTo(bufferedSink);
            // 必须调用flush，否则最后一部分数据可能不会被写入
            bufferedSink.flush();
        }

        /**
         * 写入，回调进度接口
         */
        private Sink countingSink(BufferedSink sink) {
            return new ForwardingSink(sink) {
                //当前写入字节数
                long bytesWritten = 0L;
                //总字节长度，避免多次调用contentLength()方法
                long totalBytes = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are forwarded before counting, so progress reflects only data already
                    // handed on.
                    super.write(source, byteCount);
                    // The total is read once and cached. For a 1000-byte body, writes of 400 and
                    // 600 bytes report 0.4 and then 1.0.
                    if (totalBytes == 0)
                        totalBytes = contentLength();
                    //增加当前写入的字节数
                    bytesWritten += byteCount;
                    //回调
                    final float progress = (bytesWritten * 1.0f / totalBytes);
                    // Posting to the main handler runs onProgress on the UI thread; each post
                    // captures that write's own progress value.
                    HttpCallbacks.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress,totalBytes);
                        }
                    });
                }
            };
        }
    }


}
