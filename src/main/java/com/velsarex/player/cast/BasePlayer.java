/*
 * Plays one video in a landscape IjkVideoView and wraps playback with ads, an unlock prompt, a
 * stall watchdog, a live viewer counter and a scrolling message feed. onCreate reads the stream
 * from the intent's "url" and "type" extras, starts the 10-second watchdog and begins loading ads
 * and remote config. onResume fetches app settings, which decide the version lock and the banner,
 * and arms an 8-minute timer that pauses playback behind an unlock dialog until a rewarded ad or
 * premium is obtained. onPause cancels that timer, the viewer-count refresh and the reachability
 * listener. Leaving through the back key or the share dialog ends in showInterstitial, which
 * finishes the activity. MainActivity.isPremium, a static flag, gates nearly every ad path.
 */
package com.velsarex.player.cast;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.util.BillingUtil;
import com.example.util.Constant;
import com.example.util.JsonUtils;
import com.example.util.MessageModels;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.velsarex.player.AdActivity;
import com.velsarex.player.AdsShared;
import com.velsarex.player.CategoriesActivity;
import com.velsarex.player.MainActivity;
import com.velsarex.player.PremiumActivity;
import com.velsarex.player.R;
import com.velsarex.player.VideosActivity;
import com.velsarex.player.dialogs.ConnectionProblemDialog;
import com.velsarex.player.dialogs.MessageDialogOp;
import com.velsarex.player.dialogs.NoPremiumMessageDialog;
import com.velsarex.player.dialogs.PlayerOptionDialog;
import com.velsarex.player.dialogs.PremiumMessageDialog;
import com.velsarex.player.dialogs.ShareDialog;
import com.velsarex.player.dialogs.UnlockDialog;
import com.velsarex.player.ijkplayer.widget.application.Settings;
import com.velsarex.player.ijkplayer.widget.media.IjkVideoView;
import com.velsarex.player.views.WebActivity;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import ua.eshcherbinock.reachability.Reachability;

/**
 * Static fields here are shared with other screens and dialogs, so they outlive any single player;
 * activity always points at the most recently created player.
 */
public class BasePlayer extends AppCompatActivity {
    /**
     * Read once, by settingMessageButton in onCreate: true wires the message button and starts the
     * message timers.
     */
    public static boolean status_message_button = false;
    public static boolean alta_demanda_message_button = false;
    /**
     * Checked by addMessage before each message is drawn, and flipped by
     * toggle_isDisplayMessageEnabled.
     */
    public static boolean isDisplayMessageEnabled = false;
    public static boolean bloqued_message_button = false;
    /**
     * Set by startMessageTimer; disableOrEnableMessage cancels the display task and timer only
     * when this is true.
     */
    public static boolean isTimerRunning = false; //variable to indicate if the timer is running
    public static boolean isTimerRunningRequest = false; //variable to indicate if the timer is running
    /**
     * Static guard so startOnDemandTimer creates its timer at most once while the flag stays true.
     */
    public static boolean isTImerAltademandaRunning = false;
    /**
     * Runs the addMessage task and, through startMessageTimerRequest, the fetch task too;
     * onDestroy cancels it.
     */
    public Timer mtimerSeconds;
    public Timer mtimerSecondsRequest;
    public Timer mtimerAltaDemanda;
    /**
     * Screen height and width in pixels, taken in onCreate; widthS is the distance messages slide
     * in and out.
     */
    int heightS;
    int widthS;
    /**
     * Set in onCreate; the settings callback in onResume calls checkForPremium through it.
     */
    public static BasePlayer activity;
    /**
     * Cleared by each tick of the on-demand timer, every 5 minutes.
     */
    public static boolean need_to_wait_to = false;
    public FirebaseAnalytics mFirebaseAnalytics;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TimerTask messageTimerTask;
    private TimerTask messageTimerRequest;
    /**
     * 1000 × 60 × 10 = 600,000 ms, ten minutes.
     */
    public static final double MaxMiliMinute = 1000.0 * 60.0 * 10.0;
    /**
     * 3,600,000 × 12 = 43,200,000 ms, twelve hours.
     */
    public static final double MaxMiliHour = 3600000.0 * 12;
    /**
     * Reports network changes only between startNotifier in onResume and stopNotifier in onPause.
     */
    Reachability mReachability;
    Settings mSettings;
    /**
     * Main-thread handler holding the pending unlock runnable; onPause removes the runnable and
     * drops the handler.
     */
    private Handler hTimer;
    /**
     * Set only when onStop itself paused a playing video, so onStart resumes just that playback.
     */
    protected boolean pausedInOnStop = false;
    /**
     * True while the update-required dialog applies; onResume and onStart then skip their resumes.
     */
    public static boolean applocked = false;
    /**
     * Lets the first remote-config completion run checkBannerRemote, while later completions, such
     * as those from showDialog, skip it.
     */
    private boolean firstRun;
    AlertDialog.Builder builderDialog;
    /**
     * Button color for the share dialog, read from remote config; an absent or empty value falls
     * back to "#ff0000".
     */
    private static String color_share = "";
    /**
     * Holds at most the message being shown, at child 0, while removeMessage slides the old one
     * out.
     */
    RelativeLayout messageContainer;
    /**
     * Every message accepted so far, in arrival order; it grows until initializeTimersMessages
     * replaces it with an empty list.
     */
    ArrayList<MessageModels> fullList;
    public AdView adView;

    private IjkVideoView mVideoView;

    /**
     * Set from settings in onResume; still false at the end of onCreate, so the banner can only
     * load from the settings callback.
     */
    boolean bannerOnPlayer = false;

    private FrameLayout adContainerView;

    /**
     * When true, onStop leaves playback running.
     */
    boolean adDisplayed;

