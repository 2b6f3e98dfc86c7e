/*
 * Sends GET or form-encoded POST requests through one shared OkHttp client and passes the answer
 * to the listener. Both public methods build a Request and hand it to send, which enqueues it. The
 * body comes back wrapped in a fresh instance of the caller's BaseBean subclass. Because onSuccess
 * runs on OkHttp's background thread, a listener that touches views must post to the main thread
 * itself.
 */
package com.elrifen.wifi.http;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET and form POST. The body reaches onSuccess on OkHttp's thread unless the
 * caller's isDiscardHttp() says to drop it; a failed call or an HTTP error reaches no onSuccess.
 */
public class HttpUtils {
    /**
     * A single client is reused for every call, so all requests share its connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static <T extends BaseBean> void getDefault(HttpInterface http, String url, Class<T> clazz, OKHttpListener<T> listener) {
        send(http, new Request.Builder().url(url).build(), clazz, listener);
    }

    public static <T extends BaseBean> void postDefault(HttpInterface http, String url, MapUtils params, Class<T> clazz, OKHttpListener<T> listener) {
        FormBody.Builder form = new FormBody.Builder();
        // Fields are added in MapUtils' insertion order. For example, put("a","1").put("b","2")
        // yields the body a=1&b=2.
        for (Map.Entry<String, String> param : params.params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        send(http, new Request.Builder().url(url).post(form.build()).build(), clazz, listener);
    }

    private static <T extends BaseBean> void send(final HttpInterface http, Request request, final Class<T> clazz, final OKHttpListener<T> listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("http", call.request().url() + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. The response is therefore released
                // even when the answer is dropped just below.
                String body = response.body().string();
                if (!response.isSuccessful() || http.isDiscardHttp()) {
                    return;
                }
                try {
                    // clazz needs an accessible no-argument constructor. Otherwise newInstance
                    // throws, and the answer is only logged.
                    T bean = clazz.newInstance();
                    bean.response = body;
                    listener.onSuccess(bean);
                } catch (InstantiationException | IllegalAccessException e) {
                    Log.d("http", "" + e);
                }
            }
        });
    }
}
