/*
 * Sets up process-wide services once at startup: multidex in attachBaseContext, then in onCreate
 * the debuggable flag, the emoji provider, OneSignal, the shared ad helpers, billing and
 * MobileAds. The app-open ad manager is created and fetches an ad only after an earlier run has
 * marked the first run as done.
 */
package com.velsarex.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDex;

import com.example.util.BillingUtil;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

public class applicationdex extends Application {
    //Settings: Replace the application ID of your own Onesignal
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * True only when the installed package has FLAG_DEBUGGABLE set; it stays false if the package
     * lookup fails.
     */
    private boolean DEBUGGABLE = false;
    static AppOpenManager appOpenManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            int flags = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.flags;
            DEBUGGABLE = 0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        EmojiManager.install(new IosEmojiProvider());

        // Enabling verbose Notification logging to help debug Onesignal.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        AdsShared.initializeAds(this);

        BillingUtil.shared.initialize(getApplicationContext());

        MobileAds.initialize(this, initializationStatus -> {});

        // firstRunDone is true only when "isFirstRunNew" is stored as false; a missing key
        // defaults to true, so a fresh install skips the app-open ad. Inside the branch,
        // setShowWhenLoaded therefore always receives true.
        boolean firstRunDone = !getSharedPreferences("localPreferences", MODE_PRIVATE).getBoolean("isFirstRunNew",true);
        if(firstRunDone) {
            appOpenManager = new AppOpenManager(this);
            AppOpenManager.Companion.setShowWhenLoaded(firstRunDone);
            appOpenManager.fetchAd();
        }
    }
}
