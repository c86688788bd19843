package com.dalbelix.xiniucloud.common.utils;

import android.content.Context;
import android.os.SystemClock;

import com.dalbelix.xiniucloud.AppContext;

/**
 * 防止重复点击
 */
public class NoDoubleClickUtils {
    /**
     * Clicks closer together than this count as one.
     */
    public static final int SPACE_TIME = 500;
    private static long lastClickTime;
    /**
     * The application the last click belongs to; a new application starts with no earlier click.
     */
    private static Context lastContext;

    /**
     * True when the previous call came less than SPACE_TIME ms ago (SystemClock.elapsedRealtime);
     * the caller then drops the click. Every call counts as the latest click.
     */
    public static synchronized boolean isDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        boolean isDouble = lastContext == AppContext.context
                && time - lastClickTime >= 0 && time - lastClickTime < SPACE_TIME;
        lastClickTime = time;
        lastContext = AppContext.context;
        return isDouble;
    }
}
