// Stand-in for Umeng share (not served): share settings; the stand-in shares through the platform share intent, which needs none of them.
package com.umeng.socialize;

public class UMShareConfig {

    public void isOpenShareEditActivity(boolean open) {
    }

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }

    public void setSinaAuthType(int type) {
    }
}
