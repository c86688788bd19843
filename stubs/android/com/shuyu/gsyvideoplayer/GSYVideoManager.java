// Stand-in for GSYVideoPlayer (not served): the static control of the playing and the fullscreen player.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    /** Set by StandardGSYVideoPlayer: the player that last started playing, and the one in window fullscreen. */
    public static StandardGSYVideoPlayer current;
    public static StandardGSYVideoPlayer full;

    /** Takes a player out of window fullscreen; false when none is in it. */
    public static boolean backFromWindowFull(Context context) {
        if (full == null) return false;
        full.quitWindowFullscreen();
        return true;
    }

    public static void onPause() {
        if (current != null) current.onVideoPause();
    }

    public static void onResume() {
        if (current != null) current.onVideoResume(false);
    }

    public static void releaseAllVideos() {
        if (current != null) current.release();
    }
}
