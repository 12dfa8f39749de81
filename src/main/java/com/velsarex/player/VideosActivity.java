/*
 * Shows one playlist of videos, received as a JSON array in the intent extras, and gates playback
 * behind URL probing and an ad or premium check. refreshVideos parses the JSON into ItemLatest
 * rows and binds them to the list. A tap starts CheckURLTask, which probes the load-balancer,
 * primary, second and third URLs off the main thread and hands the first one answering 200 to
 * onPostExecute. Premium users go straight to startVideo; others get UnlockDialog, whose ad path
 * shows a rewarded ad or falls back to AdActivity, with adCallback resuming after dismissal. The
 * static link and selectedPosition carry the chosen video between these callbacks, and
 * MainActivity.isPremium drives banners, result codes and gating.
 */
package com.velsarex.player;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.adapter.LatestGridAdapter;
import com.example.item.ItemLatest;
import com.example.util.Constant;
import com.example.util.RequestPermission;
import com.example.util.tickydb.MyDB;
import com.google.android.gms.ads.AdError;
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
import com.velsarex.player.cast.BasePlayer;
import com.velsarex.player.dialogs.NoPremiumMessageDialog;
import com.velsarex.player.dialogs.UnlockDialog;
import com.velsarex.player.views.RegularTextView;
import com.velsarex.player.views.WebActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_layout);
        // InitializeUI must run before refreshVideos, because refreshVideos writes to title_comp
        // and title_url and binds the adapter to lsv_latest. Without extras, nothing is parsed and
        // the list stays empty.
        InitializeUI();
        myDB = new MyDB(this);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            videos = intent.getExtras().getString("videos");
            title = intent.getExtras().getString("video_name");
            url = intent.getExtras().getString("video_url");
            list = intent.getExtras().getString("list_name");
            // "videos" carries the playlist as a JSON array string. "video_url" becomes url_list,
            // which identifies the list for display, sharing and deletion.
            refreshVideos(videos, title, url,list);
        }

        if( MainActivity.isPremium ){
            removeBanner();
        }

        // Remote config is fetched at most once per 3600 seconds. Until a fetch activates, reads
        // return the values from remote_config_defaults.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

         AdsShared.initializeAds(this);
         // Only non-premium users preload full-screen ads and get an adaptive banner. For premium
         // users mAdView stays null, which is why onPause, onResume and onDestroy check it before
         // use.
         if (!MainActivity.isPremium) {
            loadRewardedVideoAd();
            FrameLayout adContainerView = findViewById(R.id.adViewContainer);
            // Create an AdView and set the ad unit ID on it.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_publisher_id));
            adContainerView.addView(mAdView);
            loadBanner();
        }

    }

    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Converts the display width from pixels to dp, as the adaptive banner API expects. For
     * example, 1080 px at density 2.625 gives 411.4, truncated to an ad width of 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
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
     * Loads an interstitial and a rewarded ad with the same request. On success, each is stored in
     * its field and wired to adCallback. A failed load leaves the field as it was, so the unlock
     * flow falls back to AdActivity while mRewardedVideoAd is still null.
     */
    private void loadRewardedVideoAd() {
        //interstitial
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_intertestial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(adCallback);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        RewardedAd.load(this, getString(R.string.admob_reward_id), adRequest, new RewardedAdLoadCallback(){
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                mRewardedVideoAd = rewardedAd;
                mRewardedVideoAd.setFullScreenContentCallback(adCallback);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }

    /**
     * Shared dismissal handling for both full-screen ads. It reloads ads for the next use. If the
     * reward listener set isRewarded, it plays the stored link and clears the flag. Otherwise it
     * reruns CheckURLTask for the last tapped item, which probes again and brings the unlock
     * dialog back.
     */
    FullScreenContentCallback adCallback =  new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            loadRewardedVideoAd();
            if( isRewarded ) {
                startVideo(link);
                isRewarded = false;
            }else{
                if( mLastObjAllBean != null ){
                    new CheckURLTask(mLastObjAllBean).execute();
                }
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
        }
    };

    /**
     * Hides the banner container and stretches main_container to fill its parent. The new params
     * are RelativeLayout ones, so main_container must sit inside a RelativeLayout.
     */
    public void removeBanner() {
        findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        LinearLayout splashContainer = findViewById(R.id.main_container);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        splashContainer.setLayoutParams(lp);
    }

    /**
     * Static so createShareIntent can insert the current list's name into the share text.
     */
    public static String list_name;

    /**
     * Rebuilds arrayOfLatestVideo from the JSON, reusing the existing list by clearing it. It then
     * rebinds the adapter, reports the screen to analytics and shows the list URL under the title.
     */
    public void refreshVideos( String videos, String title, String url ,String list_name){
        this.url_list = url;
        VideosActivity.list_name = list_name;

        if( title_comp != null )
            title_comp.setText(title);
        if( arrayOfLatestVideo == null ) {
            arrayOfLatestVideo = new ArrayList<ItemLatest>();
        } else {
            arrayOfLatestVideo.clear();
        }
        // Each object must have "name", "avatar" and "url". A missing one throws, and the outer
        // catch drops that item and every later one while keeping the earlier ones. "second_url",
        // "cast_url", "third_url", "load-balancer-url" and "id" are optional.
        try {
            JSONArray jsonArray = new JSONArray(videos);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);

                    ItemLatest objItem = new ItemLatest();

                    objItem.setCategoryName(objJson.getString("name"));
                    objItem.setCategoryId(2);
                    objItem.flag = false;
                    objItem.setDescription("");
                    objItem.setDuration("");
                    objItem.setImageUrl(objJson.getString("avatar"));
                    objItem.setVideoUrl(objJson.getString("url"));
                    objItem.setVideoName(objJson.getString("name"));
                    objItem.setCategories("");
                    objItem.setVideos("");
                    if( objJson.has("second_url") )
                        objItem.setSecond_url(objJson.getString("second_url"));
                    // The cast URL is accepted under either key spelling. The plain "cast_url" key
                    // takes precedence when both are present.
                    if( objJson.has("cast_url") )
                        objItem.setCastUrl(objJson.getString("cast_url"));
                    else if( objJson.has("cast_url:") )
                        objItem.setCastUrl(objJson.getString("cast_url:"));
                    if( objJson.has("third_url") )
                       objItem.setThird_url(objJson.getString("third_url"));
                    // Entries that fail to read are skipped one by one, so a bad entry does not
                    // lose the rest of the balancer list.
                    if( objJson.has("load-balancer-url") ){
                        JSONArray balanceLoader = objJson.getJSONArray("load-balancer-url");
                        ArrayList<String> arr = new ArrayList<String>();
                        for(int aa=0; aa < balanceLoader.length(); aa++) {
                            try {
                                arr.add(balanceLoader.getString(aa));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        objItem.setBalancerUrls(arr);
                    }

                    // This block has its own catch, so a missing "id" skips only the id and
                    // counter setup and the item is still added. The counter is the number of rows
                    // getStarPerEntry returns for category 3 and this id, and it is left at its
                    // default when there are none.
                    try {
                        objItem.setVideoId(objJson.getString("id"));
                        objItem.setId(objJson.getString("id"));

                        if (myDB == null)
                            myDB = new MyDB(this);

                        Cursor cCheckLike = myDB.getStarPerEntry(3, objJson.getString("id"));

                        if (cCheckLike.getCount() > 0)
                            objItem.setCounter(cCheckLike.getCount());
                        cCheckLike.close();

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    arrayOfLatestVideo.add(objItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set Adapter
        if( arrayOfLatestVideo != null && arrayOfLatestVideo.size() > 0 )
            setAdapterToListview();

        // analytics
        {
            // Analytics is created lazily here and again in onResume. Whichever runs first sets it
            // up, and the null check stops the other from doing it twice.
            if( mFirebaseAnalytics == null ) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }

            mFirebaseAnalytics.setCurrentScreen(this, "Listas - Videos", null);
        }

        // show the url of the playlist
        if( url_list.contains("pastebin") ){
            // For pastebin URLs, the "/raw" segment is removed before display. For example, a URL
            // ending in /raw/abc is shown in parentheses ending in /abc.
            title_url.setText("("+url_list.replace("/raw","")+")");
        }else
            title_url.setText("("+url_list+")");

    }

    private ArrayList<ItemLatest> arrayOfLatestVideo;
    ListView lsv_latest;
    LatestGridAdapter objAdapter;

    /**
     * Builds a fresh adapter over the shared list on each call instead of notifying the old one.
     * The adapter is only attached when the ListView was found.
     */
    public void setAdapterToListview() {
        if (arrayOfLatestVideo != null) {
            objAdapter = new LatestGridAdapter(this, R.layout.latest_lsv_item, arrayOfLatestVideo, 0);
            if (lsv_latest != null)
                lsv_latest.setAdapter(objAdapter);
        }
    }

    RegularTextView title_comp,title_url;
    /**
     * Fetches remote config and reads "message_player_function" as JSON. Each of "status",
     * "blocked" and "alta_demanda" equal to "enabled" (any case) turns on its static BasePlayer
     * flag. This code only ever sets these flags to true, so once on they stay on. Non-JSON
     * content is caught and leaves the flags unchanged.
     */
    private void checkRemoteMessage() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    String res = mFirebaseRemoteConfig.getString("message_player_function");
                    try {
                        JSONObject json = new JSONObject(res);
                        if( json.has("status") ){
                            if( json.getString("status").equalsIgnoreCase("enabled") )
                                BasePlayer.status_message_button = true;
                        }
                        if( json.has("blocked") ){
                            if( json.getString("blocked").equalsIgnoreCase("enabled") )
                                BasePlayer.bloqued_message_button = true;
                        }

                        if( json.has("alta_demanda") ){
                            if( json.getString("alta_demanda").equalsIgnoreCase("enabled") )
                                BasePlayer.alta_demanda_message_button = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    private void InitializeUI() {

        lsv_latest = findViewById(R.id.lsv_latest);
        this.title_comp = findViewById(R.id.title_comp);
        this.title_url  = findViewById(R.id.title_url);

        // checkRemoteMessage runs asynchronously, so the BasePlayer flags may update after the
        // player has opened. Clearing link means startVideo does nothing until CheckURLTask
        // supplies a URL for this tap.
        lsv_latest.setOnItemClickListener((parent, view, position, id) -> {
            checkRemoteMessage();
            selectedPosition = position;
            objAllBean = arrayOfLatestVideo.get(position);
            link = null;

            // code to separate between action based on BlockedApp
            if( objAllBean.getBlockedapp() ){
                // For a blocked item, the only option is a non-cancelable update prompt whose
                // confirm opens the item's promo URI. No URL is probed, and mLastObjAllBean keeps
                // the previous item.
                SweetAlertDialog dial = new SweetAlertDialog(VideosActivity.this , SweetAlertDialog.NORMAL_TYPE);
                dial.setTitleText("\nPara poder ver el contenido de este video tienes que actualizar la aplicación");
                dial.setCancelable(false);
                dial.setConfirmText(getString(R.string.lblUpdate));
                dial.setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismissWithAnimation();
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(objAllBean.getApp_promo()));
                    startActivity(intent);
                });
                dial.show();

                // Buttons can only be fetched after show(), and getButton may return null. The
                // button row's height is set to 160 pixels, which assumes the row has LinearLayout
                // params.
                Button dialBottomFinal = dial.getButton(DialogInterface.BUTTON_POSITIVE);
                if (dialBottomFinal != null) {
                    dialBottomFinal.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));
                    View buttonRow = (View) dialBottomFinal.getParent();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonRow.getLayoutParams();
                    layoutParams.height = 160;
                    buttonRow.setLayoutParams(layoutParams);
                }
            }else{
                mLastObjAllBean = objAllBean;
                // check each part and see which is available to play.
                new CheckURLTask(objAllBean).execute();
            }

            // add counter
            if (myDB == null)
                myDB = new MyDB(VideosActivity.this);
            // The click counter is recorded on every tap, including taps on blocked items.
            myDB.addVideoClickCounter(objAllBean);
        });

        // The result code tells the caller whether the user is now premium: Constant.PREMIUM if
        // so, 0 otherwise.
        this.findViewById(R.id.icon_back).setOnClickListener(v -> {
            // Return to MainActivity
            if( MainActivity.isPremium ){
                setResult(Constant.PREMIUM);
            }else{
                setResult(0);
            }

            finish();
            overridePendingTransition(0, 0);
        });

        // List tracking is only sent when both the list name and URL extras were supplied.
        this.findViewById(R.id.share_container).setOnClickListener(view -> {
            // share list
            createShareIntent(true);

            // list tracking callback:
            if( MainActivity.activity != null ){
                if( list != null && url != null)
                    MainActivity.activity.callListTracking(list,url,"share");
            }
        });

        // Confirming removes this list from the main fragment by url_list, logs the deletion, and
        // reopens MainActivity with CLEAR_TOP and SINGLE_TOP, so the existing instance is reused
        // and the activities above it close.
        this.findViewById(R.id.trash_icon).setOnClickListener(view -> {
            SweetAlertDialog dial = new SweetAlertDialog(VideosActivity.this, SweetAlertDialog.NORMAL_TYPE);
            dial.setTitleText(getString(R.string.lblWantDeleteList));
            dial.setCancelable(false);
            dial.setConfirmText(getString(R.string.lblDelete));
            dial.setCancelText(getString(R.string.lblCancel));
            dial.setConfirmClickListener(sweetAlertDialog -> {
                sweetAlertDialog.dismissWithAnimation();
                if (MainActivity.latestFragment != null)
                    MainActivity.latestFragment.removeList(url_list);

                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("success", 1);
                    mFirebaseAnalytics.logEvent("list_deleted", bundle);
                }

                // list tracking callback:
                if( MainActivity.activity != null ){
                    MainActivity.activity.callListTracking(list,url,"delete");
                }

                Intent intent = new Intent(VideosActivity.this, com.velsarex.player.MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Return to MainActivity
                if( MainActivity.isPremium ){
                    setResult(Constant.PREMIUM);
                }else{
                    setResult(0);
                }

                finish();
            });
            dial.setCancelClickListener(sweetAlertDialog -> {
                sweetAlertDialog.dismissWithAnimation();
            });
            dial.show();

            Button dialBottom = dial.getButton(DialogInterface.BUTTON_POSITIVE);
            if (dialBottom != null) {
                dialBottom.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));
                View parent = (View) dialBottom.getParent();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                layoutParams.height = 160;
                parent.setLayoutParams(layoutParams);
            }

            Button dialBottom2 = dial.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (dialBottom2 != null) {
                dialBottom2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.cancel_button, null));
                View parent = (View) dialBottom2.getParent();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                layoutParams.height = 160;
                parent.setLayoutParams(layoutParams);
            }
        });

        // Options button
        this.findViewById(R.id.options).setOnClickListener(view -> {
            // The menu is anchored to a separate anchor_menu view, not to the tapped options
            // button.
            PopupMenu popup = new PopupMenu(this, findViewById(R.id.anchor_menu));
            popup.getMenuInflater().inflate(R.menu.options_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                int id=item.getItemId();
                if( id == R.id.menu_share ){
                    createShareIntent(false);
                    return true;
                }else if( id == R.id.menu_suggestions ){
                    createSuggestionIntent();
                    return true;
                }else if( id == R.id.menu_rateapp ){
                    createRateIntent();
                    return true;
                }else if( id == R.id.menu_help ){
                    openHelp();
                    return true;
                }else if ( id == R.id.menu_privacy ){
                    // German and English locales get their own privacy page. Every other language
                    // falls back to the third page.
                    if( Locale.getDefault().getLanguage().equalsIgnoreCase("de") )
                        navigateURL("https://www.app-vendor.example/privacy/GE/");
                    else if( Locale.getDefault().getLanguage().equalsIgnoreCase("en") )
                        navigateURL("https://www.app-vendor.example/privacy/EN/");
                    else
                        navigateURL("https://www.app-vendor.example/privacy/ES/");
                    return true;
                } else if ( id == R.id.menu_notificaciones) {
                    openNotificaciones();
                    return true;
                }
                return false;
            });
            popup.show();
        });

        findViewById(R.id.cromecast).setOnClickListener(view -> {
            callChromecast();
        });
    }

    /**
     * The hardware back key is routed through onBackPressed so its unlock-dialog check applies
     * here as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * isActive turns false whenever the screen is paused. showErrorAlert and CheckURLTask check it
     * before touching dialogs.
     */
    @Override
    protected void onPause() {
        if( mAdView != null )
            mAdView.pause();

        isActive = false;
        super.onPause();
    }

    /**
     * Static, so the flag is shared by every instance of this activity.
     */
    static boolean isActive = false;
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if( mAdView != null )
            mAdView.resume();
        if( mFirebaseAnalytics == null ) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }

        mFirebaseAnalytics.setCurrentScreen(this, "Listas - Videos", null);

        // The fetch callback may run off the main thread, so the dialog is built inside
        // runOnUiThread. A missing availability value defaults to 0 and forces the update prompt.
        // The prompt also appears when Constant.compareVersions(current, remote) returns a
        // negative value.
        Settings.INSTANCE.fetch(() -> {
            Integer available = Settings.INSTANCE.getApp_available();
            String appVersion = Settings.INSTANCE.getApp_version();

            int app_available = (available != null) ? available.intValue() : 0 ;
            String app_version = (appVersion != null) ? appVersion : "0.0";

            String current_app_version = getString(R.string.app_version);
            if( app_available == 0 || Constant.compareVersions(current_app_version, app_version) < 0 ) {
                final String appPackageName = getPackageName();
                String url = "market://details?id="+appPackageName;
                runOnUiThread(() -> {
                    // pDialog stops repeated resumes from stacking update prompts. The finishing
                    // and destroyed checks avoid showing a dialog on a window that is going away.
                    if( (pDialog == null || !pDialog.isShowing()) && !isFinishing() && !isDestroyed() ){
                        SweetAlertDialog dial = new SweetAlertDialog(VideosActivity.this, SweetAlertDialog.NORMAL_TYPE);
                        pDialog = dial;
                        dial.setTitleText(getString(R.string.lblUpdateMessage));
                        dial.setCancelable(false);
                        dial.setConfirmText(getString(R.string.lblUpdate));
                        dial.setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismissWithAnimation();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
                            startActivity(intent);
                        });
                        dial.show();

                        Button dialBottom = dial.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (dialBottom != null) {
                            dialBottom.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));
                            View parent = (View) dialBottom.getParent();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                            layoutParams.height = 160;
                            parent.setLayoutParams(layoutParams);
                        }
                    }
                });
            }

            return null;
        });

        // Closes the loading spinner that CheckURLTask leaves open while the screen is in the
        // background. It also closes the share spinner, which the successful share path leaves
        // open until the user returns from the chooser.
        if( progress != null ) {
            try {
                if( progress.isShowing() ){
                    progress.dismiss(); progress = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if( oneMoment != null && oneMoment.isShowing() ){
            oneMoment.dismiss();
        }
    }

    /**
     * Does nothing while link is null. When objAllBean is set, it is re-read from the list at
     * selectedPosition. BasePlayer gets the URL both as intent data and as the "url" extra, and
     * its result comes back through onActivityResult with request code PREMIUMREQUEST.
     */
    private void startVideo( String url ){
        if( link != null ) {

            String category = title;
            if (objAllBean != null)
                objAllBean = arrayOfLatestVideo.get(selectedPosition);

            Intent intent = new Intent(VideosActivity.this, BasePlayer.class).setData(Uri.parse(url))
                    .putExtra("category", category)
                    .putExtra("name", objAllBean.getVideoName())
                    .putExtra("list", list)
                    .putExtra("url", url);
            if( objAllBean.getCastUrl() != null )
                intent.putExtra("cast_url",objAllBean.getCastUrl());
            startActivityForResult(intent, Constant.PREMIUMREQUEST);
        }
    }

    /**
     * Errors that arrive while the screen is paused or stopped are dropped rather than shown.
     */
    private void showErrorAlert(){
        if( isActive ){
            ErrorDialog dial = new ErrorDialog(VideosActivity.this);
            dial.setTitleC(getString(R.string.lblNotAvailableEmoji));
            dial.setMessageC(getString(R.string.lblVideoNotAvailable));
            dial.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        if( mAdView != null )
            mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() { super.onStart(); }


    SweetAlertDialog pDialog;
    UnlockDialog dialogUnlock;

    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedVideoAd;
    private ItemLatest mLastObjAllBean;
    private ItemLatest objAllBean;

    boolean isRewarded;
    private static String link;
    private static int selectedPosition;

    public Timer mTimerSix;
    boolean enterInTime;
    boolean canceledByTimeOut;

    boolean failLoadAd;
    SweetAlertDialog progress;
    String url, title, videos, list;
    String url_list;
    MyDB myDB;

    /**
     * The item is captured when the task is constructed, so a later tap replacing objAllBean does
     * not change what this task probes.
     */
    private class CheckURLTask extends AsyncTask<String, Void, String> {
        ItemLatest objAllBean;
        private CheckURLTask( ItemLatest obj ) { objAllBean = obj; }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progress is the activity's shared spinner field. Each new task overwrites it with
            // its own dialog.
            progress = new SweetAlertDialog(VideosActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            progress.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
            progress.setTitleText(getString(R.string.lblLoading));
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            enterInTime = false;
            canceledByTimeOut = false;
            // Only one randomly chosen balancer URL is tried. For example, nextInt() = -7 with 3
            // URLs gives abs 7 % 3 = index 1. If that URL does not return 200, probing continues
            // with the primary URL.
            if( !objAllBean.getBalancerUrls().isEmpty() ){
                int index = Math.abs(new Random().nextInt()) % objAllBean.getBalancerUrls().size();
                String link = objAllBean.getBalancerUrls().get(index);
                if( RequestPermission.getResponseCode(VideosActivity.this, link ,true) == 200) {
                    return link;
                }
            }
            // Probes run in order: primary, second, third. The first URL to return 200 wins, and
            // an empty string signals that none did.
            if( RequestPermission.getResponseCode(VideosActivity.this, objAllBean.getVideoUrl() ,true) == 200) {
                return objAllBean.getVideoUrl();
            }else{
                canceledByTimeOut = false;
                int secondCode = RequestPermission.getResponseCode(VideosActivity.this, objAllBean.getSecond_url() ,true);
                canceledByTimeOut = false;
                if( secondCode == 200) {
                    return objAllBean.getSecond_url();
                }else{
                    if( RequestPermission.getResponseCode(VideosActivity.this, objAllBean.getThird_url() ,true) == 200) {
                        return objAllBean.getThird_url();
                    }
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String url) {
            super.onPostExecute(url);

            // Any non-empty result counts as success. An empty string takes the error branch
            // below.
            if( url != null && url.length() > 0 ) {
              try {
                    enterInTime = true;
                    // The static link keeps the chosen URL so that adCallback, the AdActivity
                    // result and updatePremiumGaranteed can start playback later.
                    link =  url;
                    if( progress != null ) {
                        // In the background the spinner is kept for onResume to close.
                        if( isActive ) { progress.dismiss(); progress = null; }
                    }
                    if( MainActivity.isPremium ){
                        startVideo(url);
                    }else {

                        // The negative button is the ad path and the positive button is the
                        // premium path. Both dismiss the dialog and clear dialogUnlock, so
                        // onBackPressed and finish stop treating it as open.
                        dialogUnlock = new UnlockDialog(VideosActivity.this);

                        dialogUnlock.setTitleC(getString(R.string.lblUnlockVideoTitle));
                        dialogUnlock.setMessageC(getString(R.string.lblUnlockVideoText));
                        dialogUnlock.setNegativeButton(getString(R.string.lblSeeAnAd), view -> {

                            dialogUnlock.dismiss();
                            dialogUnlock = null;

                            // show moment alert to the user
                            SweetAlertDialog progress = new SweetAlertDialog(VideosActivity.this , SweetAlertDialog.PROGRESS_TYPE);
                            progress.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
                            progress.setTitleText( getString(R.string.lblAMoment) );
                            progress.setCancelable(false);
                            progress.show();

                            // analytics
                            Bundle bundle = new Bundle();
                            bundle.putLong("success", 1);
                            if( mFirebaseAnalytics != null )
                                mFirebaseAnalytics.logEvent("click_see_ad", bundle);

                            // check remote config
                            mFirebaseRemoteConfig.fetchAndActivate()
                                    .addOnCompleteListener(VideosActivity.this, task -> {
                                        // Sets MainActivity.firstCustomad to whether video_promo's
                                        // "video" value is "first" (any case). Bad JSON or a
                                        // missing key throws, and the flag keeps its previous
                                        // value.
                                        String res = mFirebaseRemoteConfig.getString("video_promo");
                                        JSONObject json = null;
                                        try {
                                            json = new JSONObject(res);
                                            if( json.getString("video").equalsIgnoreCase("first")){
                                                MainActivity.firstCustomad = true;
                                            }else{
                                                MainActivity.firstCustomad = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    });

                            // wait for a moment
                            new Handler().postDelayed(() -> {
                                // Fires 4000 ms after the tap whether or not the remote-config
                                // fetch has completed, and closes the local "a moment" spinner.
                                progress.dismiss();

                                // isRewarded is reset before showing, and only the reward listener
                                // sets it to true. adCallback then chooses between playing and
                                // reprobing. With no rewarded ad loaded, AdActivity is opened with
                                // request code 5000, and a result of 400 carrying "link" plays the
                                // video.
                                if( mRewardedVideoAd != null ) {
                                    isRewarded = false;
                                    mRewardedVideoAd.show(VideosActivity.this, rewardItem -> {
                                        isRewarded = true;
                                    });
                                } else {
                                    Intent intent = new Intent(VideosActivity.this, com.velsarex.player.AdActivity.class);
                                    intent.putExtra("link", url);
                                    startActivityForResult(intent, 5000);
                                }
                            }, 4000);
                        });

                        dialogUnlock.setPositiveButton(getString(R.string.lblTestPremiumEmoji), view -> {

                            builderDialog = null;
                            dialogUnlock.dismiss();
                            dialogUnlock = null;

                            // send to premium activity to purchase
                            Intent intent = new Intent(VideosActivity.this, com.velsarex.player.PremiumActivity.class);
                            intent.putExtra("screen", "video_screen");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);


                            Bundle bundle = new Bundle();
                            bundle.putLong("success", 1);
                            if( mFirebaseAnalytics != null )
                                mFirebaseAnalytics.logEvent("click_option_premium", bundle);
                        });

                        dialogUnlock.show();
                        // A sound plays when the unlock dialog appears.
                        Constant.playSound(VideosActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // On failure the spinner is closed only in the foreground. Otherwise onResume
                // closes it, and showErrorAlert drops the message while the screen is inactive.
                if( progress != null ) {
                    if (isActive) { progress.dismiss(); progress = null; }
                }

                showErrorAlert();
            }
        }
    }

    /**
     * Schedules a check for 6000 ms later. If enterInTime is still false and a spinner exists, the
     * check closes the spinner and shows the error on the UI thread. The task cancels itself and
     * clears mTimerSix on its first run, so the 6000 ms period never produces a second check.
     */
    public void startSixTimer( ) {
        mTimerSix = new Timer( );
        canceledByTimeOut = false;
        TimerTask mTaskSix = new TimerTask(){
            public void run() {
                canceledByTimeOut = true;
                if( !enterInTime    ){
                    if( progress != null ) {
                        runOnUiThread(() -> {
                            progress.dismiss(); progress = null;
                            showErrorAlert();
                        });
                    }
                }
                if(mTimerSix!=null){
                    mTimerSix.purge(); mTimerSix=null; cancel();
                }
            }
        };
        mTimerSix.schedule(mTaskSix, 6000, 6000);
    }

    private SweetAlertDialog oneMoment;
    /**
     * A list share builds a long dynamic link from url_list with Android and iOS parameters and an
     * appended "ofl" fallback, then shortens it asynchronously. An app share sends fixed
     * recommendation text right away.
     */
    private void createShareIntent( boolean flag_list ) {

        {
            oneMoment = new SweetAlertDialog(this , SweetAlertDialog.PROGRESS_TYPE);
            oneMoment.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
            oneMoment.setTitleText( getString(R.string.lblAMoment) );
            oneMoment.setCancelable(false);
            oneMoment.show();
        }

        String sharingLink = "";

        if( flag_list ){

            sharingLink = url_list;
            String link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(sharingLink))
                    .setDynamicLinkDomain(getString(R.string.firebase_app_code))
                    .setAndroidParameters( new DynamicLink.AndroidParameters.Builder().build() )
                    .setIosParameters( new DynamicLink.IosParameters.Builder("com.velsarex.player").build() )
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder("com.velsarex.player")
                                    .setAppStoreId("YOUR_APP_STORE_ID").build())
                    .buildDynamicLink().getUri().toString()+"&ofl=https://YOUR_DYNAMIC_LINK_DOMAIN.app.goo.gl";

            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(Uri.parse( link ))
                    .setDynamicLinkDomain("YOUR_DYNAMIC_LINK_DOMAIN.app.goo.gl").buildShortDynamicLink()
                    .addOnCompleteListener(this, task -> {
                        // If shortening fails, no share sheet opens and the spinner is closed.
                        if (task.isSuccessful()) {
                            // The share text is lblShareVideo formatted with the static list_name
                            // and the short link.
                            String dynamicLink = task.getResult().getShortLink().toString();
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(Locale.getDefault(), getString(R.string.lblShareVideo), list_name, dynamicLink));
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.lblsharein)));
                        } else {
                            oneMoment.dismiss();
                        }
                    });
        }else{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.lblRecomendThisApp)+"https://player-site.example/descargar");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.lblsharein)));
        }

        // analytics
        Bundle bundle = new Bundle();
        // sharingLink stays empty for app shares. mFirebaseAnalytics is already set by
        // refreshVideos or onResume before any menu or share click can reach this point.
        bundle.putString("list_url_shared", sharingLink);
        bundle.putString("shared_type", (flag_list) ? "list":"app");
        mFirebaseAnalytics.logEvent("share", bundle);
    }

    /**
     * Opens the email composer only when some app can handle the mailto intent. Otherwise the tap
     * does nothing.
     */
    private void createSuggestionIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-vendor.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestion_subject));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, the web store page is
     * opened instead.
     */
    private void createRateIntent() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Help Activity
     */
    public void openHelp() {
        startActivity( new Intent(this, HelpActivity.class ));
    }

    public void openNotificaciones() {
        startActivity( new Intent(this, NotificationActivity.class ));
    }

    public void navigateURL(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * Premium Activity
     */
    public void premiumGained( boolean params ) {
        // Only a true value grants premium and logs the banner subscription event.
        if( params ) {
            updatePremiumGaranteed();

            // firebase analytics
            Bundle bundle = new Bundle();
            bundle.putLong("success", 1);
            if( mFirebaseAnalytics != null )
                mFirebaseAnalytics.logEvent("premium_suscribed_yellow_banner", bundle);
        }
    }

    /**
     * Persists the premium start time and flag in "localPreferences" and sets the static isPremium
     * flag. Recreate flags and banner removal apply only when MainActivity.activity exists. A link
     * that is still pending is then played at once.
     */
    public void updatePremiumGaranteed() {
        long currentDate = Calendar.getInstance().getTimeInMillis();

        SharedPreferences pref = this.getSharedPreferences("localPreferences", MODE_PRIVATE);
        pref.edit().putLong("start_premium_date", currentDate).apply();
        pref.edit().putBoolean("is_premium", true).apply();
        MainActivity.isPremium = true;

        if( MainActivity.activity != null ) {
            MainActivity.needRecreate = true;
            CategoriesActivity.needRecreate = true;
            MainActivity.activity.removeBanner();
            removeBanner();
        }

        // check if have pending item and played
        if( link != null ) {
            startVideo( link );
        }
    }

    /**
     * Static, so other screens can check it. A PREMIUM result here clears it.
     */
    public static boolean needRecreate = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A PREMIUM result, for example from BasePlayer, only hides this screen's banner. Result
        // 400 with a "link" extra, as AdActivity may return, plays that URL, provided the static
        // link is already non-null.
        if( resultCode == Constant.PREMIUM ){
            needRecreate = false;
            removeBanner();
        } else {
            if (resultCode == 400) {
                if (data != null) {
                    try {
                        String _link = data.getStringExtra("link");
                        startVideo( _link );
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean isTimerMinuteRunning;
    public static boolean isTimerHourRunning;

    /**
     * Premium users see a message in the disabled style with the share-signal label. Non-premium
     * users see the Chromecast feature message.
     */
    private void callChromecast() {
        NoPremiumMessageDialog dialMsgAlert = new NoPremiumMessageDialog(VideosActivity.this, true);
        if( MainActivity.isPremium ) {
            dialMsgAlert.setMessage( getString(R.string.lblVideoNotAvailableFunction) );
            dialMsgAlert.setDisabledStyle( getString(R.string.lblShareSignal) );
        }else
            dialMsgAlert.setMessage( getString(R.string.lblVideoChromecastFunction) );
        dialMsgAlert.setVertical();
        dialMsgAlert.show();
    }

    /**
     * Same premium navigation as the unlock dialog's positive button, but the "success" analytics
     * value is logged as the string "1".
     */
    public void goToPremiumFromDialog() {
        Intent intent = new Intent(VideosActivity.this, PremiumActivity.class);
        intent.putExtra("screen","video_screen");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
        Bundle bundle = new Bundle();
        bundle.putString("success", "1");
        if( mFirebaseAnalytics != null )
            mFirebaseAnalytics.logEvent("click_popup_player_nonpremium", bundle);
    }

    AlertDialog.Builder builderDialog;

    /**
     * The first back press closes an open unlock dialog. A later press sets the premium-aware
     * result code and finishes without a transition animation.
     */
    @Override
    public void onBackPressed() {

        if( dialogUnlock != null && dialogUnlock.isShowing() ){
            dialogUnlock.dismiss();
            dialogUnlock = null;
        }
        else {
            // Return to MainActivity
            if( MainActivity.isPremium ){
                setResult(Constant.PREMIUM);
            }else{
                setResult(0);
            }
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * While the unlock dialog is showing, finish() only dismisses it and the activity stays open.
     * Every finish path therefore closes the dialog first.
     */
    @Override
    public void finish(){
        if( dialogUnlock != null && dialogUnlock.isShowing() ){
            dialogUnlock.dismiss();
            dialogUnlock = null;
        } else {
            super.finish();
        }
    }

    FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
}
