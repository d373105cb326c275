/*
 * HTTP requests of the SDK, sent through the OkHttpClient that the app put into OkHttpUtils. Each
 * request is tagged with its context, so cancel(context) drops the ones that context started; the
 * callback runs on the main thread.
 */
package com.bridador.sdk.core.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * statuscode is 0 with the body when the server answered 200; otherwise it is the HTTP status,
     * or -1 when no answer came, with the reason in msg.
     */
    public interface HttpCallBack<T> {
        void onResponse(T obj, int statuscode, String msg);
    }

    /**
     * Posts params as a form to url.
     */
    public static void requestStringPost(Context context, String url, Map<String, Object> params,
                                         final HttpCallBack<String> callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(url).tag(context).post(body.build()).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) post(callBack, null, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body().string();
                    if (response.code() == 200) post(callBack, text, 0, "ok");
                    else post(callBack, text, response.code(), response.message());
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void post(final HttpCallBack<String> callBack, final String obj, final int code, final String msg) {
        mainHandler.post(() -> callBack.onResponse(obj, code, msg));
    }

    public static void cancel(Context context) {
        List<Call> calls = new ArrayList<>(client().dispatcher().queuedCalls());
        calls.addAll(client().dispatcher().runningCalls());
        for (Call call : calls) {
            if (call.request().tag() == context) call.cancel();
        }
    }

    private static OkHttpClient client() {
        return OkHttpUtils.getInstance().getOkHttpClient();
    }
}
