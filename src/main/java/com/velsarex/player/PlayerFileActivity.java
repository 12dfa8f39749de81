/*
 * Full-screen player for the video URI in the launching Intent's data, built on the ExoMedia
 * VideoView. onCreate sets up the layout and touch handling, and init runs from onPostCreate to
 * bind the view and start playback. Lifecycle callbacks pause and resume through pausedInOnStop
 * and wasPaused, and each automatic restart is blocked while the static applocked is set. Every
 * onResume fetches the remote Settings; an unavailable app or an outdated version sets applocked
 * and opens an update dialog that cannot be dismissed. The static activity reference and flags are
 * shared with other classes.
 */
package com.velsarex.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Calendar;

public class PlayerFileActivity extends Activity {
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    /**
     * Built once when the class loads; its policy accepts cookies only from the server that set
     * them.
     */
    private static final CookieManager defaultCookieManager;
    /**
     * Points at the live player. onDestroy clears it only if it still points at this instance, so
     * a newer player is not cleared when an older one is destroyed.
     */
    public static PlayerFileActivity activity;
    public static boolean showCloseAdd = false;
    /**
     * Static, so the lock set by the version check holds for every player instance until a later
     * check clears it.
     */
    public static boolean applocked = false;
    public static int MaxMiliHour;
    public static int MaxMiliMinute;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    protected int selectedIndex;
    protected VideoView videoView;
    protected boolean pausedInOnStop = false;
    /**
     * While adDisplayed is true, onStop leaves playback alone; disableAds clears isAddEnabled.
     */
    boolean adDisplayed, isAddEnabled = true;
    public FirebaseAnalytics mFirebaseAnalytics;
    RelativeLayout player_container;
    boolean wasPaused = false;
    SweetAlertDialog pDialog = null;

    protected void initFields() {
        player_container = findViewById(R.id.player_container);
    }

    /**
     * onPostCreate runs after onStart. onStart touches videoView only when pausedInOnStop is true,
     * which is false on the first start, so it does not yet need the view that init binds.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_file);

        activity = this;

        // selectedIndex defaults to 0 when EXTRA_INDEX is absent.
        retrieveExtras();
        initFields();

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        findViewById(R.id.icon).setOnClickListener(v -> {
            // The tag holds the current state. It is null at first, so the first tap takes the
            // else branch and pauses, which matches init having started playback.
            if (v.getTag() != null && v.getTag().equals("pause")) {
                v.setTag("play");
                ((ImageView) v).setImageResource(R.drawable.pause);
                videoView.start();
            } else {
                v.setTag("pause");
                ((ImageView) v).setImageResource(R.drawable.play);
                videoView.pause();
            }
        });

        // ACTION_DOWN toggles the overlay and ACTION_UP calls performClick for accessibility.
        // Returning true consumes every touch event on the root.
        findViewById(R.id.root).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControlsVisibility();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        });

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }

        mFirebaseAnalytics.setCurrentScreen(this, "Videos - Video", null);
    }

    /**
     * Hides the ad views, stores the current time in milliseconds under timerminute, and starts
     * MainActivity's timer when a MainActivity instance exists.
     */
    public void disableAds() {
        isAddEnabled = false;
        hideBanner();

        SharedPreferences.Editor editor = getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit();
        editor.putLong("timerminute", Calendar.getInstance().getTimeInMillis());
        editor.apply();

        if (MainActivity.activity != null)
            MainActivity.activity.start6Timer();
    }

    public void hideBanner() {
        findViewById(R.id.adViewContainer).setVisibility(View.GONE);

        findViewById(R.id.removeContainer).setVisibility(View.GONE);
    }

    /**
     * Restarts playback, or builds the player if init has not run; it does nothing when no player
     * is live.
     */
    private void startAfterAdd() {
        if (activity == null) return;
        if (videoView != null) {
            videoView.start();
        } else {
            init();
        }
    }

    protected void onStop() {
        super.onStop();
        // While an ad is shown, the player is left in its current state.
        if (adDisplayed) return;

        if (videoView.isPlaying()) {
            // Marks the pause so that onStart knows it should resume.
            pausedInOnStop = true;
            videoView.pause();
        }
    }

