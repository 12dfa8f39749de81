/*
 * Runs the app's main screen: a four-page ViewPager (stored playlists, local videos, direct play,
 * premium) driven by a row of section tabs, plus an AdMob adaptive banner, an interstitial, a
 * promo card configured from static fields, and a fading panel for adding a playlist by URL or
 * code. onCreate wires Firebase Analytics and Remote Config, the pager and fragments, the promo
 * card, the local DB, consent-gated Monedata, the ads and the deferred Facebook app link. Each
 * onResume re-reads dynamic links and fetches Settings, which either blocks the screen with an
 * update dialog or starts a billing purchase check. Much state sits in public static fields (the
 * current instance, the premium flag, banner texts, fragments, the pager), so fragments and other
 * screens read and write it directly, and the static PagerAdapter hands out those static
 * fragments. Stored playlists are refreshed from their online JSON in checkForListUpdates, which
 * UpdatePlayListTask runs on a worker thread.
 */
package com.velsarex.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.Purchase;
import com.example.item.ItemLatest;
import com.example.util.BillingUtil;
import com.example.util.Constant;
import com.example.util.JsonUtils;
import com.example.util.tickydb.MyDB;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.velsarex.player.dialogs.NoPremiumMessageDialog;
import com.velsarex.player.fragments.DirectPlayFragment;
import com.velsarex.player.fragments.LatestFragment;
import com.velsarex.player.fragments.LocalVideoFragment;
import com.velsarex.player.fragments.PremiumFragment;

