// Stand-in for Umeng share (not served): the share API object; shares go through ShareAction and the platform share intent.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** The platform share intent needs none of the settings. */
    public void setShareConfig(UMShareConfig config) {
    }

    /** ShareAction answers its listener itself, so no share result is waiting here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
