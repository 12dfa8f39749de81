package com.velsarex.player.ijkplayer.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The platform VideoView with the two calls BasePlayer adds: opening a path with a stream format
 * and releasing the player.
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens path as a network stream (e.g. format "hls"), replacing any current one; the
     * platform player picks the stream type from the URL itself.
     */
    public void setVideoPath(String path, String format) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Releases the media player without a separate stop call.
     */
    public void releaseWithoutStop() {
        suspend();
    }
}
