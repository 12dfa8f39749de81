/*
 * Loads and shows an app-open full-screen ad, driven by both per-activity callbacks and the
 * whole-process lifecycle. The init block registers the instance for both, so activity events keep
 * currentActivity up to date and process ON_STOP/ON_START events time how long the app was in the
 * background. After more than 300000 ms away, onStart restarts the task at SplashActivity and
 * posts showAdIfAvailable. That method waits for the premium status, then either shows the held ad
 * or asks fetchAd for one. The loading and showing flags live in the companion, so they are shared
 * by every instance and readable from other classes.
 */
package com.velsarex.player

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

/**
 * Building an instance registers it right away in init, so every instance gets activity and
 * process events until the application drops it.
 */
class AppOpenManager(private val myApplication: applicationdex) :
    Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * A non-null value is exactly what isAdAvailable reports; it is cleared once the ad is
     * dismissed or fails to show.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Replaced on each fetchAd call that passes the guard; it holds the callback handed to the
     * latest load.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * The last started or resumed activity: the host for show() and the context used for the
     * restart in onStart.
     */
    private var currentActivity: Activity? = null

    /**
     * Stays null until the first ON_STOP, so on a fresh launch onStart never takes the restart
     * path.
     */
    private var resignationDate: Date? = null

    companion object{
        private const val LOG_TAG = "AppOpenManager"
        var isShowingAd = false
        /**
         * Set while a load is in flight and a show is wanted; onAdLoaded uses it and resets it.
         */
        var showWhenLoaded = false
        /**
         * True from AppOpenAd.load until either load callback runs; it blocks a second request
         * meanwhile.
         */
        var loadingNow = false
        /**
         * While this is false, showAdIfAvailable reschedules itself every 300 ms with no limit.
         */
        var premiumStatusLoaded = false
    }

    /** Request an ad. */
    fun fetchAd(){

        // At most one ad is held and at most one request runs; repeated calls return here.
        if (isAdAvailable() || loadingNow){
            return
        }

        loadingNow = true

        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                loadingNow = false

                // Called when an app open ad has loaded.
                appOpenAd = ad

                // The flag is reset before showing so this deferred show runs once per load.
                if (showWhenLoaded){
                    showWhenLoaded = false
                    showAdIfAvailable()
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // showWhenLoaded is left as it is, so the next successful load still shows its ad
                // at once.
                loadingNow = false
                // Handle the error.
                Log.d(LOG_TAG, loadAdError.toString())
            }
        }
        val request = getAdRequest()
        val adId = myApplication.getString(R.string.admob_welcome_id)
        // The request configuration is set globally before every load and applies to all later ad
        // requests.
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("F5905780917504952F16C90CF68356ED"))
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        // loadCallback was assigned just above, so the non-null assertion holds; the ad is
        // requested in portrait orientation.
        AppOpenAd.load(myApplication, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!)
    }

    /** Creates and returns ad request. */
    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /** Utility method to check if an ad is loaded. */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }


    /** ActivityLifecycleCallback methods. */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    /**
     * Start and resume both record the activity, so the one in front is kept even when it was
     * started earlier.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity clears the field, so a background activity being destroyed
        // keeps the front one.
        if(currentActivity == activity){ currentActivity = null }
    }


    /** Shows the ad if one isn't already showing. */
    private fun showAdIfAvailable() {

        if (!premiumStatusLoaded){
            Handler(Looper.getMainLooper()).postDelayed({ showAdIfAvailable() }, 300)
            return
        }

        // Premium users return here without showing or loading anything.
        if (MainActivity.isPremium){ return }

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.")

            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false

                        // Leave the splash screen, then load the next ad.

                        if (currentActivity is SplashActivity){
                            // When the ad was dismissed over the splash screen, the flow moves on
                            // through callMain.
                            val mainAct = currentActivity as SplashActivity
                            mainAct.callMain(10)
                        }

                        // A new ad is preloaded so the next show can happen without waiting.
                        fetchAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        // loadingNow is cleared as well, so the next showAdIfAvailable call can
                        // start a fresh request.
                        loadingNow = false

                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        isShowingAd = true
                        loadingNow = false
                    }
                }

            // The callback is attached before show() so every show event reaches it.
            appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
            if(currentActivity != null){
                appOpenAd!!.show(currentActivity!!)
            }else{
                // With no host activity yet, the show is retried each second until one is
                // recorded.
                Handler(Looper.getMainLooper()).postDelayed({ showAdIfAvailable() }, 1000)
            }

        }else{

            // Example: if a load started in fetchAd is still running, the show is handed to
            // onAdLoaded. Otherwise a load starts, though fetchAd returns at once when an ad is
            // already held.
            if (loadingNow){
                showWhenLoaded = true
            }
            else{

                Log.d(LOG_TAG, "Can not show ad.")
                fetchAd()
            }

        }
    }

    /** LifecycleObserver method that restarts from the splash screen and shows the app open ad after a long absence. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {

        Log.d(LOG_TAG, "onStart")

        // If our resignation takes longer than 5 minutes, we start the ad.
        if (resignationDate!=null && (Date().time - resignationDate!!.time) > 300000 && currentActivity != null){

            val i = Intent(currentActivity!!, SplashActivity::class.java)
            // NEW_TASK with CLEAR_TASK clears the existing task, so the splash becomes its only
            // activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            currentActivity!!.startActivity(i)
            // Posting lets startActivity return first; if no activity is known when it runs,
            // showAdIfAvailable keeps retrying.
            Handler(Looper.getMainLooper()).postDelayed({ showAdIfAvailable() }, 100)
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.d(LOG_TAG, "onStop")
        // Updated on every move to the background, so onStart measures only the latest absence.
        resignationDate = Date()
    }


    init {
        this.myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
