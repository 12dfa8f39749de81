/*
 * Shows a summary of a playlist passed as JSON in the intent extras and, when the user taps add,
 * stores it in the local database before closing the screen. onCreate wires the buttons and calls
 * replaceData to fill the avatar, name, counts, url and description from the "content", "url" and
 * "link" extras. A tap goes straight to doAddList for premium users; otherwise it waits five
 * seconds for an interstitial ad, and closing that ad leads to doAddList. doAddList either goes
 * through the agreement screen (onActivityResult) or starts StoreListTask together with the timed
 * close in calladd. StoreListTask runs storeList off the main thread, which inserts rows through
 * MyDB, refreshes MainActivity.latestFragment on the UI thread, logs analytics events and calls
 * MainActivity's list tracking.
 */
package com.velsarex.player;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.util.JsonUtils;
import com.example.util.tickydb.MyDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsarex.player.imageloader.ImageLoader;
import com.velsarex.player.views.RegularTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidListScreen extends BaseActivity {

    /**
     * Blocking dialog that calladd creates and shows; its delayed close dismisses it.
     */
    private SweetAlertDialog progress;

    /**
     * Created in onCreate; storeList still checks it for null before each log, since that method
     * runs on a background thread.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    public InterstitialAd mInterstitialAd;
    /**
     * Set true when an ad loads, and false when loading fails or a shown ad is dismissed; the
     * five-second check after a tap reads it.
     */
    boolean interstitialAdIsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_valid_list_screen);

        if (mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }

        // Only the presence of the "dynamic" extra matters, not its value; fromDynamics then picks
        // the description text and the analytics event name.
        if(getIntent().hasExtra("dynamic")){
            fromDynamics = true;
        }

        findViewById(R.id.icon_back).setOnClickListener(view -> {
            finish();
            overridePendingTransition(0, 0);
        });

        findViewById(R.id.add_list_button).setOnClickListener(view -> {
            // Disabled so repeated taps cannot stack ad waits or adds; doAddList or an ad load
            // failure enables it again.
            findViewById(R.id.add_list_button).setEnabled(false);

            if(MainActivity.isPremium){
                doAddList();
            }else {
                showProgress(R.string.lblOneMoment, false);
                loadInterstitial();
                // The wait is fixed at five seconds whatever the load time, so an ad that loads
                // after it is not shown for this tap.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    hideProgress();
                    // When the ad is shown, doAddList runs later from the ad's dismissal callback
                    // instead of here.
                    if (mInterstitialAd != null && interstitialAdIsLoaded) {
                        mInterstitialAd.show(this);
                    } else {
                        doAddList();
                    }
                }, 5000);
            }
        });

        if (getIntent().getExtras() != null) {
            replaceData();
        }
    }

    /**
     * Returns at once for premium users. On success it keeps the ad, sets the flag and attaches
     * the callback that continues to doAddList once the ad closes. On failure it only enables the
     * button again; the pending five-second timer then finds no ad and calls doAddList itself.
     */
    private void loadInterstitial() {
        if(MainActivity.isPremium){
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getString(R.string.admob_intertestial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        interstitialAdIsLoaded = true;
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // A shown ad is used up: a later tap shows only a newly loaded one.
                                interstitialAdIsLoaded = false;
                                doAddList();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        interstitialAdIsLoaded = false;
                        findViewById(R.id.add_list_button).setEnabled(true);
                    }
                });
    }

    /**
     * When MainActivity.EULAEnable is set, it opens the agreement screen with request code 100,
     * and storing happens in onActivityResult; otherwise it starts the background store and the
     * timed close right away. The button is enabled again in both cases.
     */
    private void doAddList() {
        boolean EULAEnalbe = MainActivity.EULAEnable;
        if (EULAEnalbe) {
            Intent EULARequestActivity = new Intent(ValidListScreen.this, EULARequestScreen.class);
            startActivityForResult(EULARequestActivity, 100);
        } else {
            (new ValidListScreen.StoreListTask()).execute();
            calladd();
        }
        findViewById(R.id.add_list_button).setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 starts the store and the timed close; any other result leaves
        // the list unstored and the screen open.
        if (resultCode == 1) {
            (new ValidListScreen.StoreListTask()).execute();
            calladd();
        }

    }

    /**
     * Parses the "content" extra. Any exception, including a missing key or null content, is
     * caught and printed, so views filled before the failing step keep their new values and the
     * rest keep their layout values.
     */
    private void replaceData() {
        String content = getIntent().getExtras().getString("content");
        JSONObject json = null;

        try {
            json = new JSONObject(content);

            // An empty avatar shows the no-connection drawable; otherwise the url is set as the
            // view's tag before ImageLoader displays it.
            if (json.getString("avatar").length() == 0) {
                ((ImageView) findViewById(R.id.avatar)).setImageResource(R.drawable.ico_no_connection);
            } else {
                String sImage = json.getString("avatar");
                findViewById(R.id.avatar).setTag(sImage);
                ImageLoader.getDisplayImage(sImage, findViewById(R.id.avatar));
            }

            String Title = json.getString("name");
            ((RegularTextView) findViewById(R.id.name)).setText(Title);

            // nCategorias is the size of "categories"; nVideos adds the "videos" length of each
            // category to the top-level "videos" length. Example: two categories with 3 and 4
            // videos plus 1 top-level video give 2 and 8.
            int nCategorias = 0;
            int nVideos = 0;
            if (json.has("categories")) {
                JSONArray Categories = json.getJSONArray("categories");
                nCategorias = Categories.length();

                if (nCategorias > 0) {
                    for (int i = 0; i < nCategorias; i++) {
                        if (Categories.getJSONObject(i).has("videos")) {
                            nVideos = nVideos + Categories.getJSONObject(i).getJSONArray("videos").length();
                        }
                    }
                }
            }

            if (json.has("videos")) {
                JSONArray Videos = json.getJSONArray("videos");
                nVideos = nVideos + Videos.length();
            }

            // The singular label is used for exactly 1 and the plural otherwise, and the comma
            // appears only when both counts are positive. Example: 2 and 8 give "2 " +
            // lblcategories + ", 8 " + lblvideos; 0 and 0 give an empty text.
            String sCategories = "";
            if (nCategorias > 0){
                if (nCategorias == 1) {
                    sCategories = nCategorias + " " + getString(R.string.lblcategory);
                } else {
                    sCategories = nCategorias + " " + getString(R.string.lblcategories);
                }
                if(nVideos > 0){
                    sCategories += ", ";
                }
            }

            if(nVideos > 0) {
                if (nVideos == 1) {
                    sCategories += nVideos + " " + getString(R.string.lblvideo);
                } else {
                    sCategories += nVideos + " " + getString(R.string.lblvideos);
                }
            }

            ((RegularTextView) findViewById(R.id.categories)).setText(sCategories);

            // Pastebin urls are shown with "/raw" removed; other urls have a doubled ".tick.tick"
            // collapsed to one ".tick", so "x.tick.tick" shows as "x.tick". Both pass through
            // Html.fromHtml.
            if (getIntent().getExtras().getString("url").contains("pastebin")) {
                String Url = getIntent().getExtras().getString("url");
                ((RegularTextView) findViewById(R.id.url)).setText(Html.fromHtml(Url.replace("/raw", "")));
            } else {
                ((RegularTextView) findViewById(R.id.url)).setText(Html.fromHtml(getIntent().getExtras().getString("url").replace(".tick.tick", ".tick")));
            }

            String sText = "";
            // Dynamic entries get a fixed sentence; otherwise the example sentence is followed by
            // a space and the "link" extra, with "/raw" removed from pastebin links.
            if(fromDynamics){
                sText = getString(R.string.lblValidScreenFoundList);
            }else{
                String Link = getIntent().getExtras().getString("link");
                if(Link.contains("pastebin")){
                    Link = Link.replace("/raw", "");
                }
                sText = getString(R.string.lblValidScreenFoundListExample) + " "+Link;
            }
            ((RegularTextView) findViewById(R.id.descripcion)).setText(sText);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void calladd() {
        // Not cancelable, so the dialog stays until the delayed close below dismisses it; the bar
        // color comes from a hex string.
        progress = new SweetAlertDialog(ValidListScreen.this, SweetAlertDialog.PROGRESS_TYPE);
        progress.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
        progress.setTitleText(getString(R.string.lblValidScreenAddingList));
        progress.setCancelable(false);
        progress.show();

        // The fixed two-second delay closes the screen without waiting for StoreListTask, which keeps
        // running after finish. Handler() binds to the calling thread's looper, which is the main
        // thread here.
        new Handler().postDelayed(() -> {
            progress.dismiss();
            finish();
            overridePendingTransition(0, 0);
        }, 2000);
    }

    /**
     * Runs storeList on the "content" extra off the main thread. The result is always null, and
     * the pre- and post-execute hooks only call super.
     */
    private class StoreListTask extends AsyncTask<String, Void, String> {
        private SweetAlertDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            storeList(getIntent().getExtras().getString("content"));
            return null;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Created lazily; every insert path in storeList and in the page-finish callback checks it for
     * null first.
     */
    MyDB myDB;
    boolean fromDynamics;

    /**
     * Runs on the background thread and does nothing for null or empty content. It copies
     * "categories", "videos" and "version" as raw JSON text and then takes one of three paths: the
     * list named by the content's "url", a direct ".tick" url, or a url resolved in a WebView. A
     * JSONException ends it with a failure event, while other exceptions propagate to the task.
     */
    private void storeList(String sContent) {

        if (sContent != null && sContent.length() > 0) {

            final String sUrl = getIntent().getExtras().getString("url");

            JSONObject jsonMain = null;
            JSONObject jsonMainChangeVersion = null;
            String sCategories = "";
            String sVideos = "";
            String sUrlChangeVersion = "";
            String sVersion = "";
            boolean isPlayList = false;

            try {

                jsonMain = new JSONObject(sContent);

                if (myDB == null) {
                    myDB = new MyDB(ValidListScreen.this);
                }

                if (jsonMain.has("categories")) {
                    sCategories = jsonMain.getString("categories");
                }

                if (jsonMain.has("videos")) {
                    sVideos = jsonMain.getString("videos");
                }

                if (jsonMain.has("version")) {
                    sVersion = jsonMain.getString("version");
                }

                if (jsonMain.has("url")) {

                    sUrlChangeVersion = jsonMain.getString("url");

                    isPlayList = false;
                    String sUrlChangeVersion_tick = sUrlChangeVersion + ".tick";

                    String sJsonPlayList = JsonUtils.getJSONString(sUrlChangeVersion_tick);

                    if (sJsonPlayList != null) {
                        jsonMainChangeVersion = new JSONObject(sJsonPlayList);

                        String sCategories_Life = "";
                        String sVideos_Life = "";

                        if (jsonMainChangeVersion.has("categories")) {
                            sCategories_Life = jsonMainChangeVersion.getString("categories");
                        }

                        if (jsonMainChangeVersion.has("videos")) {
                            sVideos_Life = jsonMainChangeVersion.getString("videos");
                        }

                        String sAndroidId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // The id is the first four characters of ANDROID_ID followed by the time
                        // string. Example: id "a1b2c3d4" and time 123456 give "a1b2123456". An id
                        // that is null or four characters or fewer gives the time string alone.
                        String uid;
                        if (sAndroidId != null && sAndroidId.length() > 4){
                            uid = sAndroidId.substring(0,4)+generateRandomUID();
                        }else{
                            uid = generateRandomUID();
                        }

                        if (myDB == null) {
                            myDB = new MyDB(ValidListScreen.this);
                        }

                        myDB.insertPlaylist(uid,
                                jsonMainChangeVersion.getString("name"), "", "",
                                jsonMainChangeVersion.getString("avatar"), sVideos_Life,
                                sCategories_Life, jsonMain.getString("url"), true,
                                1,sVersion);
                        // The refresh is posted to the main thread because this code runs inside
                        // doInBackground.
                        runOnUiThread(() ->
                                MainActivity.latestFragment.refresh()
                        );

                        // Each insert logs success 1 with the stored url, then either
                        // list_added_dynamic or list_added, and always add_list_event, but only
                        // when analytics exists.
                        Bundle params = new Bundle();
                        params.putLong("success", 1);
                        params.putString("URL_list", sUrlChangeVersion);
                        if(mFirebaseAnalytics != null){
                            if(fromDynamics){
                                mFirebaseAnalytics.logEvent("list_added_dynamic", params);
                            }else{
                                mFirebaseAnalytics.logEvent("list_added", params);
                            }
                            mFirebaseAnalytics.logEvent("add_list_event", params);
                        }
                        // Tracking uses the fetched list's name together with the intent's url.
                        MainActivity.activity.callListTracking(jsonMainChangeVersion.getString("name"), sUrl, "add");

                        // The added list itself is still stored unless it points to its own url
                        isPlayList = sUrlChangeVersion.equalsIgnoreCase(sUrl);
                    }
                }

                // Reached when the content has no "url", when the fetch returned null, or when the
                // fetched list's url differs from the intent url; in these cases the list itself
                // is stored.
                if (!isPlayList) {
                    // A url ending in ".tick" is stored directly, with the intent url, false and
                    // 0.
                    if (sUrl.endsWith(".tick")) {

                        String sAndroidId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        String uid;
                        if (sAndroidId != null && sAndroidId.length() > 4){
                            uid = sAndroidId.substring(0,4)+generateRandomUID();
                        }else{
                            uid = generateRandomUID();
                        }

                        if (myDB == null) {
                            myDB = new MyDB(ValidListScreen.this);
                        }
                        myDB.insertPlaylist(uid,
                                jsonMain.getString("name"), "", "",
                                jsonMain.getString("avatar"), sVideos, sCategories,
                                sUrl, false,
                                0, sVersion);

                        runOnUiThread(() ->
                                MainActivity.latestFragment.refresh()
                        );

                        Bundle params = new Bundle();
                        params.putLong("success", 1);
                        params.putString("URL_list", sUrl);
                        if(mFirebaseAnalytics != null){
                            if(fromDynamics){
                                mFirebaseAnalytics.logEvent("list_added_dynamic", params);
                            }else{
                                mFirebaseAnalytics.logEvent("list_added", params);
                            }
                            mFirebaseAnalytics.logEvent("add_list_event", params);
                        }
                        MainActivity.activity.callListTracking(jsonMain.getString("name"), sUrl, "add");


                    } else {
                        // Final copies are needed because the anonymous WebView callbacks capture
                        // them; the id is computed here on the background thread, before loading
                        // starts.
                        final JSONObject mainJson = jsonMain;
                        String sAndroidId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        final String uid;
                        if (sAndroidId != null && sAndroidId.length() > 4){
                            uid = sAndroidId.substring(0,4)+generateRandomUID();
                        }else{
                            uid = generateRandomUID();
                        }

                        // Other urls are followed in a WebView and the final url is stored
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebView myWebView = null;
                                // The WebView is built on the UI thread; if building it with the
                                // activity throws Resources.NotFoundException, the application
                                // context is used instead.
                                try {
                                    myWebView = new WebView(ValidListScreen.this);
                                } catch (Resources.NotFoundException e) {
                                    myWebView = new WebView(getApplicationContext());
                                }

                                myWebView.setWebViewClient(new WebViewClient() {

                                    // Runs on the UI thread for the first finished page load only,
                                    // and releases the view. A url that differs from the content's
                                    // "url" inserts one row, using the id computed before loading.
                                    public void onPageFinished(WebView view, String url) {
                                        view.setWebViewClient(new WebViewClient());
                                        view.destroy();
                                        try {

                                            String sCategories2 = "";
                                            String sVideos2 = "";
                                            String sVersion2 = "";

                                            if (mainJson.has("categories")) {
                                                sCategories2 = mainJson.getString("categories");
                                            }

                                            if (mainJson.has("videos")) {
                                                sVideos2 = mainJson.getString("videos");
                                            }

                                            if (mainJson.has("version")) {
                                                sVersion2 = mainJson.getString("version");
                                            }

                                            String url_requerid = "";
                                            if (mainJson.has("url")) {
                                                url_requerid = mainJson.getString("url");
                                            }

                                            // Compares the finished url with the content's "url",
                                            // ignoring case; a match stores nothing. A content
                                            // without "url" compares against "", so any finished
                                            // url is inserted.
                                            if(!url_requerid.equalsIgnoreCase(url)){
                                                if (myDB == null) {
                                                    myDB = new MyDB(ValidListScreen.this);
                                                }

                                                myDB.insertPlaylist(uid,
                                                        mainJson.getString("name"), "", "",
                                                        mainJson.getString("avatar"), sVideos2, sCategories2,
                                                        url, false,
                                                        0, sVersion2);

                                                // onPageFinished already runs on the UI thread, so
                                                // runOnUiThread runs this refresh immediately.
                                                runOnUiThread(() -> MainActivity.latestFragment.refresh());

                                                Bundle params = new Bundle();
                                                params.putLong("success", 1);
                                                params.putString("URL_list", url);
                                                if(mFirebaseAnalytics != null){
                                                    if(fromDynamics){
                                                        mFirebaseAnalytics.logEvent("list_added_dynamic", params);
                                                    }else{
                                                        mFirebaseAnalytics.logEvent("list_added", params);
                                                    }
                                                    mFirebaseAnalytics.logEvent("add_list_event", params);
                                                }
                                                MainActivity.activity.callListTracking(mainJson.getString("name"), url, "add");
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                });

                                // The client is set before loading so that the first
                                // onPageFinished reaches the callback above.
                                myWebView.loadUrl(sUrl);
                            }
                        });
                        // Storage on this path finishes later on the UI thread, possibly after
                        // calladd has already closed the screen.
                        return;
                    }
                }

            } catch (JSONException e) {
                // Only JSON errors reach this block; it logs list_added_failed with the intent url
                // when analytics exists.
                e.printStackTrace();

                Bundle params = new Bundle();
                params.putString("url", sUrl);
                if(mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("list_added_failed", params);
                }
            }
        }
    }

    /**
     * Returns the current time in milliseconds as decimal text; calls within the same millisecond
     * return the same value.
     */
    private String generateRandomUID() {
        return "" + System.currentTimeMillis();
    }
}
