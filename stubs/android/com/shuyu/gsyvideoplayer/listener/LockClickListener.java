// Stand-in for GSYVideoPlayer (not served): told when the lock button in fullscreen locks or unlocks the controls.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {

    void onClick(View view, boolean lock);
}
