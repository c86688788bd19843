// Stand-in for GSYVideoPlayer (not served): the player's callbacks; objects are the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    /** The media is prepared and starts playing. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The player left window fullscreen. */
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
