// Stand-in for okhttputils (not served): GET requests on the served OkHttp 3, answered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike okhttputils, which swaps a null callback for a do-nothing default, this stub does not
 * replace a null callback with a default.
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {

        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url);
        }
    }

    public static class RequestCall {

        private static final int ID = 0;
        private final String url;
        private final Handler main = new Handler(Looper.getMainLooper());

        RequestCall(String url) {
            this.url = url;
        }

        /**
         * Runs the GET off the main thread. A successful response goes through parseNetworkResponse and then
         * onResponse; a failed call, an HTTP error status or an exception from parsing goes to onError.
         */
        public <T> void execute(final Callback<T> callback) {
            Request request;
            try {
                // A null or malformed url goes to onError at once, on the calling thread and not
                // posted to the main thread; the real okhttputils already throws from build() when
                // the url is null.
                request = new Request.Builder().url(url).get().build();
            } catch (IllegalArgumentException | NullPointerException e) {
                callback.onError(null, e, ID);
                return;
            }
            client().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    error(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            error(call, new IOException("HTTP " + response.code() + " for " + url));
                            return;
                        }
                        final T result = callback.parseNetworkResponse(response, ID);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, ID);
                            }
                        });
                    } catch (Exception e) {
                        error(call, e);
                    } finally {
                        response.close();
                    }
                }

                private void error(final Call call, final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, ID);
                        }
                    });
                }
            });
        }
    }
}
