/*
 * Formats the current moment in the device's default time zone; Locale.US keeps the digits ASCII
 * whatever the device language.
 */
package com.dalbelix.xiniucloud.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", e.g. "2024-03-05 14:07:09".
     */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
