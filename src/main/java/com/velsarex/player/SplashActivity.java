/*
 * Runs the startup chain of the launch screen: onCreate restores purchases and starts an
 * asynchronous Firebase Remote Config fetch, then rateApp may show a review prompt, and every
 * rating path ends in loadSettings. loadSettings either blocks the app with a forced update dialog
 * or, one second later, runs showInitValidation. That method sends first-time users to
 * IntroActivity; everyone else gets an HTTP check whose status code sets
 * MainActivity.onAdsEnabled, after which callMain waits out any app-open ad and opens
 * MainActivity. Results are handed on through MainActivity's static fields, which the Remote
 * Config listener also fills.
 */
package com.velsarex.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.util.BillingUtil;
import com.example.util.Constant;
import com.example.util.RequestPermission;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.Calendar;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    public static final String TAG = "SplashActivity";
    private boolean isroot = false;
    /**
     * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, which still fits in an
     * int before widening to long.
     */
    long RevisionTime = 1000 * 60 * 60 * 24 * 7;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    boolean needUpdate;

    /**
     * Guards against opening MainActivity twice when several delayed callMain retries are pending.
     */
    private boolean mainCalled = false;

    /**
     * Request code 100 resumes the startup chain at rateApp, so a permission prompt with that code
     * does not stall the splash screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        if (requestCode == 100)
        {
            rateApp();
        }
    }

    /**
     * Every branch below ends in exactly one loadSettings call, either directly or from a
     * completion listener or dialog callback, so the splash never stops here.
     */
    private void rateApp()
    {
        Log.i(TAG, "Considering app rate dialog");
        if(!isGooglePlayServicesAvailable()) {
            Log.i(TAG, "Google Play Services not installed");
            loadSettings();
            return;
        }
        else if (getSharedPreferences("localPreferences", MODE_PRIVATE).contains("rateCalled")) {
            Log.i(TAG, "Skipping app rate");
            loadSettings();
            return;
        }
        // Lollipop and later use the Play in-app review flow, while older devices fall through to
        // RateThisApp.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences defaultPreferences = getSharedPreferences("ticky.rate", MODE_PRIVATE);

            int counter = defaultPreferences.getInt("counter", 0);

            // The stored counter cycles 1, 2, 3, 0, so the review flow is requested only on every
            // fourth pass (stored 3 becomes 0).
            counter = (counter + 1) % 4;

            defaultPreferences.edit().putInt("counter", counter).apply();

            if(counter != 0) {
                Log.i(TAG, "App rate won't show, not 4th run");
                loadSettings();
                return;
            }

            Log.i(TAG, "Should show app rate");

            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // loadSettings runs whether the review request fails or the launched flow completes,
            // so a failed review never blocks startup.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        loadSettings();
                    });
                } else {
                    loadSettings();
                }
            });

            return;
        }
        RateThisApp.onCreate(this);
        RateThisApp.Config config = new RateThisApp.Config(7, 3);
        config.setTitle(R.string.ratetitle);
        config.setMessage(R.string.ratemessage);
        config.setYesButtonText(R.string.rateyes);
        config.setNoButtonText( R.string.rateno);
        config.setCancelButtonText( R.string.ratecancel);
        RateThisApp.init(config);
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                loadSettings();
            }
            @Override
            public void onNoClicked() {
                loadSettings();
            }
            @Override
            public void onCancelClicked() {
                loadSettings();
            }
        });

        // showRateDialogIfNeeded returns false when no dialog is shown; in that case no callback
        // will fire, so loadSettings must be called here.
        if(!RateThisApp.showRateDialogIfNeeded(this)) {
            loadSettings();
        }
    }

    /**
     * Fetches Settings and decides between a forced update dialog and continuing startup; the
     * lambda's return value is null.
     */
    private void loadSettings() {
        Log.i(TAG, "Loading settings");
        Settings.INSTANCE.fetch(() -> {

            Integer appAvailable = Settings.INSTANCE.getApp_available();
            String appVersion = Settings.INSTANCE.getApp_version();

            // A missing availability flag counts as 0 and a missing version as "0.0", so a null
            // app_available always triggers the update dialog.
            int appAvailableInt = (appAvailable == null) ? 0 : appAvailable.intValue();
            String latestVersion = (appVersion == null) ? "0.0" : appVersion;

            // Both versions are compared part by part as numbers, e.g. local 2.3 below remote 2.4 or
            // 2.10 shows the update dialog.
            String localVersion = this.getString(R.string.app_version);

        // The dialog appears when the app is marked unavailable (0) or the local version is older
        // than the remote one; otherwise startup continues.
        if(appAvailableInt == 0 ||  Constant.compareVersions(localVersion, latestVersion) < 0) {

            final String appPackageName = getPackageName();
            // The Settings callback thread is not guaranteed to be the UI thread, so the dialog is
            // built on the main thread.
            runOnUiThread(() -> {

                // Skips showing a dialog on an activity that is already closing, since its window
                // may be gone.
                if (isFinishing()) {
                    return;
                }
                try {
                    SweetAlertDialog dialog  = new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.NORMAL_TYPE);
                    dialog.setTitleText(getString(R.string.lblUpdateMessage));
                    // The dialog cannot be cancelled and the splash does not move on from here, so
                    // the user can only follow the store link.
                    dialog.setCancelable(false);
                    dialog.setConfirmText(getString(R.string.lblUpdate));
                    dialog.setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        startActivity(intent);
                    });
                    dialog.show();

                    // The positive button is restyled after show(), because its views only exist
                    // once the dialog is displayed.
                    Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (btn != null) {

                        btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));

                        View v = (View) btn.getParent();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                        // LayoutParams height is in pixels, so 160 is not scaled by screen
                        // density.
                        params.height = 160;
                        v.setLayoutParams(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
        else {
            if(!isroot)
            {
                Handler handler = new Handler(Looper.getMainLooper());
                // Waits one second on the main looper before checking first run and the ad flag.
                handler.postDelayed(this::showInitValidation, 1*1000);
            }

        }
            return null;
        });
    }

    /**
     * Uses a fullscreen window, starts the purchase restore without waiting for it, and begins the
     * config and rating chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        BillingUtil.shared.restorePurchases(this, false);
        loadFirebaseConfig();
    }

    /**
     * The fetch result arrives asynchronously; rateApp is called right after the request is made,
     * so the rest of startup does not wait for these values.
     */
    public void loadFirebaseConfig() {
        Log.i(TAG, "Loading Firebase config");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Local XML defaults supply getString values when nothing has been fetched yet.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    Log.i(TAG, "Firebase config loaded");
                    String video_promo = mFirebaseRemoteConfig.getString("video_promo");
                    try {
                        JSONObject jsonPromo = new JSONObject(video_promo);
                        boolean firstFirebase = jsonPromo.getString("video").equalsIgnoreCase("first");
                        MainActivity.firstCustomad = firstFirebase;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String EULA_licence = mFirebaseRemoteConfig.getString("EULA_licence");
                    try {
                        JSONObject jsonPromo = new JSONObject(EULA_licence);
                        String EULAFirebase = jsonPromo.getString("status");
                        MainActivity.EULAEnable = EULAFirebase.equalsIgnoreCase("enabled");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String button_list = mFirebaseRemoteConfig.getString("button_list");
                    try {
                        JSONObject jsonPromo = new JSONObject(button_list);
                        String status = jsonPromo.getString("status");
                        String function = jsonPromo.getString("function");

                        // When status is enabled, a function of share_list or reproduce turns on
                        // exactly one of the two buttons; any other function value changes neither
                        // flag.
                        if(status.equalsIgnoreCase("enabled")) {

                            if(function.equalsIgnoreCase("share_list")) {
                                MainActivity.showShare = true;
                                MainActivity.showReproduce = false;
                            } else if(function.equalsIgnoreCase("reproduce")){
                                MainActivity.showShare = false;
                                MainActivity.showReproduce = true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String banner_promo = mFirebaseRemoteConfig.getString("banner_promo");
                    try {
                        JSONObject jsonPromo = new JSONObject(banner_promo);
                        String status = jsonPromo.getString("status_banner");
                        String color_banner = jsonPromo.getString("color_banner");
                        String url_avatar = jsonPromo.getString("url_avatar");
                        String title_banner = jsonPromo.getString("title_banner");
                        String description = jsonPromo.getString("description_banner");
                        String status_button = jsonPromo.getString("status_button");
                        String text_button = jsonPromo.getString("text_button");
                        String url_button = jsonPromo.getString("url_button");
                        // All nine string keys must be present; if any getString throws, fields
                        // assigned before that point are kept and the rest keep their previous
                        // values.
                        String _function = jsonPromo.getString("function");

                        MainActivity.status_banner = status;
                        MainActivity.color_banner = color_banner;
                        MainActivity.url_avatar = url_avatar;
                        MainActivity.title_banner = title_banner;
                        MainActivity.desc_banner = description;
                        MainActivity.status_button = status_button;
                        MainActivity.text_button = text_button;
                        MainActivity.url_button = url_button;
                        MainActivity.function_banner_promo = _function;

                        // color_button is optional and defaults to "#ff0000".
                        if (jsonPromo.has("color_button")){
                            MainActivity.color_button = jsonPromo.getString("color_button");
                        } else {
                            MainActivity.color_button = "#ff0000";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                });

        // Runs immediately, not from the fetch listener.
        rateApp();
    }

    /**
     * Also marks needUpdate when the stored list time is missing or older than RevisionTime.
     */
    public void showInitValidation()
    {
        Log.i(TAG, "Init validation");
        SharedPreferences preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);

        if (preferences.contains("update_list_time"))
        {
            Long storetime = preferences.getLong("update_list_time", 0);
            // For example, a list time stored eight days ago gives a difference above 604,800,000
            // ms, so needUpdate becomes true.
            if (Calendar.getInstance().getTimeInMillis() - storetime > RevisionTime)
            {
                needUpdate = true;
            }
        }
        else
        {
            needUpdate = true;
        }

        // A missing key counts as a first run.
        boolean isFirstRun = preferences.getBoolean("isFirstRunNew", true);
        if (isFirstRun) { // Launch introActivity

            Log.i(TAG, "First run, will show IntroActivity");

            startActivity(new Intent(getApplicationContext(), IntroActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
            // Finishing here removes the splash, so the ad check and callMain never run on the
            // first run.
            finish();
        }
        else { // Start Main Activity

            Log.i(TAG, "Not first run, calling G-Analytic");

            // The response code is read on a background thread, and callMain runs only after it
            // returns.
            PermissionTask task = new PermissionTask();
            String permisoSTR = "https://cdn.example/G-Analytic/ZpxW44LBWn/";
            task.execute(permisoSTR);
        }


    }

    /**
     * The iteration count limits only waits caused by a loading ad; a visible ad keeps retrying
     * every 500 ms with no limit.
     */
    public void callMain(int iteration) {

        Log.i(TAG, "Trying to go to the next screen");

        if(mainCalled) {
            return;
        }

        if(AppOpenManager.Companion.isShowingAd()) {

            Log.i(TAG, "Ad is visible right now, waiting");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                callMain(iteration+1);
            }, 500);

            return;
        }

        // Up to five 1-second waits (iterations 0–4) while an ad is loading; from iteration 5 on,
        // a still-loading ad no longer delays MainActivity.
        if(AppOpenManager.Companion.getLoadingNow()  && iteration < 5) {

            Log.i(TAG, "Ad is loading right now, waiting");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                callMain(iteration+1);
            }, 1000);
            return;
        }

        // Set before the intent is built, so any retry already posted returns at the guard above.
        mainCalled = true;

        Log.i(TAG, "Loading done, opening main app");

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("fromSplash", true);
        // A "google.message_id" extra (set by Firebase Cloud Messaging) or more than two extras
        // marks the launch as coming from a notification.
        if (getIntent().hasExtra("google.message_id")) {
            intent.putExtra("fromNotification", true);
            MainActivity.fromAd = true;
        }else if (getIntent().getExtras() != null && getIntent().getExtras().size() > 2) {
            intent.putExtra("fromNotification", true);
            MainActivity.fromAd = true;
        }

        intent.putExtra("fromSplash", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
        finish();
    }

    /**
     * Uses the response code of a single request to switch ads on or off before the main screen
     * opens.
     */
    private class PermissionTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            int exitCode = RequestPermission.getResponseCode(SplashActivity.this, url, false);
            // Only 404 and 403 change the flag; any other code leaves MainActivity.onAdsEnabled as
            // it was.
            if(exitCode == 404)
                MainActivity.onAdsEnabled = true;
            else if(exitCode == 403)
                MainActivity.onAdsEnabled = false;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the navigation retries in callMain start
            // there.
            callMain(0);
        }
    }
}
