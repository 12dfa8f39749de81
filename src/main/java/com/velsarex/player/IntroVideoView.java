/*
 * Loops the bundled intro clip for as long as the view's surface exists. init creates a
 * MediaPlayer and registers the view as its own surface callback. Each new surface loads the clip
 * and prepares it asynchronously. The prepared listener then fixes the view at its current size,
 * attaches the display and starts looping playback. Unlike CustomAd it signals no end, and load
 * errors are only printed.
 */
package com.velsarex.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

public class IntroVideoView extends SurfaceView implements SurfaceHolder.Callback {

  private MediaPlayer mp;

  public IntroVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  public IntroVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public IntroVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public IntroVideoView(Context context) {
    super(context);
    init();
  }

  private void init() {
    mp = new MediaPlayer();
    getHolder().addCallback(this);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The player of an earlier surface was released with it; a new one plays the clip again.
    if (mp == null) {
      mp = new MediaPlayer();
    }
    // A raw resource is a slice of the APK, so its descriptor comes with a start offset and length
    // that setDataSource needs to read only the clip.
    AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(R.raw.intro);
    try {
      mp.setDataSource(
          fileDescriptor.getFileDescriptor(),
          fileDescriptor.getStartOffset(),
          fileDescriptor.getDeclaredLength());
      mp.prepareAsync();
    } catch (IOException | IllegalStateException e) {
      e.printStackTrace();
    }

    mp.setOnPreparedListener(
        mediaPlayer -> {
          ViewGroup.LayoutParams params = getLayoutParams();
          int newHeight = getHeight();
          int newWidth = getWidth();
          params.height = newHeight;
          params.width = newWidth;
          setLayoutParams(params);
          // The display is attached only once the player is prepared, through the view's own
          // holder rather than the callback argument.
          mediaPlayer.setDisplay(getHolder());
          mediaPlayer.setLooping(true);
          mediaPlayer.start();
        });
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Stops playback and releases the player; the next surface gets a new one.
    mp.stop();
    mp.release();
    mp = null;
  }
}
