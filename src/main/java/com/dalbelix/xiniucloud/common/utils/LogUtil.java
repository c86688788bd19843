package com.dalbelix.xiniucloud.common.utils;

import android.util.Log;

import com.dalbelix.xiniucloud.BuildConfig;

/**
 * 日志，只在 debug 包输出
 */
public class LogUtil {

    /**
     * A null message is logged as "null" (Log.d itself refuses null).
     */
    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
