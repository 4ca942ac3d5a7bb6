package com.dradania.dvideo.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The callback HttpRequest hands every call to. onSuccess and onError run on OkHttp's worker
 * thread; onProgress is posted on the main thread through mMainHandler.
 */
public abstract class HttpCallbacks {
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(Call call, Response response);

    public abstract void onError(Call call, IOException e);

    public void onProgress(float progress, long total) {
    }

    /**
     * Reads the body as a string and delivers onResponse or onFailure on the main thread.
     */
    public static abstract class StringCallback extends HttpCallbacks {

        @Override
        public void onSuccess(final Call call, Response response) {
            final String string;
            try (ResponseBody body = response.body()) {
                string = body.string();
            } catch (final IOException e) {
                onError(call, e);
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(string);
                }
            });
        }

        @Override
        public void onError(final Call call, final IOException e) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(call, e);
                }
            });
        }

        public abstract void onResponse(String response);

        public abstract void onFailure(Call call, Exception e);
    }
}
