/*
 * Sends form-style requests to the backend through one shared OkHttpClient and hands every outcome
 * to the caller on the main thread. The public overloads differ only in name and arguments, and
 * all of them reach send, which builds a GET query string or a POST/PUT form body and enqueues the
 * call. On a background thread the reply is checked for HTTP success, read in full and, if a
 * parser is given, parsed. The raw JSON and then either the bean or an error are posted to the
 * main looper. An optional class tag lets cancel drop calls that are still pending, and download
 * fetches raw bytes in the same way.
 */
package com.eldevel.yuntoosearch.utils.http;

// Backend reply: {"success":1|0, "error_message":"...", "data":...} over HTTP 200. success 0 still reaches
// onSuccess (callers read the flag and error_message); onError means no usable reply (network, HTTP status, parse).

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.parser.BaseParser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.vincestyling.netroid.Listener;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    /**
     * Every method is called on the main thread. saveJson gets the raw body before onSuccess or
     * onError whenever a body was read; network, URL and HTTP-status failures reach only onError.
     */
    public interface ResponseCallback {
        void onSuccess(Object bean);

        void onError(String message);

        void saveJson(String json);
    }

    public interface Callback extends ResponseCallback {
    }

    /**
     * All calls share this one client, so its dispatcher sees every queued and running call, which
     * cancel depends on.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Main-looper handler; each callback to callers is posted through it, never run on an OkHttp
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tagged GET; requestAndParse, requestFor, requestTagged, getWithTag and the tagged get below
     * forward to it unchanged.
     */
    public static void request(String url, Class<?> tag, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        send("GET", url, tag, params, parser, callback);
    }

    public static void requestAndParse(String url, Class<?> tag, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        request(url, tag, params, parser, callback);
    }

    public static void requestFor(String url, Class<?> tag, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        request(url, tag, params, parser, callback);
    }

    public static void requestTagged(String url, Class<?> tag, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        request(url, tag, params, parser, callback);
    }

    public static void getWithTag(String url, Class<?> tag, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        request(url, tag, params, parser, callback);
    }

    public static void get(String url, Class<?> tag, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        request(url, tag, params, parser, callback);
    }

    /**
     * Untagged GET, so cancel(Class) never matches these calls.
     */
    public static void request(String url, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        send("GET", url, null, params, parser, callback);
    }

    public static void get(String url, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        request(url, params, parser, callback);
    }

    /**
     * With no parser the bean is null, so onSuccess(null) follows saveJson and the caller reads
     * the reply from the JSON.
     */
    public static void request(String url, RequestParams params, ResponseCallback callback) {
        request(url, params, null, callback);
    }

    /**
     * Untagged POST with a url-encoded form body; postUpdate, submit, sendRequest and
     * sendRequestWithContext end here, and the last of these ignores its context.
     */
    public static void post(String url, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        send("POST", url, null, params, parser, callback);
    }

    public static void postUpdate(String url, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        post(url, params, parser, callback);
    }

    public static void submit(String url, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        post(url, params, parser, callback);
    }

    public static void put(String url, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        send("PUT", url, null, params, parser, callback);
    }

    public static void sendRequest(String url, RequestParams params, ResponseCallback callback) {
        post(url, params, null, callback);
    }

    public static void sendRequestWithContext(String url, Context context, RequestParams params, BaseParser<?> parser, ResponseCallback callback) {
        post(url, params, parser, callback);
    }

    /** GET sends the params as query string, the other verbs as a form body. */
    private static void send(String method, String url, Class<?> tag, RequestParams params, final BaseParser<?> parser,
                             final ResponseCallback callback) {
        // HttpUrl.parse returns null for a malformed or non-http(s) URL; the error is still
        // posted, so onError never runs inside the caller's own stack.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            postError(callback, "bad url: " + url);
            return;
        }
        // A fresh set still carries session_key when a user is signed in.
        if (params == null) {
            params = RequestParams.create();
        }
        HttpUrl.Builder query = httpUrl.newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                query.addQueryParameter(e.getKey(), e.getValue());
                form.add(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().tag(tag);
        if ("GET".equals(method)) {
            builder.url(query.build());
        } else {
            builder.url(httpUrl).method(method, form.build());
        }
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call reports nothing, which is how cancel keeps callbacks from
                // firing.
                if (!call.isCanceled()) {
                    postError(callback, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String json;
                try {
                    // A non-2xx status takes the same path as a network failure, so a 500 reaches
                    // onError as "java.io.IOException: HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    json = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    // Runs on every path, including the throwing ones, so the connection is
                    // released; the body has already been read into json.
                    response.close();
                }
                Object bean = null;
                String error = null;
                // Parsing happens on the OkHttp thread. Any exception, including a runtime one,
                // becomes the onError message, and saveJson still receives the body first.
                try {
                    bean = parser == null ? null : parser.parse(json);
                } catch (Exception e) {
                    error = e.toString();
                }
                final Object result = bean;
                final String parseError = error;
                // Both steps share one runnable so that saveJson always precedes the outcome.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.saveJson(json);
                        if (parseError == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(parseError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Used before any body exists, so saveJson is not called on this path.
     */
    private static void postError(final ResponseCallback callback, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }

    /** Cancels the queued and running requests sent with this tag; their callbacks are not called. */
    public static void cancel(Class<?> tag) {
        // tag.equals is called on the argument, so tag must not be null. Queued and running calls
        // are listed separately and both lists are walked.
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

    public static boolean isNetworkAvailable() {
        // Uses the application context, so it works without an activity. It returns false when
        // there is no active network.
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** GETs the raw bytes of url; the listener is called on the main thread. */
    public static void download(String url, final Listener<byte[]> listener) {
        // The request is untagged, so cancel(Class) does not reach it.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The whole body is held in memory and posted only for a 2xx status.
                    final byte[] bytes = response.body().bytes();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(bytes);
                        }
                    });
                } catch (IOException e) {
                    // HTTP-status and read errors end in listener.onError on the main thread, the
                    // same as network failures.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
