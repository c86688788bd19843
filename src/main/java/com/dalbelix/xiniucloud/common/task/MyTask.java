/*
 * Runs an ILoadCallback's run() on a background thread and passes its return value to
 * loadedCallback on the UI thread. With a null loader both steps do nothing and the result is
 * null.
 */
package com.dalbelix.xiniucloud.common.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 加载处理异步操作
 */
public class MyTask extends AsyncTask<Integer, Integer, Object> {

    public ILoadCallback loader;
    public Context mContext;

    public MyTask(Context mContext, ILoadCallback loader) {
        this.mContext = mContext;
        this.loader = loader;
    }

    @Override
    protected Object doInBackground(Integer... params) {
        if (loader != null) {
            return loader.run();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object data) {
        if (loader != null) {
            loader.loadedCallback(data);
        }
    }
}