    /**
     * Latest loaded rewarded ad, or null before any load succeeds; with null, showDialog falls
     * back to AdActivity.
     */
    private RewardedAd mRewardedVideoAd = null;
    /**
     * An interstitial from either load in this class; only one loaded by loadIntestitial carries
     * the dismiss callback that finishes the activity.
     */
    public InterstitialAd mInterstitialAd = null;
    /**
     * Set by the reward callback and read on dismissal to choose between resuming and showing the
     * unlock dialog again.
     */
    private boolean isRewarded = false;
    /**
     * Only loadIntestitial sets this to true, and it does so together with the dismiss callback,
     * so showInterstitial only shows an ad whose dismissal finishes the player.
     */
    boolean interstitialAdIsLoaded = false;
    /**
     * Non-null exactly while a dialog opened by showConnectionProblem is up; this is what stops
     * duplicates.
     */
    ConnectionProblemDialog connectionProblemDialog;
    /**
     * Playback position seen at the last watchdog tick; a tick that finds the same value counts as
     * a stall.
     */
    private double currentPosition;
    private TimerTask checkDisconectTask;
    /**
     * Consecutive watchdog ticks that found the video playing but not advancing; reset when the
     * position moves.
     */
    private int retryCheckConnection;
    /**
     * Watchdog step counter shared by the stalled and not-playing branches; see startEvaluator for
     * how each branch uses it.
     */
    private int forceDialog = 0;
    /**
     * Set by onPause; while true the watchdog does not restart a stopped video, and onResume
     * clears it unless the app is locked.
     */
    boolean wasPaused = false;
    /**
     * 1000 × 60 × 8 = 480,000 ms between arming and showing the unlock dialog.
     */
    final int Timing = 1000 * 60 * 8; //8 minutes
    /**
     * Spinner from shareList; onResume finding it still showing means the user came back from the
     * share chooser.
     */
    private SweetAlertDialog oneMoment;
    /**
     * True while an unlock runnable is posted, so startTDelayed never arms two at once; onPause
     * clears it so the next onResume re-arms a full wait.
     */
    private boolean wasRegistered = false;
    /**
     * When true, the watchdog asks to hide the connection dialog as soon as the position moves
     * again.
     */
    private boolean reconnectDialogVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the watchdog's counters and the dialog guard for this instance.
        connectionProblemDialog = null;
        currentPosition = 0;
        retryCheckConnection = 0;
        BasePlayer.activity = this;
        mSettings = new Settings(this);
        // Forces landscape for playback.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //clear timer if exists
        SharedPreferences mprefs1 = this.getSharedPreferences("localPreferences", MODE_PRIVATE);
        // Removes three timer keys from "localPreferences" with separate editors, so each player
        // starts without timers left from a previous session.
        if (mprefs1.contains("timerminutebloqued")) {
            SharedPreferences.Editor editor = mprefs1.edit();
            editor.remove("timerminutebloqued");
            editor.apply();
        }
        if (mprefs1.contains("timerminute")) {
            SharedPreferences.Editor editor = mprefs1.edit();
            editor.remove("timerminute");
            editor.apply();
        }
        if (mprefs1.contains("timer24")) {
            SharedPreferences.Editor editor = mprefs1.edit();
            editor.remove("timer24");
            editor.apply();
        }
        // Lets the first checkRemote completion schedule the animated banner.
        firstRun = true;
        AdsShared.initializeAds(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config is fetched from the server at most once per 3600 s; calls within the hour
        // reuse cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // These defaults are what getString returns until a fetch has been activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        // Preloads a rewarded ad; a failure leaves mRewardedVideoAd null, so the unlock dialog
        // opens AdActivity instead.
        RewardedAd.load(this, getString(R.string.admob_reward_id),
                adRequest2, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        mRewardedVideoAd = rewardedAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                    }
                });
        // A second interstitial load; its success also starts another rewarded load, which
        // replaces mRewardedVideoAd when it completes.
        InterstitialAd.load(this, getString(R.string.admob_intertestial_id), adRequest2,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // Kept only while no ad is held, so it never replaces the one from
                        // loadIntestitial that carries the dismiss callback.
                        if (mInterstitialAd == null) mInterstitialAd = interstitialAd;
                        loadRewardedVideoAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                });
        // The layout must be set before any findViewById below.
        setContentView(R.layout.base_player);

        // Loads the native player libraries before the view creates a player; the call does
        // nothing if they are already loaded.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView = findViewById(R.id.video_view);

        // Playback starts only when the intent carries "url"; a "type" of "local", in any case,
        // plays a plain path, and anything else is opened with the "hls" hint.
        if (getIntent().hasExtra("url")) {
            mVideoView = findViewById(R.id.video_view);
            if (getIntent().hasExtra("type") && getIntent().getStringExtra("type").equalsIgnoreCase("local")) {
                mVideoView.setVideoPath(getIntent().getStringExtra("url"));
            } else {
                mVideoView.setVideoPath(getIntent().getStringExtra("url"), "hls");
            }
            mVideoView.start();
        }
        // The watchdog's first tick comes 10 s from now.
        startEvaluator();

        // Every touch on the root is consumed here: ACTION_DOWN toggles the overlay or opens the
        // option dialog, and ACTION_UP reports a click so accessibility sees one.
        findViewById(R.id.root).setOnTouchListener((view, motionEvent) -> {
            // Make showing and hiding UI controls here

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControlsVisibility();

            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }

            return true;
        });

        //region Firebase
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
        mFirebaseAnalytics.setCurrentScreen(this, "Videos - Video", null /* class override */);
        // Extras that are missing are stored as null values, so the event is still logged.
        Bundle bundle = new Bundle();
        bundle.putString("url_list", MainActivity.url_list);
        bundle.putString("category_name", getIntent().getStringExtra("category"));
        bundle.putString("video_name", getIntent().getStringExtra("name"));
        bundle.putString("url", getIntent().getStringExtra("url"));
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("playing_video", bundle);
        }
        sendFacebookEvent();
        // endregion
        findViewById(R.id.icon_close).setOnClickListener(view -> findViewById(R.id.removeAds).setVisibility(View.GONE));


        // Loads the interstitial now so it can be ready when the user leaves the player.
        loadIntestitial();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthS = size.x;
        heightS = size.y;
        // Depends on status_message_button being set before this screen opens.
        settingMessageButton();
        checkRemote();
        // Reports the list name, list URL and video name to the tracking server in the background.
        callListTracking(VideosActivity.list_name, MainActivity.url_list, getIntent().getStringExtra("name"));
        mReachability = new Reachability(this);
        // REACHABLE hides the connection dialog after a delay, 1 s for premium and 5 s otherwise;
        // NOT_REACHABLE shows it.
        mReachability.addListener(
                state -> {
                    switch (state) {
                        case REACHABLE:
                            hideConnectionProblem(true);
                            break;
                        case NOT_REACHABLE:
                            showConnectionProblem();
                            break;
                        default:
                            break;
                    }
                });

        tvWatchCount = findViewById(R.id.tvWatchCount);

        llWatchCount = findViewById(R.id.llWatchCount);

        // bannerOnPlayer is still false here, so this call loads nothing.
        loadBannerAd();
    }

    /**
     * The pending 10 s viewer-count refresh: set in onPostExecute and cleared when the refresh
     * runs or when onPause cancels it.
     */
    Timer watchUpdateTimer;
    /** The viewer-count request last started; onPause cancels it so it reschedules nothing. */
    WatchCountRequestTask watchCountTask;
    private AppCompatTextView tvWatchCount;
    private LinearLayout llWatchCount;

    /**
     * Formats with the default locale's grouping and no fraction digits, then turns commas into
     * dots; in an English locale 1234567 becomes "1,234,567" and then "1.234.567".
     */
    String formatNumberWithCommaSeparators(int number) {
        NumberFormat formatter;
        formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(true);
        formatter.setMaximumFractionDigits(0);
        return formatter.format(number).replaceAll(",", ".");
    }

    /**
     * Shows the formatted count, with a bottom margin of 28 dp plus the banner's measured height
     * so the counter sits above the banner; at density 2 with a 100 px banner that gives 56 + 100
     * = 156 px.
     */
    private void showWatchCounter(int counter) {
        String formatedCounter = formatNumberWithCommaSeparators(counter);
        tvWatchCount.setText(formatedCounter);

        RelativeLayout.LayoutParams layoutParams;
        float bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        if (null != adView) {
            // The measured height is 0 until the banner has been laid out, which leaves only the
            // 28 dp.
            bottomMargin += adView.getMeasuredHeight();
        }
        layoutParams = (RelativeLayout.LayoutParams) llWatchCount.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, (int) bottomMargin);
        llWatchCount.setLayoutParams(layoutParams);
        llWatchCount.setVisibility(View.VISIBLE);
    }

    /**
     * Works only for non-premium users with bannerOnPlayer set, and each call adds a new AdView to
     * the container; when a banner fails to load, it is hidden and the app's own image opens the
     * premium screen.
     */
    private void loadBannerAd() {
        if (!MainActivity.isPremium && bannerOnPlayer) {

            // The container is looked up once and kept for later calls.
            if (adContainerView == null)
                adContainerView = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_publisher_id));
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Log the Ad Error Message
                    Log.w("BasePlayer", adError.toString());

                    adView.setVisibility(View.GONE);
                    ImageView imageView = findViewById(R.id.iv_own_ad);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener((v) -> {
                        Intent goPremiumIntent = new Intent(BasePlayer.this,
                                PremiumActivity.class);
                        goPremiumIntent.putExtra("screen", "player");
                        startActivity(goPremiumIntent);
                        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
                    });

                    super.onAdFailedToLoad(adError);
                }
            };
            adView.setAdListener(adListener);

            adContainerView.addView(adView);

            AdRequest adRequest =
                    new AdRequest.Builder().build();

            AdSize adSize = getAdSize();
            // Set the adaptive ad size to the ad view.
            adView.setAdSize(adSize);

            // Update the layout params
            ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
            // Sizes the container to the banner before the ad arrives, so the layout reserves the
            // space.
            layoutParams.height = adSize.getHeightInPixels(this);
            adContainerView.setLayoutParams(layoutParams);

            // Move the message button and container above the banner
            ImageView messageButton = findViewById(R.id.message_button);
            // The message button is hidden and lifted 20 dp above the banner; the message
            // container below goes 35 dp above it.
            if (messageButton != null) {
                messageButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams messageButtonP = (RelativeLayout.LayoutParams) messageButton.getLayoutParams();
                float botton = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                messageButtonP.bottomMargin = adSize.getHeightInPixels(this) + (int) botton;
                messageButton.setLayoutParams(messageButtonP);
            }
            RelativeLayout messageButton1 = findViewById(R.id.message_container);
            if (messageButton1 != null) {
                RelativeLayout.LayoutParams messageButtonP = (RelativeLayout.LayoutParams) messageButton1.getLayoutParams();
                float botton = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
                messageButtonP.bottomMargin = adSize.getHeightInPixels(this) + (int) botton;
                messageButton1.setLayoutParams(messageButtonP);
            }

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    /**
     * Turns the screen width from pixels to dp for the adaptive banner; 1920 px at density 3 gives
     * 640 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Opens at most one connection dialog; its premium button closes the dialog, clears the guard
     * and opens the premium screen.
     */
    private void showConnectionProblem() {
        if (connectionProblemDialog != null) return;
        connectionProblemDialog = new ConnectionProblemDialog(this);
        connectionProblemDialog.setOnPremiumListener((view) -> {
            connectionProblemDialog.dismiss();
            connectionProblemDialog = null;
            goToPremiumFromDialog();
        });
        connectionProblemDialog.show();
    }

    /**
     * With delay set, calls itself again after 1 s for premium and 5 s otherwise; the later call
     * rechecks for null, so a dialog closed in the meantime is not dismissed twice.
     */
    private void hideConnectionProblem(boolean delay) {
        if (connectionProblemDialog == null) return;
        if (delay) {
            long hideDelay = MainActivity.isPremium ? 1000L : 5000L;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> hideConnectionProblem(false), hideDelay);
        } else {
            connectionProblemDialog.dismiss();
            connectionProblemDialog = null;
        }
    }

    /**
     * The Timer thread only posts to the main thread, where the view is queried; the second null
     * check covers onDestroy nulling the view between the post and the run.
     */
    public void startEvaluator() {
        mTimerEvaluate = new Timer();
        checkDisconectTask = new TimerTask() {
            @Override
            public void run() {
                if (mVideoView == null) return;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (mVideoView == null) return;
                    // A pause held for the unlock dialog is deliberate, so it is not counted as a
                    // stall.
                    if (pauseForAd) return;
                    if (mVideoView.isPlaying()) {
                        Log.d("player", "isPlaying");
                        // Any change in position counts as progress and clears the stall count.
                        if (currentPosition != mVideoView.getCurrentPosition()) {
                            currentPosition = mVideoView.getCurrentPosition();
                            retryCheckConnection = 0;
                            if (reconnectDialogVisible) hideConnectionProblem(true);
                        } else {
                            retryCheckConnection++;
                            // Stalls count from the second tick without progress. For premium
                            // users starting at forceDialog 0, that tick only raises it to 1; the
                            // next tick shows the dialog, reloads the URL and resets, which lands
                            // forceDialog back at 1, so every later stalled tick reloads again.
                            // For other users the dialog appears once forceDialog reaches 5.
                            if (retryCheckConnection >= 2) {
                                //at this time we must show the modal of connection problems
                                if (MainActivity.isPremium) {
                                    if (forceDialog == 1) {
                                        showConnectionProblem();
                                        if (getIntent().hasExtra("type") && getIntent().getStringExtra("type").equalsIgnoreCase("local")) {
                                            mVideoView.setVideoPath(getIntent().getStringExtra("url"));
                                        } else {
                                            mVideoView.setVideoPath(getIntent().getStringExtra("url"), "hls");
                                        }
                                        mVideoView.start();
                                        forceDialog = 0;
                                    }
                                } else {
                                    if (forceDialog == 5) {
                                        showConnectionProblem();
                                    }
                                }
                                forceDialog++;
                            }
                        }
                    } else {
                        // A pause made by onPause is not treated as a failure.
                        if (wasPaused) return;
                        // Values above 1 from the stalled branch are reset here. From 0, the first
                        // idle tick only raises the counter to 1, and each idle tick after that
                        // reloads the URL and starts playback.
                        if (forceDialog > 1) {
                            forceDialog = 0;
                        }

                        if (forceDialog == 1) {
                            if (getIntent().hasExtra("type") && getIntent().getStringExtra("type").equalsIgnoreCase("local")) {
                                mVideoView.setVideoPath(getIntent().getStringExtra("url"));
                            } else {
                                mVideoView.setVideoPath(getIntent().getStringExtra("url"), "hls");
                            }
                            mVideoView.start();
                            forceDialog = 0;
                        }
                        forceDialog++;
                    }
                });
            }
        };
        // First tick after 10 s, then every 10 s on the Timer's own thread.
        mTimerEvaluate.schedule(checkDisconectTask, 10000, 10000);
    }

    /**
     * One per instance, created by startEvaluator in onCreate and cancelled in onDestroy.
     */
    private Timer mTimerEvaluate;

    /**
     * Runs off the main thread: it reads the public IP from a JSON lookup service, builds a form
     * body with each value URL-encoded as UTF-8, and posts it. Any failure, including a non-JSON
     * reply or a null name passed to encode, is caught and printed, so tracking never reaches
     * playback.
     */
    public void callListTracking(String name_list, String url_list, String video_name) {

        AsyncTask.execute(() -> {
            String response = JsonUtils.getJSONString("https://api.ipify.org?format=json");
            try {
                String bodystring = "ip_address=";
                JSONObject postdata = new JSONObject(response);
                bodystring += URLEncoder.encode(postdata.getString("ip"), "utf-8");
                bodystring += "&platform=Android";
                // URLEncoder turns spaces into '+', so a list named "My List" is sent as
                // name_list=My+List.
                bodystring += "&name_list=" + URLEncoder.encode(name_list, "utf-8");
                bodystring += "&url_list=" + URLEncoder.encode(url_list, "utf-8");
                bodystring += "&name_video=" + URLEncoder.encode(video_name, "utf-8");
                JsonUtils.postJSONString("https://tracking.player.example/player-tracking", bodystring);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Logs a content-view app event with value 0 and the same four fields as the analytics event.
     */
    private void sendFacebookEvent() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        params.putString("url_list", MainActivity.url_list);
        params.putString("category_name", getIntent().getStringExtra("category"));
        params.putString("video_name", getIntent().getStringExtra("name"));
        params.putString("url", getIntent().getStringExtra("url"));
        logger.logEvent("fb_mobile_content_view", 0, params);
    }

    /**
     * Only premium users see the button, though the click listener and message timers are set up
     * for everyone when messages are enabled.
     */
    private void settingMessageButton() {
        if (status_message_button) {
            isDisplayMessageEnabled = true;
            ImageView messageButton = findViewById(R.id.message_button);
            if (MainActivity.isPremium) {
                messageButton.setVisibility(View.VISIBLE);
            }
            messageButton.setOnClickListener(view -> {
                callMessageCode();
            });
            initializeTimersMessages();
        } else {
            isDisplayMessageEnabled = false;
        }
    }

    /**
     * Opens the premium screen marked as coming from the player and logs the click;
     * mFirebaseAnalytics is assigned in onCreate, before any dialog can call this.
     */
    public void goToPremiumFromDialog() {
        Intent goPremiumIntent = new Intent(BasePlayer.this,
                PremiumActivity.class);
        goPremiumIntent.putExtra("screen", "player");
        startActivity(goPremiumIntent);
        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);

        Bundle bundle = new Bundle();
        bundle.putString("success", "1");
        mFirebaseAnalytics.logEvent("click_popup_player_nonpremium", bundle);


    }


    /**
     * Premium users get the premium message dialog; others get the non-premium one.
     */
    public void callMessageCode() {
        if (MainActivity.isPremium) {
            new PremiumMessageDialog(this).show();
        } else {
            new NoPremiumMessageDialog(this,true).show();
        }
    }

    private void callNewMessageCode() {
        new MessageDialogOp(this).show();
    }

    /**
     * Once enabled, the button is shown unless a banner is on screen for a non-premium user;
     * disabling always hides it.
     */
    public void toggle_isDisplayMessageEnabled() {
        isDisplayMessageEnabled = !isDisplayMessageEnabled;
        if (isDisplayMessageEnabled) {
            if (!MainActivity.isPremium && bannerOnPlayer) {
                findViewById(R.id.message_button).setVisibility(View.GONE);
            } else {
                findViewById(R.id.message_button).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.message_button).setVisibility(View.GONE);
        }
    }
    private void configPauseMenu() {
        PlayerOptionDialog dialog = new PlayerOptionDialog(this);
        dialog.show();
    }
    /**
     * The completion listener is tied to this activity, and it reads values whether or not the
     * fetch succeeded, so it falls back to cached or default config. Each key is parsed in its own
     * try block, so a malformed one does not stop the others.
     */
    private void checkRemote() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    String videoPromo = mFirebaseRemoteConfig.getString("video_promo");
                    try {
                        JSONObject obj = new JSONObject(videoPromo);
                        // "first", in any case, sets firstCustomad true and any other value sets
                        // it false; a missing "video" key throws and keeps the previous value.
                        if (obj.getString("video").equalsIgnoreCase("first")) {
                            MainActivity.firstCustomad = true;
                        } else {
                            MainActivity.firstCustomad = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    String bannerPlayerAd = mFirebaseRemoteConfig.getString("banner_player_ad");
                    try {
                        JSONObject obj = new JSONObject(bannerPlayerAd);
                        // getString and getInt throw on a missing key, which leaves the fields
                        // after it unchanged and skips checkBannerRemote; only start_show_banner
                        // is optional.
                        MainActivity.status_banner_ad = obj.getString("status");
                        MainActivity.banner_url_ad = obj.getString("banner_url");
                        MainActivity.banner_click_function = obj.getString("click_function");
                        MainActivity.banner_link = obj.getString("link_url");
                        MainActivity.show_every_seconds = obj.getInt("show_every_seconds");
                        MainActivity.duration_on_display = obj.getInt("duration_on_display");
                        if (obj.has("start_show_banner")) {
                            MainActivity.delayed_time = obj.getInt("start_show_banner");
                        }

                        if (firstRun) {
                            firstRun = false;
                            checkBannerRemote();

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String shareColor = mFirebaseRemoteConfig.getString("share_video_popup");
                    try {
                        JSONObject obj = new JSONObject(shareColor);
                        if (obj.has("color")) {
                            color_share = obj.getString("color");
                        }
                        if (color_share == null || (color_share != null && color_share.length() == 0)) {
                            color_share = "#ff0000";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
    }

    /**
     * Non-premium only. When enabled, the banner image is loaded into custom_ad and the show/hide
     * cycle is scheduled. A click either restarts MainActivity with goto_premium and closes the
     * player, or opens banner_link in WebActivity.
     */
    private void checkBannerRemote() {
        if (!MainActivity.isPremium) {
            final ImageView clickableSpot = findViewById(R.id.custom_ad);
            if (MainActivity.status_banner_ad.equalsIgnoreCase("enabled")) {

                Picasso.get()
                        .load(MainActivity.banner_url_ad)
                        .into(clickableSpot);

                // showAdAnimated hides dummieview and hideAdAnimated restores it, cycling for the
                // life of the activity. Example: start 5, duration 10, every 30 hides it at 5 s,
                // restores at 15 s and hides again at 45 s, until onDestroy ends the cycle.
                adAnimatedHandler.postDelayed(this::showAdAnimated, MainActivity.delayed_time * 1000L);
                clickableSpot.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("success", "1");
                    if (MainActivity.banner_click_function.equalsIgnoreCase("premium")) {
                        Intent intent = new Intent(BasePlayer.this, MainActivity.class);
                        intent.putExtra("goto_premium", true);
                        startActivity(intent);
                        finish();
                        if (mFirebaseAnalytics != null) {
                            mFirebaseAnalytics.logEvent("click_animated_ad_premium", bundle);
                        }
                    } else {
                        Intent intent = new Intent(BasePlayer.this, WebActivity.class);
                        intent.putExtra("url", MainActivity.banner_link);
                        startActivity(intent);
                        if (mFirebaseAnalytics != null) {
                            mFirebaseAnalytics.logEvent("click_animated_ad_link", bundle);
                        }
                    }
                });

            } else {
                // Any status other than "enabled" hides the banner spot.
                clickableSpot.setVisibility(View.GONE);
            }
        }
    }

    private void showAdAnimated() {
        findViewById(R.id.dummieview).setVisibility(View.GONE);
        // Remote-config seconds are multiplied by 1000L into handler milliseconds.
        adAnimatedHandler.postDelayed(this::hideAdAnimated, MainActivity.duration_on_display * 1000L);
    }

    private void hideAdAnimated() {
        findViewById(R.id.dummieview).setVisibility(View.VISIBLE);
        adAnimatedHandler.postDelayed(this::showAdAnimated, MainActivity.show_every_seconds * 1000L);
    }

    /**
     * Posts the animated banner's show/hide cycle; onDestroy removes what is still pending.
     */
    private final Handler adAnimatedHandler = new Handler(Looper.getMainLooper());


    /**
     * The loaded ad is stored, flagged and given a dismiss callback that clears the flag and
     * finishes the player 300 ms later, so showing this ad always ends the activity.
     */
    private void loadIntestitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_intertestial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        mInterstitialAd = interstitialAd;
                        interstitialAdIsLoaded = true;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAdIsLoaded = false;
                                super.onAdDismissedFullScreenContent();
                                // This Handler uses the looper of the thread running the callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 300);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        interstitialAdIsLoaded = false;
                    }
                });
    }

    /**
     * Premium users leave at once; others see the interstitial and leave when it is dismissed, or
     * leave at once if none is loaded. If show throws, the activity stays open.
     */
    private void showInterstitial() {
        if (MainActivity.isPremium) {
            finish();
        } else {

            if (interstitialAdIsLoaded) {
                try {
                    mInterstitialAd.show(BasePlayer.this);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * A visible overlay is hidden; otherwise the option dialog opens.
     */
    private void toggleControlsVisibility() {
        if (findViewById(R.id.over_view).getVisibility() == View.VISIBLE) {
            findViewById(R.id.over_view).setVisibility(View.GONE);
        } else {
            configPauseMenu();
        }
    }

    /**
     * Clears the timer reference first, since the timer that called this has already fired. Only a
     * counter_player value of exactly 1 starts a request; any other value hides the counter.
     */
    void updateWatchCountAndShow() {
        watchUpdateTimer = null;
        try {
            if (1 == com.velsarex.player.Settings.INSTANCE.getCounter_player()) {
                WatchCountRequestTask task = new WatchCountRequestTask(this);
                watchCountTask = task;
                task.execute("https://counter.player.example/counter_player.php");
                return;
            }
            llWatchCount.setVisibility(View.GONE);

        } catch (NullPointerException e) {
            // Any NullPointerException in the settings lookup hides the counter as well.
            llWatchCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the viewer-count refresh that onPause stopped.
        updateWatchCountAndShow();

        // Resumes after a pause unless the version lock is set or the unlock dialog holds
        // playback.
        if (wasPaused && applocked == false) {
            if (mVideoView != null && !pauseForAd) mVideoView.start();
            wasPaused = false;
        }
        // Starts again 500 ms later, unless the unlock dialog holds playback, which also covers
        // resumes where wasPaused is false, such as the first one after onCreate.
        new Handler().postDelayed(() -> {
            if (mVideoView != null && !pauseForAd) mVideoView.start();
        }, 500);
        // The share spinner still showing means the user came back from the chooser: it is closed,
        // and 200 ms later the interstitial path ends the player.
        if (oneMoment != null && oneMoment.isShowing()) {
            oneMoment.dismiss();
            new Handler().postDelayed(this::showInterstitial, 200);
        }

        // The callback returns null because its type needs a return value.
        com.velsarex.player.Settings.INSTANCE.fetch(() -> {
            // Settings never loaded (a player restored offline) count as in the other screens: a
            // missing app_available as 0, a missing version as "0.0".
            final int app_available = com.velsarex.player.Settings.INSTANCE.getApp_available() != null ? com.velsarex.player.Settings.INSTANCE.getApp_available() : 0;
            final String app_version = com.velsarex.player.Settings.INSTANCE.getApp_version() != null ? com.velsarex.player.Settings.INSTANCE.getApp_version() : "0.0";
            // A missing banner setting leaves bannerOnPlayer as it was; any value above 0 enables
            // the banner and loads it.
            if (com.velsarex.player.Settings.INSTANCE.getBanner_on_player() != null) {
                bannerOnPlayer = com.velsarex.player.Settings.INSTANCE.getBanner_on_player() > 0;
                if (bannerOnPlayer) loadBannerAd();
            }

            String version = getString(R.string.app_version);
            // The player locks when the app is marked unavailable or the local version is lower.
            // Example: local "2.3" against remote "2.4" locks. Versions are compared part by part.
            if (app_available == 0 || Constant.compareVersions(version, app_version) < 0) {
                // applocked stays true until a later onResume finds the app available and up to
                // date.
                applocked = true;
                // The market URI opens this package's store page.
                final String appPackageName = "market://details?id=" + getPackageName();
                // runOnUiThread lets the dialog be built from whatever thread the settings
                // callback runs on. A closed player shows no dialog.
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(BasePlayer.this, SweetAlertDialog.NORMAL_TYPE);
                    sweetAlertDialog.setTitleText(getString(R.string.lblUpdateMessage));
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.setConfirmText(getString(R.string.lblUpdate));
                    sweetAlertDialog.setConfirmClickListener((SweetAlertDialog sDialog) -> {
                        sDialog.dismissWithAnimation();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
                        startActivity(intent);
                    });
                    sweetAlertDialog.show();
                    // The confirm button only exists after show, so it is restyled afterwards; its
                    // container is set to a raw 160 px height.
                    Button btn = sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM);
                    if (btn != null) {
                        btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));
                        View btnContainer = (View) btn.getParent();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnContainer.getLayoutParams();
                        layoutParams.height = 160;
                        btnContainer.setLayoutParams(layoutParams);
                    }
                });
            } else {
                // Unlocked: unlike the branch above, this uses the static activity, the newest
                // player, to check purchases.
                applocked = false;
                activity.checkForPremium();
            }
            return null;
        });
        // Network change reports are only wanted while the player is in the foreground.
        mReachability.startNotifier();
        // Arms the unlock dialog 8 minutes out, unless one is already pending or the user is
        // premium.
        startTDelayed();

        // The unlock dialog is still up but the user is now premium, for example after returning
        // from the premium screen, so it is closed and playback resumes if the dialog had paused
        // it.
        if (uDialog != null && MainActivity.isPremium) {
            uDialog.dismiss();
            uDialog = null;
            if (pauseForAd) mVideoView.start();
            pauseForAd = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // While adDisplayed is set, stopping the activity leaves playback as it is.
            if (adDisplayed) return;
            if (mVideoView.isPlaying()) {
                pausedInOnStop = true;
                mVideoView.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the watchdog, the message timers and the banner cycle, pauses first when
        // possible, then releases. Nulling the view makes a watchdog tick already posted and the
        // delayed starts skip it.
        super.onDestroy();
        mTimerEvaluate.cancel();
        if (mtimerSeconds != null) mtimerSeconds.cancel();
        if (mtimerSecondsRequest != null) mtimerSecondsRequest.cancel();
        adAnimatedHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            if (mVideoView.canPause()) mVideoView.pause();
            mVideoView.releaseWithoutStop();
            mVideoView = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only what onStop paused, and not while locked or held by the unlock dialog; the
        // flag is cleared either way.
        if (pausedInOnStop && applocked == false) {
            if (!pauseForAd) mVideoView.start();
            pausedInOnStop = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Pauses first so the video stays still behind the share dialog.
        mVideoView.pause();
        callDialogRelease();
    }


    @Override
    protected void onPause() {
        // Order matters: listeners stop before the pause, and wasPaused tells the watchdog not to
        // restart playback.
        mReachability.stopNotifier();
        mVideoView.pause();
        wasPaused = true;
        if (watchUpdateTimer != null) {
            watchUpdateTimer.cancel();
            watchUpdateTimer = null;
        }
        // cancel(false) lets a running request finish, but its onPostExecute is skipped, so it
        // schedules no new refresh.
        if (watchCountTask != null) {
            watchCountTask.cancel(false);
            watchCountTask = null;
        }
        if (hTimer != null) {
            if( null != rewardRunnable ) {
                // hasCallbacks exists only from API 29; on older versions removeCallbacks is
                // called directly, and it does nothing if the runnable is not posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (hTimer.hasCallbacks(rewardRunnable)) hTimer.removeCallbacks(rewardRunnable);
                } else {
                    hTimer.removeCallbacks(rewardRunnable);
                }
            }
            hTimer = null;
        }
        // Clearing this lets the next onResume arm a fresh 8-minute wait rather than resume the
        // old one.
        wasRegistered = false;
        super.onPause();
    }

    private void checkForPremium() {
        // Asks BillingUtil to query this activity's purchases.
        BillingUtil.shared.getPurchases(this, true, false);
    }

    /**
     * Replaced by startTDelayed each time it arms, so the runnable onPause removes is always the
     * one that was posted.
     */
    private Runnable rewardRunnable = () -> {
        // RewardedVideoAd courtesy
        wasRegistered = false;
        if (!MainActivity.isPremium) {
            showDialog();
        }
    };

    /**
     * Example: resuming at time t posts the unlock dialog for t + 8 min; a pause before then
     * removes it, and the next resume starts a full 8 minutes again.
     */
    private void startTDelayed() {
        if (wasRegistered || MainActivity.isPremium) return;
        wasRegistered = true;
        rewardRunnable = () -> {
            // RewardedVideoAd courtesy
            wasRegistered = false;
            if (!MainActivity.isPremium) {
                showDialog();
            }
        };
        // Each arming creates a new main-thread handler, which onPause later drops.
        hTimer = new Handler(Looper.getMainLooper());
        hTimer.postDelayed(rewardRunnable, Timing);
    }

    /**
     * Used when the ad was not watched to the reward, or failed to show, so the unlock prompt
     * returns at once.
     */
    private void startTNoDelayed() {
        if (!MainActivity.isPremium) {
            showDialog();
        }
    }

    /**
     * The unlock dialog on screen; cleared when the user picks the ad or when onResume closes it
     * for a premium user.
     */
    UnlockDialog uDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key shows the share dialog
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MainActivity.isPremium) {
                // The caller gets Constant.PREMIUM or RESULT_CANCELED, telling it whether the user
                // is premium when leaving.
                setResult(Constant.PREMIUM);
            } else {
                setResult(RESULT_CANCELED);
            }
            callDialogRelease();
            // Returning true consumes the key, so the share dialog decides whether the player
            // closes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes remote config, then shows a dialog whose key listener swallows every key, so back
     * cannot close it. The ad choice waits on a 4 s spinner and then shows the rewarded ad or
     * AdActivity; the premium choice opens the premium screen and leaves the dialog for onResume
     * to close.
     */
    private void showDialog() {

        if (MainActivity.isPremium) return;
        try {
            checkRemote();
            uDialog = new UnlockDialog(this);
            uDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> true);
            uDialog.setTitleC(getString(R.string.lblUnlockVideoTitle));
            uDialog.setMessageC(getString(R.string.lblPremiumKeepPlay));
            uDialog.setNegativeButton(getString(R.string.lblSeeAnAd), view1 -> {
                uDialog.dismiss();
                uDialog = null;
                Bundle bundle = new Bundle();
                bundle.putLong("success", 1);
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("click_see_ad", bundle);
                }
                SweetAlertDialog bd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                bd.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
                bd.setTitleText(getString(R.string.lblAMoment));
                bd.setCancelable(false);
                bd.show();
                new Handler().postDelayed(() -> {
                    bd.dismiss();

                    // The reward callback marks the reward and preloads the next ad. Dismissal
                    // after a reward re-arms the 8-minute wait and resumes; dismissal without one,
                    // or a failure to show, brings the unlock dialog back at once.
                    if (mRewardedVideoAd != null) {
                        isRewarded = false;

                        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (isRewarded) {
                                    startTDelayed();
                                    pauseForAd = false;
                                    if (mVideoView != null) mVideoView.start();
                                } else {
                                    startTNoDelayed();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                startTNoDelayed();
                            }
                        });
                        mRewardedVideoAd.show(this, rewardItem ->
                        {
                            isRewarded = true;
                            loadRewardedVideoAd();
                        });
                    } else {
                        // With no rewarded ad ready, AdActivity is opened instead; playback
                        // restarts in onActivityResult only when it returns result 400.
                        pauseForAd = false;
                        startActivityForResult(new Intent(this, AdActivity.class), 5000);
                    }

                }, 4000);
            });
            uDialog.setPositiveButton(getString(R.string.lblTestPremiumEmoji), (view) -> {
                builderDialog = null;
                Bundle bundle = new Bundle();
                bundle.putLong("success", 1);
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("click_option_premium", bundle);
                }
                goToPremiumFromDialog();
            });
            uDialog.show();
            Constant.playSound(this);
            // Set after show, so the watchdog and the resume paths leave the pause alone until an
            // ad or premium clears it.
            pauseForAd = true;
            if (mVideoView != null) mVideoView.pause();
        } catch (Exception ed) {
            ed.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 400 re-arms the 8-minute wait and resumes; any other result keeps the
        // video paused.
        if (resultCode == 400) {
            try {
                startTDelayed();
                pauseForAd = false;
                if (mVideoView != null) mVideoView.start();
            } catch (Exception ed) {
                ed.printStackTrace();
            }
        }
    }

    /**
     * True from the moment the unlock dialog pauses playback until a reward, an AdActivity launch
     * or premium clears it.
     */
    private boolean pauseForAd;

    /**
     * true grants premium in place; false puts the unlock dialog back at once.
     */
    public void premiumGained(boolean resume) {
        if (resume) {
            updatePremiumGaranteed();

            Bundle bundle = new Bundle();
            bundle.putLong("success", 1);
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("premium_suscribed_yellow_banner", bundle);
            }


        } else {
            startTNoDelayed();
        }

    }

    /**
     * Resumes playback, stores the premium start time and flag in "localPreferences", and sets the
     * static flag; if MainActivity is alive, its banner is removed and the list screens are told
     * to recreate.
     */
    public void updatePremiumGaranteed() {
        pauseForAd = false;
        mVideoView.start();
        long current_time = Calendar.getInstance().getTimeInMillis();
        SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        settings.edit().putLong("start_premium_date", current_time).apply();
        settings.edit().putBoolean("is_premium", true).apply();
        MainActivity.isPremium = true;
        if (MainActivity.activity != null) {
            MainActivity.activity.removeBanner();
            MainActivity.needRecreate = true;
            CategoriesActivity.needRecreate = true;
            VideosActivity.needRecreate = true;

        }
    }

    /**
     * Premium users skip the load. Success replaces mRewardedVideoAd; a failure leaves the
     * previous reference in place.
     */
    private void loadRewardedVideoAd() {
        if (MainActivity.isPremium) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getString(R.string.admob_reward_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        mRewardedVideoAd = rewardedAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                    }
                });
    }

    /**
     * Both choices lead out of the player: sharing goes through shareList and the chooser, and "no
     * thanks" goes straight to showInterstitial. An exception here is printed and the player stays
     * open.
     */
    private void callDialogRelease() {
        try {
            ShareDialog dialog = new ShareDialog(this);
            dialog.setTitleC(getString(R.string.lblYouLikeit));
            dialog.setMessageC(getString(R.string.lblShareVideoWithFriends));
            dialog.setNegativeButton(getString(R.string.lblShareListEmoji), color_share, view -> {
                dialog.dismiss();
                if (mVideoView != null) {
                    mVideoView.pause();
                }
                shareList();
            });
            dialog.setPositiveButton(getString(R.string.lblNoThanks), view -> {
                dialog.dismiss();
                showInterstitial();
            });
            dialog.show();
            Constant.playSound(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After the spinner and logging, builds a long dynamic link to the list URL, appends an extra
     * ofl query parameter, shortens it, and shares the short link through a chooser.
     */
    private void shareList() {
        try {
            // Not cancelable. It is closed in onResume when the user returns from the share
            // chooser, or when the short link cannot be made.
            oneMoment = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            oneMoment.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
            oneMoment.setTitleText(getString(R.string.lblAMoment));
            oneMoment.setCancelable(false);
            oneMoment.show();

            Bundle bundle = new Bundle();
            bundle.putString("list_url_shared", "list");
            bundle.putString("shared_type", MainActivity.url_list);
            mFirebaseAnalytics.logEvent("share", bundle);
            // This goes through MainActivity's instance; a null instance throws and is caught
            // below, with the spinner already showing.
            MainActivity.activity.callListTracking(VideosActivity.list_name, MainActivity.url_list, "share");
            String videoUrl = MainActivity.url_list;
            // Build the long dynamic link, then shorten it and share the short link
            Uri longLink = Uri.parse(FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(videoUrl))
                    .setDynamicLinkDomain(getString(R.string.firebase_app_code))
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder("com.velsarex.player").build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder("com.velsarex.player")
                            .setAppStoreId("YOUR_APP_STORE_ID").build())
                    .buildDynamicLink().getUri().toString()
                    + "&ofl=https://links.example");
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(longLink)
                    .setDynamicLinkDomain("links.example")
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();
                            String shortUrl = shortLink.toString();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            // The shared text is the share string filled with the list name and
                            // the short link.
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    String.format(Locale.getDefault(), activity.getString(R.string.lblShareVideo),
                                            VideosActivity.list_name, shortUrl));
                            startActivity(Intent.createChooser(intent, getString(R.string.lblsharein)));
                        } else {
                            // No chooser opens, so the spinner is closed here instead.
                            oneMoment.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //***************** MESSAGES CONFIG *********************

    private void initializeTimersMessages() {
        messageContainer = findViewById(R.id.message_container);
        fullList = new ArrayList<>();
        startMessageTimer();
        startMessageTimerRequest();

    }

    /**
     * Enabling restarts the timers from scratch; disabling cancels only the tasks whose running
     * flag is set.
     */
    public void disableOrEnableMessage() {
        if (isDisplayMessageEnabled) {
            initializeTimersMessages();
        } else {
            if (isTimerRunning) {
                messageTimerTask.cancel();
                mtimerSeconds.cancel();
            }
            if (isTimerRunningRequest) {
                messageTimerRequest.cancel();
                mtimerSecondsRequest.cancel();
            }
        }
    }

    /**
     * addMessage first runs after 10 s, then every 15 s.
     */
    public void startMessageTimer() {
        mtimerSeconds = new Timer();
        isTimerRunning = true;
        messageTimerTask = new TimerTask() {
            @Override
            public void run() {
                addMessage();
            }
        };
        mtimerSeconds.schedule(messageTimerTask, 10000, 15000);
    }

    /**
     * The fetch task is scheduled on mtimerSeconds, so cancelling that timer also stops the
     * fetches; it first runs after 15 s, then every 15 s.
     */
    public void startMessageTimerRequest() {
        mtimerSecondsRequest = new Timer();
        isTimerRunningRequest = true;
        messageTimerRequest = new TimerTask() {
            @Override
            public void run() {
                getNewMessages();
            }
        };
        mtimerSeconds.schedule(messageTimerRequest, 15000, 15000);
    }


    public void startOnDemandTimer() {
        if (!isTImerAltademandaRunning) {
            mtimerAltaDemanda = new Timer();
            isTImerAltademandaRunning = true;
            TimerTask messageTimerTask = new TimerTask() {
                @Override
                public void run() {
                    need_to_wait_to = false;
                }
            };
            // 1000 × 60 × 5 = 300,000 ms: need_to_wait_to is cleared every 5 minutes, starting 5
            // minutes from now.
            mtimerAltaDemanda.schedule(messageTimerTask, MESSAGEDURATION * 60 * 5, MESSAGEDURATION * 60 * 5);
        }
    }

    //Request for messages to the server
    private void getNewMessages() {
        // Each timer tick starts a new request task.
        RequestTask request = new RequestTask(this);
        request.execute("https://api.player.example/player.php");
    }

    /**
     * Milliseconds for each slide animation, and the base for the 5-minute on-demand period.
     */
    final int MESSAGEDURATION = 1000;

    //Add the message if it is recent and not already listed
    private void addIfNot(long dateNow, JSONObject object) {
        try {
            long temp_date = object.getLong("converted_date");
            //only messages from the last 60 seconds
            if ((temp_date) + 60 > dateNow) {
                int size = fullList.size();
                boolean alreadyExists = false;
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (fullList.get(i).getId() == object.getDouble("id")) {
                            alreadyExists = true;
                            break;
                        }
                    }
                }
                if (!alreadyExists) {
                    createMessageControl(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Generate the javamodel class with the json data
    private void createMessageControl(JSONObject jsonObject) {
        MessageModels temp = new MessageModels(jsonObject);
        fullList.add(temp);
    }

    //Get the current message
    private MessageModels getCurrentMessage() {
        int size = fullList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (!fullList.get(i).isUsed) {
                    fullList.get(i).isUsed = true;
                    return fullList.get(i);
                }
            }

        }
        return null;
    }

    //Add the current message to the message container
    private void addMessage() {

        runOnUiThread(() -> {
            if (messageContainer.getChildCount() > 0) {
                this.removeMessage();
            }
            new Handler().postDelayed(() -> {
                MessageModels currentModel = getCurrentMessage();
                if (currentModel != null) {
                    if (!isDisplayMessageEnabled) return;
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View messageItem = inflater.inflate(R.layout.message_item, null, false);
                    messageItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView textView = messageItem.findViewById(R.id.text);
                    textView.setText(currentModel.getName() + ": " + currentModel.getMessage());
                    // Slides in from the right edge over 1 s; it is inserted at index 0, which is
                    // where removeMessage looks.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(messageItem, "translationX", widthS, 0);
                    animator.setDuration(MESSAGEDURATION);
                    animator.start();
                    messageContainer.addView(messageItem, 0);
                    messageItem.setOnClickListener(view -> {
                        callNewMessageCode();
                    });
                }
            }, 3000);
        });
    }

    //Remove message by animation added
    private void removeMessage() {
        View messageView = messageContainer.getChildAt(0);
        ObjectAnimator anim = ObjectAnimator.ofFloat(messageView, "translationX", 0, -widthS);
        anim.setDuration(MESSAGEDURATION);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                messageContainer.removeView(messageView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }
    //Message adapter class

    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

        private LayoutInflater inflater;

        public MessageAdapter(Context context, ArrayList<MessageModels> data) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.message_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.text.setText(fullList.get(position).getMessage());
        }

        @Override
        public int getItemCount() {
            return fullList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView text;

            public MyViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.text);
            }
        }

    }
    //End class message ad

    private class RequestTask extends AsyncTask<String, Void, String> {
        Activity mActivity;

        public RequestTask(Activity mActivity) {
            this.mActivity = mActivity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String response = JsonUtils.getJSONString(uri[0]);
            try {
                JSONObject mainObject = new JSONObject(response);
                JSONArray listResponses = mainObject.getJSONArray("result");
                long date = mainObject.getLong("date");
                int messagesCount = listResponses.length();
                for (int i = 0; i < messagesCount; i++) {
                    // fullList is read on the UI thread, so it is also changed there.
                    JSONObject message = listResponses.getJSONObject(i);
                    runOnUiThread(() -> addIfNot(date, message));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


        }
    }

    /**
     * Shows the visitor count: a value optInt cannot read is parsed from its string, and a
     * negative or missing count shows nothing. A non-numeric string throws and is caught, leaving
     * the counter unchanged. Example: {"visitors":1520} shows "1.520" in an English locale.
     */
    private class WatchCountRequestTask extends AsyncTask<String, Void, String> {
        Activity mActivity;

        public WatchCountRequestTask(Activity mActivity) {
            this.mActivity = mActivity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String response = JsonUtils.getJSONString(uri[0]);
            try {
                JSONObject mainObject = new JSONObject(response);

                if (mainObject.has("visitors")) {
                    int visitorsInt =  mainObject.optInt("visitors",-1);
                    if (visitorsInt < 0) {
                        visitorsInt = Integer.parseInt(mainObject.optString("visitors","-1"));
                    }
                    if (visitorsInt >= 0) {
                        int finalVisitors = visitorsInt;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // The counter view must be updated on the main thread, so the result is
                        // posted there.
                        mainHandler.post(() -> {
                            showWatchCounter(finalVisitors);
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // onPostExecute runs unless onPause cancelled the request, even after a failed
                // fetch. This reschedules the next refresh 10 s after every request until onPause
                // cancels watchUpdateTimer. The refresh touches views, so it runs on the UI thread,
                // and not once onPause has cleared the timer.
                watchUpdateTimer = new Timer();
                watchUpdateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            if (watchUpdateTimer != null) updateWatchCountAndShow();
                        });
                    }
                }, 10000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
// end messages configs and classes
}