    public void showBanner() {

    }

    protected void onStart() {
        super.onStart();
        // Resumes only a pause made by onStop, and never while the app is locked.
        if (pausedInOnStop && !applocked) {
            videoView.start();
            pausedInOnStop = false;
        }
    }

    @Override
    protected void onPause() {
        // Pauses before super.onPause; wasPaused lets onResume tell its own pause apart from one
        // the user made.
        if (videoView.isPlaying()) {
            videoView.pause();
            wasPaused = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //region hide_Status_and_Menu
        {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        //endregion

        if (wasPaused && !applocked) {
            videoView.start();
            wasPaused = false;
        }

        { //region Validate app version from firebase
            // The callback may run off the main thread, which is why the dialog is posted with
            // runOnUiThread. A missing app_available defaults to 0 and locks the app. A missing
            // app_version defaults to "0.0" and never forces an update. Versions compare part by
            // part as numbers: "1.10" is above "1.9".
            Settings.INSTANCE.fetch(() -> {
                int AppAvailable = Settings.INSTANCE.getApp_available() != null ? Settings.INSTANCE.getApp_available() : 0;

                String AppVersion = Settings.INSTANCE.getApp_version() != null ? Settings.INSTANCE.getApp_version() : "0.0";
                String Version = getString(R.string.app_version);

                // With an available app and a matching version (for example "2.0" against "2.0"),
                // compareVersions returns 0 and the else branch runs.
                if (AppAvailable == 0 || Constant.compareVersions(Version, AppVersion) < 0) {
                    applocked = true;

                    String appPackageName = "market://details?id=" + getPackageName();
                    // The fetch can end after the player was closed, and a dialog cannot be shown on
                    // a finished activity. The video already playing stops behind the dialog.
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        videoView.pause();
                        pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                        pDialog.setTitleText(getString(R.string.lblUpdateMessage));
                        // Back and outside taps cannot close the dialog. Because onResume runs the
                        // check again, the dialog returns after the store visit until the
                        // installed version is no longer behind.
                        pDialog.setCancelable(false);
                        pDialog.setConfirmText(getString(R.string.lblUpdate));
                        pDialog.setConfirmClickListener(sDialog -> {
                            sDialog.dismissWithAnimation();

                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
                            startActivity(myIntent);
                        });

                        pDialog.show();
                        Button confirmButton = pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM);
                        if (confirmButton != null) {
                            confirmButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));

                            View parentllb = (View) confirmButton.getParent();
                            LinearLayout.LayoutParams paramsllb = (LinearLayout.LayoutParams) parentllb.getLayoutParams();
                            // Sets the parent's height to 160 pixels; the cast requires the
                            // confirm button's parent to sit in a LinearLayout.
                            paramsllb.height = 160;
                            parentllb.setLayoutParams(paramsllb);
                        }

                    });

                } else {
                    // Clearing the lock does not start the video; playback restarts only through
                    // the lifecycle paths.
                    applocked = false;
                    // showCloseAdd is true only when hidden_ads equals 1.
                    showCloseAdd = Settings.INSTANCE.getHidden_ads() == 1;
                }

                // The callback's type requires a return value, so null is returned.
                return null;
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) activity = null;
    }

    protected void retrieveExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        selectedIndex = extras.getInt(EXTRA_INDEX, 0);
    }

    protected void init() {
        videoView = findViewById(R.id.video_play_activity_video_view);
        // With false, the VideoView does not request audio focus by itself.
        videoView.setHandleAudioFocus(false);

        videoView.setVideoURI(getIntent().getData());

        // When the app is locked, the video is prepared but not started.
        if (!applocked) videoView.start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void showAddClose() {

    }

    private void toggleControlsVisibility() {
        // Both branches wait 500 ms before changing the overlay. Hiding it also reapplies the
        // full-screen flags, because touches can bring the system bars back.
        if (findViewById(R.id.over_view).getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.over_view).setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

                }
            }, 500);


        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.over_view).setVisibility(View.VISIBLE);

                }
            }, 500);
        }
    }
}
