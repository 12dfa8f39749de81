/*
 * Plays one of two bundled raw clips once on this surface, picking it by
 * MainActivity.firstCustomad, and then hands control back to its AdActivity. Every constructor
 * runs init, which creates a MediaPlayer and registers the view as its own surface callback. On
 * each new surface the clip is loaded and prepared asynchronously. The prepared listener starts it
 * and calls requestFinish when it completes, and load failures call requestFinish as well.
 * setParent has to be called for those calls to reach anything, and surfaceDestroyed releases the
 * player so the next surface starts with a fresh one.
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

public class CustomAd extends SurfaceView implements SurfaceHolder.Callback {

  private static final String TAG = "INTRO_VIDEO_CALLBACK";
  private MediaPlayer mp;
  /**
   * Stays null until setParent is called; every use is guarded, so without a parent the clip still
   * plays but nothing is told when it ends or fails.
   */
  private AdActivity activity;

  public CustomAd(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  public CustomAd(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public CustomAd(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CustomAd(Context context) {
    super(context);
    init();
  }

  private void init() {
    mp = new MediaPlayer();
    getHolder().addCallback(this);
  }

  public void setParent(AdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The player of an earlier surface was released with it; a new one plays the clip again.
    if (mp == null) {
      mp = new MediaPlayer();
    }
    AssetFileDescriptor fileDescriptor;
    if (MainActivity.firstCustomad) {
      fileDescriptor = getResources().openRawResourceFd(R.raw.ad);
    } else {
      fileDescriptor = getResources().openRawResourceFd(R.raw.ad2);
    }
    try {
      // Replaces the layout size, such as MATCH_PARENT, with the current measured width and height
      // in pixels, fixing the view at that size.
      ViewGroup.LayoutParams params = getLayoutParams();
      int newHeight = getHeight();
      int newWidth = getWidth();
      params.height = newHeight;
      params.width = newWidth;
      setLayoutParams(params);
      mp.setDataSource(
              fileDescriptor.getFileDescriptor(),
              fileDescriptor.getStartOffset(),
              fileDescriptor.getDeclaredLength());

      mp.setDisplay(holder);
      mp.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
      // The clip cannot play, so control goes back as when it ends.
      if(activity!=null){
        activity.requestFinish();
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
      if(activity!=null){
        activity.requestFinish();
      }
    }

    mp.setOnPreparedListener(
            mediaPlayer -> {
              // Looping is off, so the completion listener set next fires once, when the clip
              // ends.
              mediaPlayer.setLooping(false);
              mediaPlayer.start();
              mediaPlayer.setOnCompletionListener(
                      videoCompleted -> {
                        if(activity!=null){
                          activity.requestFinish();
                        }
                      });
            });
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    mp.stop();
    mp.release();
    mp = null;
  }
}
