/*
 * Plays the video named by the launching intent's data URI in a fullscreen player, with a
 * tap-toggled overlay and a play/pause icon. onCreate sets up the layout, extras, listeners and
 * analytics, and onPostCreate then calls init, which binds the VideoView and starts playback
 * unless the static applocked flag is set. The onPause/onResume and onStop/onStart pairs each
 * pause a playing video and restart it later, but only if that pair did the pausing and the player
 * is not locked. Every onResume also fetches remote settings, which either lock the player behind
 * an update dialog or clear the lock and set showCloseAdd.
 */
package com.velsarex.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.example.util.Constant;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class PlayerOutsideFileActivity extends Activity {
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    private static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    }

    /**
     * Both flags are static, so every instance shares them; the settings callback in onResume
     * writes them, and applocked is checked before each start of playback.
     */
    public static boolean showCloseAdd = false;
    public static boolean applocked = false;
    protected VideoView videoView;
    protected int selectedIndex;
    /**
     * Set only when onStop paused a playing video, so onStart never restarts a video the user had
     * paused.
     */
    protected boolean pausedInOnStop = false;
    RelativeLayout player_container;
    /**
     * Does for onPause/onResume what pausedInOnStop does for onStop/onStart.
     */
    boolean wasPaused = false;
    SweetAlertDialog pDialog = null;

    /**
     * When true, onStop leaves playback alone.
     */
    boolean adDisplayed;
    public FirebaseAnalytics mFirebaseAnalytics;
    protected void initFields() {
        player_container = findViewById(R.id.player_container);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // init runs here, after onCreate has returned, so videoView is still null while onCreate
        // runs; the click listener reads it only when tapped.
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_file);
        retrieveExtras();
        initFields();
        // The system may show the bars again, so they are hidden again in onResume and whenever
        // the overlay hides.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the current state, with "pause" meaning paused. A null tag counts
                // as playing, so the first tap takes the else branch: the tag becomes "pause", the
                // play icon shows and the video pauses.
                if (view.getTag() != null && view.getTag().equals("pause")) {
                    view.setTag("play");
                    ((ImageView) view).setImageResource(R.drawable.pause);
                    videoView.start();

                } else {
                    view.setTag("pause");
                    ((ImageView) view).setImageResource(R.drawable.play);
                    videoView.pause();


                }
            }
        });
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for every event, including ACTION_DOWN, keeps this view receiving
                // the rest of the gesture, so ACTION_UP reaches performClick.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlsVisibility();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }

                return true;
            }
        });


        if(mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }

        mFirebaseAnalytics.setCurrentScreen(this, "Videos - Video", null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!adDisplayed) {
            if (videoView.isPlaying()) {
                pausedInOnStop = true;
                videoView.pause();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the player is locked, the flag stays true, so a later onStart after unlocking still
        // resumes playback.
        if (pausedInOnStop && !applocked) {
            videoView.start();

            pausedInOnStop = false;
        }
    }

    @Override
    protected void onPause() {
        // The video is paused before super.onPause(), and wasPaused records that it was playing.
        if(videoView.isPlaying()) {
            videoView.pause();
            wasPaused = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        if(wasPaused && !applocked){
            videoView.start();
            wasPaused =false;
        }
        Settings.INSTANCE.fetch(() -> {
            Integer appAvailable = Settings.INSTANCE.getApp_available();
            String latestVersion = Settings.INSTANCE.getApp_version();
            // A missing value locks the player. For example, a null app_available becomes 0, and
            // available == 0 takes the lock branch.
            int available = appAvailable == null ? 0 : appAvailable;
            String appVersion = latestVersion == null ? "0.0" : latestVersion;
            // Versions compare part by part as numbers: "2.5" is below "2.6", and "1.10" is above
            // "1.9".
            String currentVersion = getString(R.string.app_version);

            // Lock the player when the app is disabled remotely or a newer version is required
            if(available == 0 || Constant.compareVersions(currentVersion, appVersion) < 0) {
                applocked = true;
                String urlMarket = "market://details?id=" + getPackageName();

                // runOnUiThread builds the dialog on the main thread, whichever thread runs this
                // callback. The fetch can end after the player was closed, and a dialog cannot be
                // shown on a finished activity. The video already playing stops behind the dialog.
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    videoView.pause();
                    pDialog = new SweetAlertDialog(PlayerOutsideFileActivity.this, SweetAlertDialog.NORMAL_TYPE);
                    pDialog.setTitleText(getString(R.string.lblUpdateMessage));
                    pDialog.setCancelable(false);
                    pDialog.setConfirmText(getString(R.string.lblUpdate));
                    pDialog.setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                        startActivity(browserIntent);
                    });
                    pDialog.show();

                    // The button is styled after show() and skipped if null; the height of 160 in
                    // LayoutParams is in pixels, not dp.
                    Button btn = pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM);
                    if (btn != null) {
                        btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));
                        View parent = (View) btn.getParent();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                        params.height = 160;
                        parent.setLayoutParams(params);
                    }
                });
            } else {
                // Clears the lock, and ads are hidden only when hidden_ads is exactly 1.
                applocked = false;
                showCloseAdd = Settings.INSTANCE.getHidden_ads() == 1;
            }
            return null;
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * selectedIndex keeps its default of 0 when there are no extras or EXTRA_INDEX is absent.
     */
    protected void retrieveExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            selectedIndex = extras.getInt(EXTRA_INDEX, 0);
        }
    }

    protected void init() {
        videoView = findViewById(R.id.video_play_activity_video_view);
        // With false, the ExoMedia VideoView does not request or manage audio focus.
        videoView.setHandleAudioFocus(false);

        videoView.setVideoURI(getIntent().getData());
        if(!applocked){
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void toggleControlsVisibility() {
        // The visibility is read when the touch arrives and changed 500 ms later. Two taps within
        // 500 ms therefore both see the same state and post the same change, so the overlay does
        // not flip back.
        if (findViewById(R.id.over_view).getVisibility() == View.VISIBLE) {
            Handler handlerTimer = new Handler();
            handlerTimer.postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.over_view).setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }, 500);
        } else {
            Handler handlerTimer = new Handler();
            handlerTimer.postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.over_view).setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

}
