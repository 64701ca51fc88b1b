// Stand-in for OkGo 3.x (com.lzy.okgo.request.base.Request): url, tag and headers of a call, and
// execute, which sends it through okhttp and reports to the callback on the main thread. A non-2xx
// status or an IO failure goes to onError; a call cancelled through cancelTag reports nothing.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    protected abstract String method();

    /** The body to send (null for none); upload progress goes to the callback. */
    protected abstract RequestBody generateRequestBody(Callback<?> callback);

    public void execute(Callback<?> callback) {
        enqueue(callback);
    }

    private <C> void enqueue(final Callback<C> callback) {
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            request = builder.method(method(), generateRequestBody(callback)).build();
        } catch (IllegalArgumentException e) {
            // a bad url
            deliver(callback, Response.<C>error(e), false);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No retry here; OkGo retries a failed call up to its retry count, three by
                // default.
                if (!call.isCanceled()) deliver(callback, Response.<C>error(e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Any non-2xx status is an error in this stub; OkGo 3 reports only 404 and 5xx
                    // as errors and hands other codes to convertResponse.
                    if (!response.isSuccessful()) {
                        deliver(callback, Response.<C>error(new IOException("HTTP " + response.code() + " " + response.message())), false);
                    } else {
                        deliver(callback, Response.success(callback.convertResponse(response)), true);
                    }
                } catch (Throwable e) {
                    if (!call.isCanceled()) deliver(callback, Response.<C>error(e), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <C> void deliver(final Callback<C> callback, final Response<C> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
