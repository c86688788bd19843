// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not served): a plain player view that plays its URL through the platform MediaPlayer.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.IOException;

/**
 * Shows the thumb until playing, a top bar (back, title), a start button in the middle (tag "start": first tap hands the
 * URL to MediaPlayer and plays once prepared, later taps pause and resume) and a fullscreen button. Window fullscreen
 * moves this view over the activity's content; a lock button is shown there when setNeedLockFull was set.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final FrameLayout thumb;
    private final TextView title;
    private final ImageView backButton;
    private final ImageView startButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private SurfaceHolder surfaceHolder;
    private String url;
    private GSYSampleCallBack callBack;
    private LockClickListener lockClickListener;
    private boolean needLockFull;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean pausedByCall;
    private boolean locked;
    private ViewGroup homeParent;
    private int homeIndex;
    private ViewGroup.LayoutParams homeParams;
    private boolean hidActionBar;
    private boolean hidStatusBar;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
        thumb = new FrameLayout(context);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(backButton);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        top.addView(title);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // Unlike the library's player, this stub has no seek bar, time display or loading view;
        // the start button is the only playback control.
        startButton = new ImageView(context);
        startButton.setTag("start");
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        lockButton = new ImageView(context);
        lockButton.setImageResource(android.R.drawable.ic_lock_lock);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocked(!locked);
                if (lockClickListener != null) lockClickListener.onClick(v, locked);
            }
        });
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.START));
    }

    /** Applied by GSYVideoOptionBuilder.build; a new URL drops the media of the old one. */
    public void setUp(String url, String videoTitle, View thumbView, GSYSampleCallBack callBack,
                      LockClickListener lockClickListener, boolean needLockFull) {
        if (this.url != null && !this.url.equals(url)) release();
        this.url = url;
        this.callBack = callBack;
        this.lockClickListener = lockClickListener;
        this.needLockFull = needLockFull;
        title.setText(videoTitle);
        thumb.removeAllViews();
        if (thumbView != null) {
            if (thumbView.getParent() instanceof ViewGroup) ((ViewGroup) thumbView.getParent()).removeView(thumbView);
            thumb.addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public TextView getTitleTextView() {
        return title;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** Length of the prepared media in ms, 0 before. */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Always this view in this stub, unlike the library, which returns its separate fullscreen
     * player while one is showing.
     */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void onVideoPause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByCall = true;
            showPlaying(false);
        }
    }

    /** Resumes a video that onVideoPause paused (not one the user paused). */
    public void onVideoResume(boolean seek) {
        if (pausedByCall && prepared) {
            mediaPlayer.start();
            showPlaying(true);
        }
        pausedByCall = false;
    }

    public void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        pausedByCall = false;
        thumb.setVisibility(VISIBLE);
        showPlaying(false);
        if (GSYVideoManager.current == this) GSYVideoManager.current = null;
    }

    private void clickStart() {
        if (mediaPlayer == null) {
            startPlay();
        } else if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            showPlaying(false);
        } else if (prepared) {
            mediaPlayer.start();
            showPlaying(true);
        }
    }

    private void startPlay() {
        if (url == null) return;
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        GSYVideoManager.current = this;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != mediaPlayer) return;
                prepared = true;
                thumb.setVisibility(GONE);
                p.start();
                showPlaying(true);
                if (callBack != null) callBack.onPrepared(url, title.getText().toString(), StandardGSYVideoPlayer.this);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                showPlaying(false);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                Log.w("StandardGSYVideoPlayer", "play error " + what + "/" + extra + " for " + url);
                if (p == mediaPlayer) release();
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w("StandardGSYVideoPlayer", "can't play " + url, e);
            release();
        }
    }

    private void showPlaying(boolean playing) {
        startButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void setLocked(boolean lock) {
        locked = lock;
        lockButton.setImageResource(lock ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
        startButton.setVisibility(lock ? GONE : VISIBLE);
        fullscreenButton.setVisibility(lock ? GONE : VISIBLE);
    }

    /** Moves this view over the activity's content, hiding the action bar and the status bar as asked. */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        if (activity == null || GSYVideoManager.full == this || !(getParent() instanceof ViewGroup)) return;
        homeParent = (ViewGroup) getParent();
        homeIndex = homeParent.indexOfChild(this);
        homeParams = getLayoutParams();
        homeParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        hidActionBar = actionBar && bar != null && bar.isShowing();
        if (hidActionBar) bar.hide();
        hidStatusBar = statusBar;
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        GSYVideoManager.full = this;
    }

    /** Puts the view back where it was and answers onQuitFullscreen. */
    public void quitWindowFullscreen() {
        if (GSYVideoManager.full != this) return;
        GSYVideoManager.full = null;
        Activity activity = activityOf(getContext());
        ((ViewGroup) getParent()).removeView(this);
        homeParent.addView(this, homeIndex, homeParams);
        if (activity != null && hidActionBar) ((AppCompatActivity) activity).getSupportActionBar().show();
        if (activity != null && hidStatusBar) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setLocked(false);
        lockButton.setVisibility(GONE);
        if (callBack != null) callBack.onQuitFullscreen(url, title.getText().toString(), this);
    }

    /** Landscape takes the player to window fullscreen, portrait brings it back. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean actionBar, boolean statusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, actionBar, statusBar);
        } else {
            quitWindowFullscreen();
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