import io.monedata.Monedata;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Methods called here but not declared in this class, such as addPlaylistWithUrl and hideProgress,
 * are inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set to the newest instance in onCreate; lambdas and calldata reach the activity through it,
     * so it follows whichever MainActivity was created last.
     */
    public static MainActivity activity;
    /**
     * Promo card and list-button settings. initCusctomAd reads status_banner, url_avatar,
     * title_banner, desc_banner, text_button, status_button and color_banner, and the promo card
     * click reads function_banner_promo and url_button. With status_banner still at "disabled" the
     * card stays hidden and needShowAd stays false.
     */
    public static String url_list, url_avatar = "", title_banner = "", desc_banner = "", text_button = "", status_button = "", url_button = "", status_banner = "disabled",
            banner_click_function = "", function_banner_promo = "", status_banner_ad = "disabled", banner_url_ad = "", banner_link = "", color_banner = "";
    /**
     * Set by checkRemote from the button_list config: "share_list" turns share on and reproduce
     * off, "reproduce" does the reverse, and any other function or a disabled status leaves both
     * as they were.
     */
    public static boolean showShare = false, showReproduce = false;
    /**
     * Premium text colors; checkRemote overwrites them from the unlock_video and premium_screen
     * configs, and the price and terms values keep these defaults when that parsing fails.
     */
    public static String colorPremium = "", colorPremiumPrice = "#A8A8A8", colorPremiumTerms = "#959595";

    /**
     * Set by checkForPremium once a purchase query has been started, not when its result arrives.
     */
    static boolean premiumChecked = false;
    public static boolean EULAEnable = true;

    public static boolean needRecreate = false;
    /**
     * Shared premium flag; onCreate, callChromecast, checkBannerVisibility and calldata branch on
     * it to drop ads or change what a button does.
     */
    public static boolean isPremium = false;
    /**
     * True while the promo card is enabled; page-0 scrolling shows make_list only when it is set.
     */
    public static boolean needShowAd = false;
    public static int show_every_seconds = 0;
    public static int delayed_time = 0;
    public static int duration_on_display = 0;
    public static boolean activo = false;
    /**
     * Set when the help card is closed with close_help.
     */
    public static boolean onHelpClose;
    /**
     * Playlist items shown on page 0. calldata looks an item up by the cursor row index counted in
     * checkForListUpdates, so both are expected in the same order; page-0 scrolling reads its
     * size, so it must be non-null before the first scroll event.
     */
    public static List<ItemLatest> arrayOfLatestVideo;
    /**
     * Fragments are static so the static PagerAdapter can return them; initFragments creates a
     * fresh set on every onCreate.
     */
    public static LatestFragment latestFragment;
    private static LocalVideoFragment videosFragment;
    private static DirectPlayFragment playFragment;
    public static PremiumFragment premiumFragment;

    /**
     * Target URI of a deferred Facebook app link. While it is non-null, the start-up premium
     * screen is skipped; it is set back to null after the list has been loaded so it is not loaded
     * twice.
     */
    public static String facebookDeeplinkURL;
    public static boolean firstCustomad = false;

    public static FirebaseAnalytics mFirebaseAnalytics;

    //Billing
    public static Purchase actualSkuPurchase;
    /**
     * Compared in the delayed start-up check: a premium user whose value equals the twelve-month
     * product id is not sent to the premium screen.
     */
    public static String oldSku;
    /**
     * When true, premiumGained logs the subscription under the custom-ad event name instead of the
     * home one.
     */
    public static boolean fromAd = false;
    public static boolean onAdsEnabled = true;
    /// END BILLING
    public Timer mTimerHour, mTimerMinute;
    /**
     * Set when starthourTimer or start6Timer starts and cleared by the task once its stored
     * timestamp has expired.
     */
    public static boolean isTimerHourRunning = false, isTimerMinuteRunning = false;
    public static final int NOTIFICATION_ID = 888;
    public MyDB myDB;

    /**
     * Holds the update dialog built in onResume, so a later Settings fetch does not open a second
     * one while the first is showing.
     */
    SweetAlertDialog pDialog;
    public SweetAlertDialog progress;
    public static ViewPager viewPager;
    public static String color_button = "";
    /**
     * Set by the interstitial load callback; calldata shows mInterstitialAd only when it is true
     * and otherwise asks LatestFragment to load one.
     */
    public boolean interstitialAdIsLoaded = false;
    public InterstitialAd mInterstitialAd = null;
    /**
     * Reset on every checkDynamics call and set to true when a non-empty Firebase dynamic link is
     * found.
     */
    private boolean wasDynamic;

    /**
     * Starts UpdatePlayListTask, which shows a progress dialog, updates every stored list on a
     * worker thread and then refreshes the playlist page.
     */
    public void onShowUpdateListDialog() {
        new UpdatePlayListTask().execute();
    }

    /**
     * Order matters here: the layout must be set before any findViewById, Analytics is created
     * before the promo click can log, initFragments must create the static fragments and viewPager
     * before goto_premium or selectPremiumMenu use them, and mFirebaseRemoteConfig is assigned
     * before checkRemote reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Inicializa la actividad
        activity = this;
        //Configura la ui del sistema de android para verla fullscreen
        View decorView = getWindow().getDecorView();
        // Hides the status bar; onResume applies the same flag again each time the screen comes
        // back.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_main_with_drawer);
        //Inicializa Firebase
        initializeFireBase();
        //Inicializa la UI principal
        InitializeUI();
        //Inicializa los Fragments
        initFragments();
        //Inicializa el banner
        initCusctomAd();
        //Inicializa el Objeto que maneja local DB
        myDB = new MyDB(this);
        //Inicializa la configuracion remota de Firebase
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        //Configura el tiempo en el cual se puede bajar la figuracion remota cada hora
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // A fetch within 3600 seconds of the last successful one returns cached values, and the
        // XML defaults apply until any fetch succeeds.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        checkRemote();
        //Si habia elegido antes consentimiento para Monedata pues lo inicializa
        SharedPreferences preferences = this.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        // Monedata starts only when a consent answer has already been stored; the stored answer is
        // applied in the init callback, so with no answer yet nothing is initialised here.
        if (preferences.contains("consentGranted")) {
            boolean consentGranted = preferences.getBoolean("consentGranted", true);
            Monedata.initialize(this, getString(R.string.monedata_key), true,
                    (e) -> {
                        Monedata.Consent.set(this, consentGranted);
                        return null;
                    });
        }

        AdsShared.initializeAds(this);

        //Carga el intersiaial del Admob
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loaded once per onCreate; a failed load only clears the flag, and no retry is made in
        // this class.
        InterstitialAd.load(this, getString(R.string.admob_intertestial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                interstitialAdIsLoaded = true;
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAdIsLoaded = false;
            }
        });

        //Evento de click al Custom ad de la home
        findViewById(R.id.download_app).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            //Log a Firebase
            bundle.putLong("success", 1);
            // The "success" value is logged as a long 1 here, while goToPremiumFromDialog logs it
            // as the string "1".
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("click_ad_list_custom", bundle);
            }
            //Si la action es premium pues lleva a premium
            if (function_banner_promo != null && function_banner_promo.equalsIgnoreCase("premium")) {
                viewPager.setCurrentItem(3);
                selectPremiumMenu();
            } else {
                //Si no es premium abre la URL
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_button)));
            }
        });

        //Si es premium pues quita los banners
        if (isPremium)
            removeBanner();

        // Fills the avatar and name only when a user is signed in; otherwise the views keep their
        // layout defaults.
        setUser();

        // An intent with the goto_premium extra opens on the premium page instead of page 0.
        if (getIntent().hasExtra("goto_premium")) {
            viewPager.setCurrentItem(3);
            selectPremiumMenu();
        }

        // The add-list shade and panel are looked up here, after initFragments; the
        // add_list_button listener set there uses them only when tapped, so the order works.
        vAddEventShade = findViewById(R.id.vAddEventShade);
        llAddEventPanel = (LinearLayout) findViewById(R.id.llAddEventPanel);
        vAddEventShade.setOnClickListener(v -> {
            hideAddNewList();
        });
        // Both the add button and Enter in the URL field go through addListCode, which submits the
        // text and closes the panel.
        findViewById(R.id.agregar_btn).setOnClickListener(v -> {
            addListCode();
        });
        ((EditText) findViewById(R.id.url_playlist)).setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        addListCode();
                        return true;
                }
            }
            return false;
        });
        final View activityRootView = findViewById(R.id.drawer_layout);
        ViewTreeObserver observer = activityRootView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
            Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
        };
        observer.addOnGlobalLayoutListener(listener);

        //Si no es premium pues inicializa el objeto Adview para que se muestre el anuncio como un banner
        if (!isPremium) {
            // The AdView is built in code and added to its container before loadBanner sizes and
            // loads it. Users who are premium at this point get no AdView, so mAdView stays null,
            // which onPause, onResume and onDestroy check for.
            FrameLayout adContainerView = findViewById(R.id.adViewContainer);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_publisher_id));
            adContainerView.addView(mAdView);
            loadBanner();
        }
        //Al venir del splash abre la pantalla premium tras un breve retraso
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs 300 ms after onCreate on the main thread. Coming from the splash, a non-premium
            // user sees the premium screen unless a Facebook deferred link is already stored; a
            // premium user sees it only when oldSku is not the twelve-month product. A deferred
            // link that arrives after this moment does not stop the screen.
            if (getIntent().hasExtra("fromSplash")) {
                if (!isPremium) {
                    if (facebookDeeplinkURL == null) {
                        Intent intentInsta = new Intent(MainActivity.this, PremiumActivity.class);
                        intentInsta.putExtra("screen", "mainactiviry_start");
                        startActivity(intentInsta);
                    }
                } else {
                    if (facebookDeeplinkURL == null) {
                        if (!oldSku.equals("ticky_premium_12_months")) {
                            Intent intentInsta = new Intent(MainActivity.this, PremiumActivity.class);
                            intentInsta.putExtra("screen", "mainactiviry_start");
                            startActivity(intentInsta);
                        }
                    }
                }
            }
        }, 300);

        //Obtiene el deep link diferido de Facebook y carga la lista si corresponde
        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> {
            try {
                if (appLinkData != null) {
                    if (appLinkData.getTargetUri() != null) {
                        facebookDeeplinkURL = appLinkData.getTargetUri().toString();
                    }
                }
                // Only links starting with the ticky: scheme are loaded, one second later through
                // the main looper, and the field is then cleared. A link with another scheme stays
                // stored, which keeps the start-up premium screen from opening if it arrives
                // within 300 ms.
                if (facebookDeeplinkURL != null) {
                    if (facebookDeeplinkURL.startsWith("ticky:")) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            loadList(facebookDeeplinkURL);
                            facebookDeeplinkURL = null;
                        }, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Deep links pass true to addPlaylistWithUrl, while text typed into the add panel passes false
     * through addListCode.
     */
    void loadList(String deepLinkUrl) {
        addPlaylistWithUrl(deepLinkUrl, true);
    }

    /**
     * Null for users who were premium when onCreate ran; every use below checks for that.
     */
    private AdView mAdView;

    /**
     * Needs mAdView to exist; the ad size has to be set before loadAd is called.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the size for the ad view to render. This will determine if it is an
        // anchored adaptive banner or an in-line adaptive banner.
        AdSize adSize = getAdSize();
        // Set an explicit size of the ad view.
        mAdView.setAdSize(adSize);
        // Start loading the ad into the ad view.
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp, e.g. 1080 px at density 2.625 gives 411.4,
     * truncated to 411 dp, and asks for an anchored adaptive banner of that width for the current
     * orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    /**
     * Called with the result of a purchase check. When paying, it updates the banner and premium
     * page and logs the subscription under an event picked by whether the screen came from a
     * notification or an ad; when not paying and showMessage is set, it shows a toast that no
     * subscription is active. The final banner check reads the static isPremium flag, not
     * isPaying.
     */
    public void premiumGained(boolean isPaying, boolean showMessage) {
        //Si es premium

        if (isPaying) {
            // Exceptions from the view updates or logging are printed and swallowed so the banner
            // check after this block still runs.
            try {
                //Actualiza la visibilidad del banner
                checkBannerVisibility();
                //Refresca Items de premium
                if (premiumFragment != null) {
                    premiumFragment.updatePremiumGaranteed();
                }
                Bundle bundle = new Bundle();
                bundle.putLong("success", 1);

                if (mFirebaseAnalytics != null) {

                    // The fromNotification extra or the static fromAd flag makes this count as a
                    // subscription from the custom ad; otherwise it counts as one from the home
                    // screen.
                    if (getIntent().hasExtra("fromNotification") || MainActivity.fromAd) {
                        mFirebaseAnalytics.logEvent("premium_suscribed_custom_ad", bundle);
                    } else {
                        mFirebaseAnalytics.logEvent("premium_suscribed_home", bundle);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (showMessage)
            if (!isPaying)
                Toast.makeText(this, getString(R.string.lblNoSuscripctionIsActive), Toast.LENGTH_LONG).show();

        checkBannerVisibility();
    }

    /**
     * Must run before any analytics event is logged; createShareIntent calls logEvent without a
     * null check.
     */
    public void initializeFireBase() {
        //Inicializa Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * Wires the top bar: the options popup, the cast button and the user button; the horizontal
     * tab strip has both scrollbars hidden.
     */
    private void InitializeUI() {
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scroll_menu_top);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);


        findViewById(R.id.options).setOnClickListener(v -> {
            // The popup is anchored to anchor_menu rather than to the tapped options view.
            PopupMenu popupM = new PopupMenu(activity, findViewById(R.id.anchor_menu));
            popupM.getMenuInflater().inflate(R.menu.options_menu, popupM.getMenu());
            popupM.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_share) {
                    createShareIntent();
                    return true;
                }
                if (itemId == R.id.menu_suggestions) {
                    createSuggestionIntent();
                    return true;
                }
                if (itemId == R.id.menu_rateapp) {
                    createRateIntent();
                    return true;
                }
                if (itemId == R.id.menu_help) {
                    openHelp();
                    return true;
                }
                // The privacy page follows the device language: German and English each get their
                // own page, and every other language gets the Spanish one.
                if (itemId == R.id.menu_privacy) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
                        navigateURL("https://www.app-vendor.example/apps/player/privacy/GE/");
                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                        navigateURL("https://www.app-vendor.example/apps/player/privacy/EN/");
                    } else {
                        navigateURL("https://www.app-vendor.example/apps/player/privacy/ES/");
                    }
                    return true;
                }
                if (itemId == R.id.menu_notificaciones) {
                    openNotificaciones();
                    return true;
                }
                return false;
            });
            popupM.show();//displays the popup menu
        });
        findViewById(R.id.cromecast).setOnClickListener(v -> {
            callChromecast();
        });

        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on the back stack and removes
        // the screens above it instead of stacking a new copy.
        findViewById(R.id.user_data).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (getSupportFragmentManager().getBackStackEntryCount() == 0)) {
            if (isMenuAddList) {
                hideAddNewList();
            } else moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // activo records whether the resume work has run; when it is false only the super call
        // happens, and otherwise the banner is paused before the flag is cleared.
        if (!activo) {
            super.onPause();
            return;
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        activo = false;
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: the resume work runs only when activo is false, i.e. after a pause or
        // stop.
        if (activo) return;
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
        activo = true;

        // Dynamic and Facebook links are checked on every resume, not only on first start.
        checkDynamics();

        // A missing app_available is treated as 0 and a missing version as "0.0". A value of 0
        // forces the update dialog. Versions are compared part by part as numbers, e.g. local "2.5"
        // against remote "2.6" or "2.10" forces the update.
        Settings.INSTANCE.fetch(() -> {
            Integer appAvailable = Settings.INSTANCE.getApp_available();
            String appVersion = Settings.INSTANCE.getApp_version();

            int availableNow = appAvailable != null ? appAvailable : 0;
            String latestVersionNow = appVersion != null ? appVersion : "0.0";

            String localVersion = getString(R.string.app_version);

            if (availableNow == 0 || Constant.compareVersions(localVersion, latestVersionNow) < 0) {
                // Opens the store page for this package through the market: scheme when the user
                // confirms.
                final String marketUrl = "market://details?id=" + getPackageName();
                // The settings callback may not run on the main thread, so the dialog is built on
                // the UI thread. It is shown only while no earlier one is showing, and not on a
                // closed screen.
                runOnUiThread(() -> {
                    if ((pDialog == null || !pDialog.isShowing()) && !isFinishing() && !isDestroyed()) {
                        SweetAlertDialog updateDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(getString(R.string.lblUpdateMessage));
                        pDialog = updateDialog;
                        updateDialog.setCancelable(false);
                        updateDialog.setConfirmText(getString(R.string.lblUpdate));
                        updateDialog.setConfirmClickListener(sDialog -> {
                            sDialog.dismissWithAnimation();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                        });
                        updateDialog.show();


                        // The positive button is looked up only after show(); when it is null, the
                        // styling is skipped and the dialog keeps its default look.
                        Button btn = updateDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                        if (btn != null) {
                            btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));
                            View v = (View) btn.getParent();
                            if (v != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                                // The height is in raw pixels, so the row is 160 px on any screen
                                // density.
                                layoutParams.height = 160;
                                v.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });

            } else {
                // The purchase check runs only when the app is available and not older than the
                // remote version.
                checkForPremium();
            }
            return null;
        });


        // needRecreate makes the next full resume rebuild the promo card once from the current
        // static banner fields.
        if (needRecreate) {
            needRecreate = false;
            initCusctomAd();
        }

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        hideProgress();
    }

    /**
     * Loads a stored Facebook link five seconds later and then clears it; a null or empty value
     * does nothing. new Handler() binds to the calling thread's looper, which is the main thread
     * when called from onResume.
     */
    private void checkFacebookDeeplink() {
        if (facebookDeeplinkURL != null) {
            if (facebookDeeplinkURL.length() > 0) {
                new Handler().postDelayed(() -> {
                    loadList(facebookDeeplinkURL);
                    facebookDeeplinkURL = null;
                }, 5000);
            }
        }
    }

    /**
     * Reads a Firebase Dynamic Link from the current intent. A non-empty link sets wasDynamic,
     * opens IntroActivity first while isFirstRunNew is still true (true when the key is unset),
     * and then loads the link as a playlist. Failures are only logged.
     */
    private void checkDynamics() {
        checkFacebookDeeplink();

        SharedPreferences currentStatus = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        wasDynamic = false;

        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, data -> {
                    // Get deep link from result (may be null if no link is found)
                    Uri deepLink = null;

                    if (data != null) {
                        deepLink = data.getLink();
                    }
                    if (deepLink != null) {
                        if (deepLink.toString().length() > 0) {
                            wasDynamic = true;

                            if (currentStatus.getBoolean("isFirstRunNew", true)) {
                                Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
                            }
                            loadList(deepLink.toString());
                        }
                    }
                })
                .addOnFailureListener(this, e -> Log.w("ErrorDynamic", "getDynamicLink:onFailure", e));
    }

    /**
     * Starts a purchase query through BillingUtil; its result comes back later, so premiumChecked
     * means only that a check was started.
     */
    private void checkForPremium() {
        BillingUtil.shared.getPurchases(this, true, false);
        premiumChecked = true;
    }

    /**
     * Chooses between hiding and showing the banner from the static isPremium flag.
     */
    public void checkBannerVisibility() {
        if (isPremium)
            removeBanner();
        else reShowBanner();
    }

    /**
     * Clears activo so the next onResume runs its full work even if onPause had returned early.
     */
    public void onStop() {
        super.onStop();
        activo = false;

    }

    @Override
    protected void onDestroy() {

        // Releases the banner's resources; mAdView is null for users who were premium when the
        // screen was created.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    // The local videos tab asks for storage through this activity, so its answer is passed on.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        videosFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates the four fragments, attaches the adapter, starts on page 0 and keeps up to two pages
     * on each side of the current one attached. The tab buttons below move the pager and set the
     * tab highlight themselves.
     */
    public void initFragments() {
        latestFragment = new LatestFragment();
        videosFragment = new LocalVideoFragment();
        playFragment = new DirectPlayFragment();
        premiumFragment = new PremiumFragment();
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            // Tab state is updated from onPageScrolled, which fires many times during a swipe, and
            // the switch reads getCurrentItem instead of position. Page 0 shows the count only
            // when there are items and the promo card only when needShowAd is set; pages 1 to 3
            // hide both.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        if (arrayOfLatestVideo.size() > 0)
                            findViewById(R.id.container_total).setVisibility(View.VISIBLE);
                        if (needShowAd)
                            findViewById(R.id.make_list).setVisibility(View.VISIBLE);
                        selectPlaylistMenu();
                        break;
                    case 1:
                        videosFragment.onEnterScreen();
                        findViewById(R.id.make_list).setVisibility(View.GONE);
                        findViewById(R.id.container_total).setVisibility(View.GONE);
                        selectVideoMenu();
                        break;
                    case 2:
                        findViewById(R.id.make_list).setVisibility(View.GONE);
                        findViewById(R.id.container_total).setVisibility(View.GONE);
                        break;
                    case 3:
                        // Page 3 asks premiumFragment to re-check its state each time the callback
                        // fires on that page.
                        premiumFragment.checkState();
                        findViewById(R.id.make_list).setVisibility(View.GONE);
                        findViewById(R.id.container_total).setVisibility(View.GONE);
                        selectPremiumMenu();
                        break;
                }
            }

            public void onPageSelected(int position) {
            }
        });

        // The refresh button updates every stored list through UpdatePlayListTask.
        findViewById(R.id.refresh_list).setOnClickListener(v -> {
            onShowUpdateListDialog();
        });

        findViewById(R.id.make_list).setOnClickListener(v -> {
        });

        // Closing the help card hides it for now and sets onHelpClose; page-0 scrolling can show
        // it again while needShowAd is true.
        findViewById(R.id.close_help).setOnClickListener(v -> {
            findViewById(R.id.make_list).setVisibility(View.GONE);
            onHelpClose = true;
        });

        // showAddNewList may refuse to open the panel, depending on the add_new_lists setting.
        findViewById(R.id.add_list_button).setOnClickListener(v -> showAddNewList());

        findViewById(R.id.section_list).setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
            selectPlaylistMenu();
        });

        findViewById(R.id.section_videos).setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
            videosFragment.onEnterScreen();
            selectVideoMenu();
        });

        findViewById(R.id.section_play).setOnClickListener(v -> {
            viewPager.setCurrentItem(2);
            selectPlayMenu();
        });

        // The premium tab opens PremiumActivity instead of moving the pager to page 3.
        findViewById(R.id.section_premium).setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
            intent.putExtra("screen", "mainactivity_section_premium");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
        });
    }

    /**
     * Each select method first resets all four tabs to the unselected look, then gives one tab the
     * selected background and a white icon and label.
     */
    private void selectPlaylistMenu() {
        resetSelected();
        findViewById(R.id.section_list).setBackgroundResource(R.drawable.section_item_selected);
        // change icon color
        ((ImageView) findViewById(R.id.section_list_image)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((TextView) findViewById(R.id.section_list_text)).setTextColor(Color.parseColor("#ffffff"));
    }

    private void selectVideoMenu() {
        resetSelected();
        findViewById(R.id.section_videos).setBackgroundResource(R.drawable.section_item_selected);
        // change icon color
        ((ImageView) findViewById(R.id.section_videos_image)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((TextView) findViewById(R.id.section_videos_text)).setTextColor(Color.parseColor("#ffffff"));
    }

    private void selectPlayMenu() {
        resetSelected();
        findViewById(R.id.section_play).setBackgroundResource(R.drawable.section_item_selected);
        // change icon color
        ((ImageView) findViewById(R.id.section_play_image)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((TextView) findViewById(R.id.section_play_text)).setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Also hides the promo card and the count, matching what page 3 does while scrolling.
     */
    private void selectPremiumMenu() {
        resetSelected();
        findViewById(R.id.section_premium).setBackgroundResource(R.drawable.section_item_selected);
        // change icon color
        ((ImageView) findViewById(R.id.section_premium_image)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((TextView) findViewById(R.id.section_premium_text)).setTextColor(Color.parseColor("#ffffff"));
        findViewById(R.id.make_list).setVisibility(View.GONE);
        findViewById(R.id.container_total).setVisibility(View.GONE);
    }

    /**
     * Unselected tabs get the plain background and red tints on icon and label.
     */
    private void resetSelected() {
        findViewById(R.id.section_list).setBackgroundResource(R.drawable.section_item);
        // change icon color
        ((ImageView) findViewById(R.id.section_list_image)).setColorFilter(Color.argb(255, 254, 86, 80));
        ((TextView) findViewById(R.id.section_list_text)).setTextColor(Color.parseColor("#fe5250"));
        findViewById(R.id.section_videos).setBackgroundResource(R.drawable.section_item);
        // change icon color
        ((ImageView) findViewById(R.id.section_videos_image)).setColorFilter(Color.argb(255, 254, 86, 80));
        ((TextView) findViewById(R.id.section_videos_text)).setTextColor(Color.parseColor("#fe5250"));
        findViewById(R.id.section_play).setBackgroundResource(R.drawable.section_item);
        // change icon color
        ((ImageView) findViewById(R.id.section_play_image)).setColorFilter(Color.argb(255, 254, 86, 80));
        ((TextView) findViewById(R.id.section_play_text)).setTextColor(Color.parseColor("#fe5250"));
        findViewById(R.id.section_premium).setBackgroundResource(R.drawable.section_item);
        // change icon color
        ((ImageView) findViewById(R.id.section_premium_image)).setColorFilter(Color.argb(255, 254, 86, 80));
        ((TextView) findViewById(R.id.section_premium_text)).setTextColor(Color.parseColor("#fe5250"));
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Starts a Timer that checks hourly, first after one hour, whether the timer24 timestamp in
     * localPreferences is more than 12 hours old (86,400,000 / 2 = 43,200,000 ms). If so, it
     * removes the key, clears the running flag, and cancels both timer and task. With no timer24
     * key it keeps ticking. The task runs on the Timer's own thread.
     */
    public void starthourTimer() {
        mTimerHour = new Timer();
        isTimerHourRunning = true;
        TimerTask mTimerTaskHour = new TimerTask() {
            public void run() {
                SharedPreferences preferences = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
                if (preferences.contains("timer24")) {
                    Long timeSince = preferences.getLong("timer24", 0);
                    Long actualTime = Calendar.getInstance().getTimeInMillis();
                    if (actualTime - timeSince > 86400000 / 2) {
                        isTimerHourRunning = false;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("timer24");
                        editor.apply();
                        if (mTimerHour != null) {
                            mTimerHour.cancel();
                            mTimerHour = null;
                            cancel();  //Cancela esta tarea
                        }
                    }
                }
            }
        };
        mTimerHour.schedule(mTimerTaskHour, 60 * 60 * 1000, 60 * 60 * 1000);
    }

    /**
     * Same pattern once a minute, first after one minute, for the timerminute key, which expires
     * after more than 10 minutes (600,000 ms).
     */
    public void start6Timer() {
        mTimerMinute = new Timer();
        isTimerMinuteRunning = true;
        TimerTask mTimerTaskMinute = new TimerTask() {
            public void run() {
                SharedPreferences preferences = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
                if (preferences.contains("timerminute")) {
                    Long timeSince = preferences.getLong("timerminute", 0);
                    Long actualTime = Calendar.getInstance().getTimeInMillis();
                    if (actualTime - timeSince > 10 * 60 * 1000) {
                        isTimerMinuteRunning = false;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("timerminute");
                        editor.apply();
                        if (mTimerMinute != null) {
                            mTimerMinute.cancel();
                            mTimerMinute = null;
                            cancel();  //Cancela esta tarea
                        }
                    }
                }
            }
        };
        mTimerMinute.schedule(mTimerTaskMinute, 60 * 1000, 60 * 1000);
    }

    /**
     * Opens a chooser with the recommendation text and download link, then logs a share event with
     * type "app" and an empty list URL; mFirebaseAnalytics must already be set.
     */
    private void createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.lblRecomendThisApp) + "https://www.player-site.example/descargar");
        startActivity(Intent.createChooser(intent, getString(R.string.lblsharein)));
        //Log a Firebase
        Bundle bundle = new Bundle();
        bundle.putString("list_url_shared", "");
        bundle.putString("shared_type", "app");
        mFirebaseAnalytics.logEvent("share", bundle);
    }

    /**
     * The mail app starts only when some activity resolves the mailto intent; without one nothing
     * happens instead of an ActivityNotFoundException.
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
     * Hides the ad container and gives main_container fresh match-parent RelativeLayout params,
     * which replace any layout rules it had from the XML.
     */
    public void removeBanner() {
        findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        LinearLayout main_container = findViewById(R.id.main_container);
        main_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the ad container again and resets main_container the same way; premiumFragment must
     * exist, so this can only run after initFragments.
     */
    public void reShowBanner() {
        findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
        LinearLayout main_container = findViewById(R.id.main_container);
        main_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        premiumFragment.checkState();
    }

    /**
     * An empty image string is replaced by null so Picasso falls back to the placeholder; the name
     * is set on the calling thread while the image load is posted to the UI thread.
     */
    private void setUser() {
        if (User.me != null) {
            runOnUiThread(() -> {
                Picasso.get().load("".equals(User.me.Image) ? null : User.me.Image)
                        .placeholder(R.drawable.ico_no_connection)
                        .error(R.drawable.ico_no_connection)
                        .into(((ImageView) findViewById(R.id.avatar)));
            });
            ((TextView) findViewById(R.id.user_logged)).setText(User.me.Name);

        }
    }

    //Muestra el Popup mensaje cuando hacen click en el boton de Chromecast
    private void callChromecast() {
        // Premium users get the dialog in its disabled style with the not-available message;
        // everyone else gets the cast message.
        if (isPremium) {
            NoPremiumMessageDialog dialog = new NoPremiumMessageDialog(this, true);
            dialog.setMessage(getString(R.string.lblVideoNotAvailableFunction));
            dialog.setDisabledStyle(getString(R.string.lblVideoNotAvailableFunction));
            dialog.setVertical();
            dialog.show();
        } else {
            NoPremiumMessageDialog dialog = new NoPremiumMessageDialog(this, true);
            dialog.setMessage(getString(R.string.lblVideoChromecastFunction));
            dialog.setVertical();
            dialog.show();
        }
    }

    //Abre la pantalla premium desde el dialogo de no premium
    public void goToPremiumFromDialog() {
        Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
        intent.putExtra("screen", "mainactiviry");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
        Bundle bundle = new Bundle();
        bundle.putString("success", "1");
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("click_popup_player_nonpremium", bundle);
        }
    }

    View vAddEventShade;
    /**
     * True while the add-list panel is open; the back key uses it to close the panel instead of
     * leaving the screen.
     */
    boolean isMenuAddList = false;
    LinearLayout llAddEventPanel;

    /**
     * Reads add_new_lists from Settings; null or 0 shows a notice that adding and playing lists is
     * turned off and returns without opening the panel. Otherwise both views are made visible at
     * full alpha and fade in with one shared animation, and when it ends the URL field takes focus
     * and the keyboard is requested.
     */
    public void showAddNewList() {
        Integer addNewLists = Settings.INSTANCE.getAdd_new_lists();

        if(addNewLists == null || addNewLists == 0){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage("Debido a la gran alta demanda de usuarios, hemos tomado la decisión de deshabilitar de forma temporal la función de añadir y reproducir listas, sentimos las molestias que esto pueda ocasionar");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
                    (dialog, which) -> {});
            alertDialog.show();
            return;
        }

        isMenuAddList = true;
        vAddEventShade.setAlpha(1f);
        vAddEventShade.setVisibility(View.VISIBLE);
        llAddEventPanel.setAlpha(1f);
        llAddEventPanel.setVisibility(View.VISIBLE);

        Animation shadeAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        shadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vAddEventShade.setEnabled(true);
                vAddEventShade.setAlpha(1f);
                llAddEventPanel.setAlpha(1f);
                findViewById(R.id.url_playlist).requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(findViewById(R.id.url_playlist), InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vAddEventShade.startAnimation(shadeAnim);
        llAddEventPanel.startAnimation(shadeAnim);
    }

    /**
     * Visibility becomes INVISIBLE only when the fade-out ends, so the views stay drawn while
     * fading; disabling the shade stops it from taking taps once hidden.
     */
    private void hideAddNewList() {
        isMenuAddList = false;
        vAddEventShade.setAlpha(1f);
        llAddEventPanel.setAlpha(1f);

        Animation shadeAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        shadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vAddEventShade.setEnabled(false);
                vAddEventShade.setVisibility(View.INVISIBLE);
                llAddEventPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vAddEventShade.startAnimation(shadeAnim);
        llAddEventPanel.startAnimation(shadeAnim);
    }

    /**
     * Submits the typed text exactly as entered and closes the panel right away.
     */
    private void addListCode() {

        String strCode = ((EditText) findViewById(R.id.url_playlist)).getText().toString();
        addPlaylistWithUrl(strCode, false);

        hideAddNewList();
    }

    /**
     * Passes the selected feature straight to premiumFragment, which must already exist.
     */
    public void updateSelected(String featureSelected) {
        premiumFragment.updateSelected(featureSelected);
    }


    /**
     * Walks every stored playlist row, counting rows from 0 so count can be matched to
     * index_current. Each list's JSON is downloaded from its url and the row is rewritten with the
     * new avatar, videos, name and categories when the version check passes. With refresh set, the
     * row at index_current is also opened through calldata, whether it was updated, empty online
     * or failed. Does network I/O, so it must not run on the main thread.
     */
    public void checkForListUpdates(boolean refresh, int index_current) {
        //Obtiene el LIstado de Playlist Locales desde la DB
        MyDB db = new MyDB(this);
        // The loop reads before it moves, so the cursor from getVideoLists is expected to start on
        // its first row.
        Cursor cursor = db.getVideoLists();
        //Si hay listas entra
        if (cursor.getCount() > 0) {
            int count = 0;
            //Recorre las listas para verificar si hay actualizacion
            while (!cursor.isAfterLast()) {
                try {
                    //Obtiene la URL de la lista
                    url_list = cursor.getString(cursor.getColumnIndex("url"));
                    //Obtiene la versión de la lista
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    //Verifica si la lista es de URL
                    int hasUrl = cursor.getInt(cursor.getColumnIndex("has_url"));
                    //Verifica que existe la lista Online
                    String input =JsonUtils.getJSONString(url_list);

                    // A null or empty download leaves the row unchanged; with refresh, the target
                    // row still opens.
                    if (input != null && input.length() > 0) {
                        JSONObject json = new JSONObject(input);
                        boolean process = false;

                        //Si la lista viene por url entra
                        if (hasUrl == 1 || json.has("url")) {
                            //Obtiene la lista
                            String inputVideoList =JsonUtils.getJSONString(url_list + ".tick");
                            if (inputVideoList != null) {
                                json = new JSONObject(inputVideoList);
                            }
                        }
                        //Si se obtiene la versión online se compara contra la local, si no existe se lee normal
                        if (json.has("version")) {
                            // Versions are compared part by part as numbers ("10" after "9"). The
                            // row is rewritten only when the online version is after the stored
                            // one. When the online JSON has no "version", the row is always
                            // rewritten.
                            if (Constant.compareVersions(version, json.getString("version")) < 0)
                                process = true;
                        } else {
                            process = true;
                        }
                        //Si se hubo alguna actualización reemplaza la versión anterior con la nueva
                        if (process) {
                            //Verifica que tenga categorias
                            String categories = "";
                            if (json.has("categories"))
                                categories = json.getString("categories");
                            //Obtiene el listado de video de la lista
                            String videos = "";
                            if (json.has("videos"))
                                videos = json.getString("videos");
                            //Actualiza la lista en la DB local
                            db.updateList(cursor.getInt(cursor.getColumnIndex("_id")),
                                    json.getString("avatar"),
                                    videos,
                                    json.getString("name"),
                                    categories);
                            if (refresh && index_current == count) {
                                latestFragment.refresh();
                                calldata(index_current);
                            }
                        }
                    }
                    else {
                        if(refresh && index_current == count){
                            calldata(index_current);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (refresh && index_current == count) {
                        calldata(index_current);
                    }
                }
                // count advances for every row, including failed ones, which keeps it aligned with
                // index_current.
                count++;
                cursor.moveToNext();

            }
            //Guarda el tiempo en milisegundos de la ultima actualización
            long nextUpdate = Calendar.getInstance().getTimeInMillis();

            SharedPreferences sp = this.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
            sp.edit().putLong("update_list_time", nextUpdate).apply();

        }
        // The cursor is closed whether or not it had rows.
        cursor.close();
    }

    /**
     * Opens the playlist at index_current. First, on the main thread, a non-premium user starts an
     * interstitial load and timepassed is cleared. After 3 seconds, a list with categories sets
     * timepassed and, for non-premium users, shows the loaded interstitial or requests one unless
     * a request is pending; premium users go straight to CategoriesActivity. A list without
     * categories opens VideosActivity only when it has videos.
     */
    private void calldata(int index_current) {
        // index_current must be a valid index into arrayOfLatestVideo.
        ItemLatest item = arrayOfLatestVideo.get(index_current);
        latestFragment.objAllBean = arrayOfLatestVideo.get(index_current);

        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isPremium)
                latestFragment.loadIntestitial(false);
            latestFragment.timepassed = false;
        });
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (item.getCategories() != null && item.getCategories().length() > 0) {
                //Habilita remuestra el Intestitial
                latestFragment.timepassed = true;
                //Y si ya se terminó tambien, se muestra el intestitial
                if (!isPremium) {
                    if (!interstitialAdIsLoaded) {
                        if (!latestFragment.adWaitResponse)
                            latestFragment.loadIntestitial(true);
                    } else activity.mInterstitialAd.show(this);

                } else {
                    //Si es categoria entra a CategoriesActivity
                    progress.dismiss();
                    Intent intent = new Intent(activity, CategoriesActivity.class);
                    intent.putExtra("categories", item.getCategories());
                    intent.putExtra("video_name", item.getVideoName());
                    intent.putExtra("video_url", item.getVideoUrl());
                    intent.putExtra("list_name", item.getVideoName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            } else {
                //Si es una lista de videos entra a VideosActivity
                progress.dismiss();
                if (item.getVideos() != null && item.getVideos().length() > 0) {
                    Intent intent = new Intent(activity, VideosActivity.class);
                    intent.putExtra("videos", item.getVideos());
                    intent.putExtra("video_name", item.getVideoName());
                    intent.putExtra("video_url", item.getVideoUrl());
                    intent.putExtra("list_name", item.getVideoName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            }
            //Aumenta el contador la lista
            if (myDB == null)
                myDB = new MyDB(this);
            myDB.addPlayListClickCounter(item);
        }, 3000);

    }

    /**
     * Sends the list name, URL and action to the tracking endpoint on a background thread and
     * ignores the response.
     */
    public void callListTracking(String nameList, String urlList, String action) {
        AsyncTask.execute(() -> JsonUtils.getJSONString(String.format(Locale.getDefault(),
                "https://api.player-cdn.example/list_tracking.php?platform=Android&name_list=%s&url_list=%s&action=%s",
                nameList, urlList, action)));
    }

    /**
     * Wraps checkForListUpdates(false, -1): with refresh off and index -1 no list is opened, only
     * stored rows are updated. Its own pDialog field is separate from the activity's update-dialog
     * field.
     */
    private class UpdatePlayListTask extends AsyncTask<String, Void, String> {

        SweetAlertDialog pDialog;

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the user waits until every list has been
            // checked.
            pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
            pDialog.setTitleText(getString(R.string.lblUpdatingLists));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {
            // Runs on the worker thread; no row index matches -1, so calldata is not reached.
            checkForListUpdates(false, -1);
            return null;
        }


        // can use UI thread here
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The playlist page is refreshed after the dialog closes so it shows the rewritten
            // rows.
            if (pDialog != null)
                pDialog.dismiss();
            if (latestFragment != null)
                latestFragment.refresh();

        }

    }

    /**
     * Assigned in onCreate before checkRemote runs.
     */
    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Once fetch-and-activate completes, successful or not, reads three JSON configs from the
     * active values. Each is parsed in its own try block, so a value that is not a JSON object, or
     * lacks a key, skips only that part and keeps the earlier values.
     */
    public void checkRemote() {
        // Fetch the data
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            //Lee la configuracion del boton de la lista
            String button = mFirebaseRemoteConfig.getString("button_list");
            try {
                JSONObject button_data = new JSONObject(button);
                String status = button_data.getString("status");
                String function_button = button_data.getString("function");
                //Configura si hay botones habilitado o no en el drawer de la lista personal
                if (status.equalsIgnoreCase("enabled")) {
                    if (function_button.equalsIgnoreCase("share_list")) {
                        showShare = true;
                        showReproduce = false;
                    } else if (function_button.equalsIgnoreCase("reproduce")) {
                        showShare = false;
                        showReproduce = true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Obtiene los valores de configuración remota de premium
            String unlockVideo = mFirebaseRemoteConfig.getString("unlock_video");
            try {
                JSONObject params = new JSONObject(unlockVideo);
                colorPremium = params.getString("color_text");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Obtiene los valores de configuración remota de premium
            String premiumScreen = mFirebaseRemoteConfig.getString("premium_screen");
            try {
                JSONObject params = new JSONObject(premiumScreen);
                // The keys are read in order, so when color_text_terms is missing the price color
                // has already changed and only the terms color keeps its old value.
                colorPremiumPrice = params.getString("color_text_price");
                colorPremiumTerms = params.getString("color_text_terms");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the promo card from the static banner fields when status_banner is "enabled" in any
     * case. color_banner goes through Color.parseColor, which throws for a value it cannot parse,
     * so it must hold a valid color whenever the card is enabled; color_button is applied only
     * when non-empty. Otherwise the card is hidden and needShowAd cleared.
     */
    private void initCusctomAd() {
        if (status_banner.equalsIgnoreCase("enabled")) {
            findViewById(R.id.make_list).setVisibility(View.VISIBLE);
            needShowAd = true;

            Picasso.get().load(url_avatar).into(((ImageView) findViewById(R.id.customad_image)));
            ((TextView) findViewById(R.id.customad_title)).setText(title_banner);
            ((TextView) findViewById(R.id.customad_desc)).setText(desc_banner);
            ((TextView) findViewById(R.id.customad_btn)).setText(text_button);

            findViewById(R.id.download_app).getBackground().setColorFilter(Color.parseColor(color_banner), PorterDuff.Mode.SRC_ATOP);

            // The card's action button is shown only when status_button is "enabled" in any case.
            if (status_button.equalsIgnoreCase("enabled")) {
                findViewById(R.id.customad_btn).setVisibility(View.VISIBLE);
            } else findViewById(R.id.customad_btn).setVisibility(View.GONE);

            if (color_button != null && color_button.length() > 0)
                findViewById(R.id.customad_btn).getBackground().setColorFilter(Color.parseColor(color_button), PorterDuff.Mode.SRC_ATOP);

        } else {
            needShowAd = false;
            findViewById(R.id.make_list).setVisibility(View.GONE);
        }
    }

    /**
     * Has four pages; index 3 and anything above it return premiumFragment. It returns the static
     * fragments, so initFragments must create them before the pager first asks for a page.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        final int PAGE_COUNT = 4;

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        // Returns the fragment to display for each page
        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    return latestFragment;
                case 1:
                    return videosFragment;
                case 2:
                    return playFragment;
                default:
                    return premiumFragment;
            }
        }

    }
}
