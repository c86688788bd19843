// Stand-in for okhttputils (not served): the request callback. parseNetworkResponse runs on OkHttp's thread, the rest on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns a successful response into the result; runs on OkHttp's background thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Progress from 0 to 1 of total bytes. Only a subclass's parseNetworkResponse reports progress; it should post the
     * call to the main thread.
     */
    public void inProgress(float progress, long total, int id) {
    }
}
