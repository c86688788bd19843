// Stand-in for Umeng share (not served): platform keys; the platform share intent needs none of them.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String id, String secret) {
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
    }

    public static void setQQZone(String id, String key) {
    }

    public static void setQQFileProvider(String authority) {
    }
}
