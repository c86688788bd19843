package com.dalbelix.xiniucloud.common.utils;

import android.os.SystemClock;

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
     * True when the previous call came less than SPACE_TIME ms ago (SystemClock.elapsedRealtime);
     * the caller then drops the click. Every call counts as the latest click.
     */
    public static synchronized boolean isDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        boolean isDouble = time - lastClickTime < SPACE_TIME;
        lastClickTime = time;
        return isDouble;
    }
}
