package com.dalbelix.xiniucloud.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalbelix.xiniucloud.AppContext;

/**
 * 吐司提示
 */
public class ToastUtil {

    /**
     * Shows a short toast through the application context. A call from another thread is posted to
     * the main thread.
     */
    public static void show(final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
            return;
        }
        Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show();
    }
}
