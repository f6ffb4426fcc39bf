package com.nortetix.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * The playback controls an IjkVideoView drives; setEnabled(true) tells that the first picture
 * is shown.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    /**
     * The player the controls read and drive.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Shows the controls for the given timeout.
     */
    void show(int timeout);

    void show();

    void showOnce(View view);
}
