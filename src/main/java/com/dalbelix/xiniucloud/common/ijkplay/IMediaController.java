package com.dalbelix.xiniucloud.common.ijkplay;

import android.view.View;
import android.widget.MediaController;

/**
 * Interface for media controllers that are used to control media playback.
 * <p>
 * <p>
 * A controller is created and the media player must be set with
 * {@link #setMediaPlayer(android.widget.MediaController.MediaPlayerControl)}.
 * Then use {@link #show()} and {@link #hide()} to control when it should be
 * shown and hidden.
 *
 */
public interface IMediaController {

    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * Set the MediaPlayerControl interface
     * (see {@link android.widget.MediaController.MediaPlayerControl}) to send
     * media actions like play/pause to.
     *
     * @param player An object that implements the MediaPlayerControl interface.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Display the controller on screen.
     */
    void show();

    /**
     * Display the controller on screen for the given timeout.
     *
     * @param timeout The timeout in milliseconds.
     */
    void show(int timeout);

    /**
     * Hide the controller from the screen.
     */
    public void hide();

    /**
     * Check whether the controller is currently visible.
     *
     * @return Whether the controller is currently visible.
     */
    boolean isShowing();

    /**
     * Enable or disable the controller.
     *
     * @param enabled The state enabled.
     */
    void setEnabled(boolean enabled);

    /**
     * Display the controller once, anchored to the given view.
     *
     * @param view The view to show the controller for.
     */
    public void showOnce(View view);
}
