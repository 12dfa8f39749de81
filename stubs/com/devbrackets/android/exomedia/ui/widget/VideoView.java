// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.VideoView: the platform
// VideoView, plus the switch for taking audio focus when playback starts.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {
    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: playback leaves other apps' audio alone (API 26+; older platforms always take focus). */
    public void setHandleAudioFocus(boolean handleAudioFocus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAudioFocusRequest(handleAudioFocus ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_NONE);
        }
    }
}
