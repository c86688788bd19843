package com.dalbelix.xiniucloud.common.utils;

import java.io.File;

/**
 * 字符串、文件的判空等
 */
public class StringUtils {

    /**
     * True for null, "" and text made only of blanks.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True when there is no regular file or it holds no bytes, e.g. a download that wrote nothing.
     */
    public static boolean isEmpty(File file) {
        return file == null || !file.isFile() || file.length() == 0;
    }

    /**
     * The part after the last '/', named as FilePlayPage and the lesson page name their files:
     * "http://host/files/doc.pdf" gives "doc.pdf". Null gives "".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        return new File(url.trim()).getName();
    }
}
