// Stand-in for the Umeng common SDK (not served): no statistics are sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** Nothing to start: the stand-in sends no statistics. */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
