package com.dalbelix.xiniucloud.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * A Calendar set to date, for reading its year or month.
     */
    public static Calendar getTimeYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
