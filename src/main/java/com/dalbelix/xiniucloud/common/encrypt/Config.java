/*
 * Static settings for the app: a save directory, key and IV strings used by the encryption code, a
 * test flag, and a page size of 10.
 */
package com.dalbelix.xiniucloud.common.encrypt;

import android.os.Environment;

public class Config {
    // 文件存储路径
    public static final String APP_SAVE_PATH = Environment
            .getExternalStorageDirectory().toString()
            + "/appfiles/";

    // 加密KEY
    public static String KEY = "PLACEHOLDER_KEY_";

    // 3des加密KEY
    public static String DES3_KEY = "PLACEHOLDER_DES3_KEY_24B";

    // 3des加密IV
    public static String DES3_IV = "IV_PLHDR";
    public static String IS_Test = "1";

    public static final int PAGESIZE = 10;

}
