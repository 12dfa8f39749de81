/*
 * Shows the categories of one saved list, parsed from a JSON array string passed in the launching
 * intent, as rows in a ListView. Tapping a row that has videos opens VideosActivity with that
 * row's raw videos JSON and adds a click to the local database. The toolbar can share the list as
 * a shortened dynamic link, delete it after confirmation, open an options menu or show the cast
 * dialog. A banner ad is added unless MainActivity.isPremium is set, and is hidden later when a
 * child screen returns Constant.PREMIUM or needRecreate is set. Each resume checks remote settings
 * and may show a forced update dialog.
 */
package com.velsarex.player;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.adapter.LatestGridAdapter;
import com.example.item.ItemLatest;
import com.example.util.Constant;
import com.example.util.tickydb.MyDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.velsarex.player.dialogs.NoPremiumMessageDialog;
import com.velsarex.player.views.RegularTextView;
import com.velsarex.player.views.WebActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity extends AppCompatActivity {
	ListView lsv_latest;
	LatestGridAdapter objAdapter;
	/**
	 * Rows of the list. refreshCategories clears and refills this same instance, and the click
	 * listener reads it by position, so it must match what the adapter shows.
	 */
	private ArrayList<ItemLatest> arrayOfLatestVideo;
	MyDB myDB;
	SweetAlertDialog pDialog;
	/**
	 * Read on each resume: when true it is reset to false and the banner is hidden.
	 */
	public static boolean needRecreate = false;
	/**
	 * URL of the list on screen. It is the key passed to removeList on delete, the link that gets
	 * shared, and the text shown in title_url.
	 */
	String url_list;
	String list_name;
	RegularTextView title_comp;
	RegularTextView title_url;
	private AdView mAdView;
	private RelativeLayout mRelativeContainer;
	/**
	 * Set to true when the matching timer starts and to false once its saved deadline has passed.
	 */
	public static boolean isTimerHourRunning = false;
	public  static boolean isTimerMinuteRunning = false;
	public Timer mTimerHour;
	public Timer mTimerMinute;
	/**
	 * Progress dialog shown while a share is prepared. It is closed when shortening fails, or on
	 * the next onResume.
	 */
	private SweetAlertDialog oneMoment;
	private ItemLatest objAllBean;
	FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.categories_layout);

		InitializeUI();

		myDB = new MyDB(this);

		lsv_latest = findViewById(R.id.lsv_latest);

		// Only rows whose videos string is non-empty open the next screen; other taps do nothing.
		// Starting it with PREMIUMREQUEST lets onActivityResult hide the banner if the user
		// upgrades there.
		lsv_latest.setOnItemClickListener((parent, view, position, id) -> {
			objAllBean = arrayOfLatestVideo.get(position);
			if(objAllBean.getVideos()!=null && objAllBean.getVideos().length() > 0) {
				Intent objIntent = new Intent(CategoriesActivity.this, VideosActivity.class);
				objIntent.putExtra("videos", objAllBean.getVideos());
				objIntent.putExtra("video_name", objAllBean.getVideoName());
				objIntent.putExtra("video_url", url_list);
				objIntent.putExtra("list_name", list_name);
				startActivityForResult(objIntent, Constant.PREMIUMREQUEST);
				overridePendingTransition(0, 0);

				if(myDB==null)
					{myDB = new MyDB(this);}

				myDB.addCategoryClickCounter(objAllBean);


			}
		});

		title_comp = findViewById(R.id.title_comp);
		title_url = findViewById(R.id.title_url);

		Intent intent = getIntent();
		// Without extras refreshCategories never runs, so the list stays empty and url_list stays
		// null.
		if (intent.getExtras() != null) {
			String category = intent.getExtras().getString("categories");
			String videoName = intent.getExtras().getString("video_name");
			String video_url = intent.getExtras().getString("video_url");
			String list_name = intent.getExtras().getString("list_name");


			refreshCategories(category,videoName, video_url, list_name);
		}

		// The AdView is created in code and added to its container before loadBanner runs, because
		// loadBanner and getAdSize need mAdView set.
		if(MainActivity.isPremium )
			{removeBanner();}
		else
		{
			FrameLayout adContainerView = findViewById(R.id.adViewContainer);
			mAdView = new AdView(this);
			mAdView.setAdUnitId(getString(R.string.admob_publisher_id));
			adContainerView.addView(mAdView);
			loadBanner();
		}

	}

	private void loadBanner() {
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		AdSize adSize = getAdSize();
		// Set the adaptive ad size on the ad view.
		mAdView.setAdSize(adSize);

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}

	/**
	 * Ad width in dp is pixels divided by density, truncated. For example, 1080 px at density 2.75
	 * gives 392.7, so 392 dp. The SDK then picks the banner height for that width in the current
	 * orientation.
	 */
	private AdSize getAdSize() {
		// Determine the screen width to use for the ad width.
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
	 * Hides the ad container and gives main_container match-parent RelativeLayout params, which
	 * replace any earlier sizing so the content fills the space.
	 */
	public void removeBanner() {
		findViewById(R.id.adViewContainer).setVisibility(View.GONE);
		LinearLayout main_container = findViewById(R.id.main_container);
		main_container.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

	}

	/**
	 * category must be a JSON array of objects, each with string fields name, id, avatar and
	 * videos. A missing field throws inside the loop and ends parsing, but rows added earlier are
	 * kept. For example, if the second of three objects has no avatar, only the first row is
	 * shown.
	 */
	public void refreshCategories(String category, String videoName,String video_url, String list_name) {
		this.url_list = video_url;
		// Also stored statically on MainActivity, so other screens can read the current list URL.
		MainActivity.url_list = video_url;

		this.list_name = list_name;


		if(title_comp!=null)
		{ title_comp.setText(videoName); }

		if(arrayOfLatestVideo==null)
		{ arrayOfLatestVideo = new ArrayList<ItemLatest>(); }
		else
		{ arrayOfLatestVideo.clear(); }

		// Lets process JSON Response Data
		try {
			JSONArray jsonArray = new JSONArray(category);

			if (jsonArray.length() > 0) {

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject objJsonVideo = jsonArray.getJSONObject(i);

					ItemLatest objItem = new ItemLatest();

					objItem.setCategoryName(objJsonVideo.getString("name"));
					objItem.setCategoryId(1);
					objItem.setVideoId(objJsonVideo.getString("id"));
					objItem.setId(objJsonVideo.getString("id"));
					objItem.flag=false;
					objItem.setDescription("");
					objItem.setDuration("");
					objItem.setVideoUrl("");
					objItem.setImageUrl(objJsonVideo.getString("avatar"));
					objItem.setVideoName(objJsonVideo.getString("name"));
					objItem.setCategories("");
					// The videos JSON is kept as a string and handed unchanged to VideosActivity
					// on tap.
					objItem.setVideos(objJsonVideo.getString("videos"));

					// The count comes from parsing videos as an array. If that parse fails,
					// videoCount keeps its default and the row is still added.
					try {
						JSONArray videos = new JSONArray(objJsonVideo
								.getString("videos"));

						objItem.videoCount= videos.length();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}


					if(myDB==null)
					{myDB = new MyDB(this);}

					// The counter becomes the number of rows the database returns for type 2 and
					// this id. With zero rows it is left unset. The cursor is closed on every
					// pass, including when it is empty.
					Cursor starPerEntry = myDB.getStarPerEntry(2, objJsonVideo.getString("id"));

					if (starPerEntry.getCount()>0)
					{
						objItem.setCounter(starPerEntry.getCount());
					}
					starPerEntry.close();


					arrayOfLatestVideo.add(objItem);


				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		// Call Adapter Method to set JSON response data to Listview or GridView
		if(arrayOfLatestVideo!=null && arrayOfLatestVideo.size() > 0) {
			setAdapterToListview();

		}


		// Created lazily here because refreshCategories runs from onCreate, before onResume would
		// create it.
		if(mFirebaseAnalytics== null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriesActivity.this);
			mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
		}
		mFirebaseAnalytics.setCurrentScreen(CategoriesActivity.this, "Listas - Categorias", null /* class override */);


		if(url_list.contains("pastebin"))
		{
			title_url.setText( "("+url_list.replace("/raw", "")+")");
		}
		else
		{
			title_url.setText( "("+url_list+")");
		}

	}

	/**
	 * Builds a new adapter over the shared list each time, using row layout latest_lsv_item and
	 * mode 0.
	 */
	public void setAdapterToListview() {
		if(arrayOfLatestVideo!=null)
		{
			objAdapter = new LatestGridAdapter(this, R.layout.latest_lsv_item,
					arrayOfLatestVideo,0);

			if(lsv_latest != null)
			{ lsv_latest.setAdapter(objAdapter); }
		}


	}

    /**
     * Runs right after setContentView, so every findViewById here resolves against
     * categories_layout. It only attaches listeners to the toolbar views.
     */
    private void InitializeUI() {
		mRelativeContainer = findViewById(R.id.relativeContainer);

    	findViewById(R.id.icon_back).setOnClickListener(v -> {
			finish();
			overridePendingTransition(0, 0);
		});

    	// Starts the share first, then records a "share" list event only when a main screen
    	// instance exists.
    	findViewById(R.id.share_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createShareIntent(true);

				if(MainActivity.activity == null)
				{return;}

				MainActivity.activity.callListTracking(list_name, url_list, "share");
			}
		});

    	// The dialog cannot be cancelled by touch or back, only through its two buttons.
    	findViewById(R.id.trash_icon).setOnClickListener(v -> {

			SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
			sweetAlertDialog.setTitleText(getString(R.string.lblWantDeleteList));
			sweetAlertDialog.setCancelable(false);
			sweetAlertDialog.setConfirmText(getString(R.string.lblDelete));
			sweetAlertDialog.setCancelText(getString(R.string.lblCancel));
			sweetAlertDialog.setConfirmClickListener(sDialog -> {
				sDialog.dismissWithAnimation();

				if(mFirebaseAnalytics!=null)
				{
					Bundle report= new Bundle();
					report.putLong("success", 1);
					mFirebaseAnalytics.logEvent("list_deleted", report);
				}

				// Order matters: the delete is tracked, the list is removed from the fragment by
				// its URL, then the screen closes. Tracking and removal are skipped while there is no
				// main screen, as in the share path.
				if(MainActivity.activity != null)
				{MainActivity.activity.callListTracking(list_name, url_list, "delete");}

				if(MainActivity.latestFragment != null)
				{MainActivity.latestFragment.removeList(url_list);}
				finish();
				overridePendingTransition(0, 0);

			});
			sweetAlertDialog.setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
			sweetAlertDialog.show();

			// Buttons are restyled after show(). getButton can return null, and then styling is
			// skipped. The height of 160 is in raw pixels, and the cast needs the button's parent
			// to use LinearLayout params.
			Button btn = sweetAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (btn != null) {
				btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));

				View buttonContainer = (View) btn.getParent();

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
				params.height = 160;
				buttonContainer.setLayoutParams(params);
			}

			Button btn2Cancel = sweetAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (btn2Cancel != null) {
				btn2Cancel.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.cancel_button, null));

				View buttonContainer = (View) btn2Cancel.getParent();

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
				params.height = 160;
				buttonContainer.setLayoutParams(params);

			}
		});

    	findViewById(R.id.options).setOnClickListener(v -> {


			// The menu is anchored to a separate anchor_menu view, not to the options button that
			// was tapped.
			PopupMenu menu = new PopupMenu(CategoriesActivity.this, findViewById(R.id.anchor_menu));
			menu.getMenuInflater().inflate(R.menu.options_menu, menu.getMenu());
			menu.setOnMenuItemClickListener(item -> {

				int itemId = item.getItemId();

				if (itemId == R.id.menu_share) {
					createShareIntent(false);

					return true;



				} else if (itemId == R.id.menu_suggestions) {
					createSuggestionIntent();

					return true;

				} else if (itemId == R.id.menu_rateapp) {
					createRateIntent();

					return true;
				} else if (itemId == R.id.menu_notificaciones) {
					openNotificaciones();
					return true;
				} else if (itemId == R.id.menu_help) {
					openHelp();
					return true;
				} else if (itemId == R.id.menu_privacy) {
					// The privacy page follows the device language: "de" opens the GE page, "en"
					// the EN page, and any other language the ES page.
					if(Locale.getDefault().getLanguage().equalsIgnoreCase("de"))
					{
						navigateURL("https://www.vendor.example/apps/player/privacy/GE/");
					}
					else if(Locale.getDefault().getLanguage().equalsIgnoreCase("en"))
					{
						navigateURL("https://www.vendor.example/apps/player/privacy/EN/");
					}
					else
					{
						navigateURL("https://www.vendor.example/apps/player/privacy/ES/");
					}
					return true;
				}

					// Returning false for unknown items leaves them to default menu handling.
					return false;
				});


				menu.show();

		});

    	findViewById(R.id.cromecast).setOnClickListener(v -> {
			callChromecast();
		});

	}

	public RelativeLayout getRelativeContainer()
	{
		return mRelativeContainer;
	}

	/**
	 * Height in pixels of the content view. It is 0 until the first layout pass.
	 */
	public int getHeightScreenAvailable()
	{
		return findViewById(android.R.id.content).getHeight();
	}

	/**
	 * Back with no fragments on the back stack closes the screen without animation. Otherwise
	 * default handling pops the top fragment.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//handle the back button
		if ((keyCode == KeyEvent.KEYCODE_BACK) && getSupportFragmentManager().getBackStackEntryCount() == 0 )
		{
			finish();
			overridePendingTransition(0, 0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}
	/** Called when returning to the activity */
	@Override
	protected void onResume() {
		super.onResume();

		if (mAdView != null) {
			mAdView.resume();
		}

		if(mFirebaseAnalytics== null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriesActivity.this);
			mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
		}
		mFirebaseAnalytics.setCurrentScreen(this, "Listas - Categorias", null /* class override */);

		// A missing app_available is treated as 0, which always prompts an update. A missing
		// version is treated as "0.0".
		Settings.INSTANCE.fetch(() -> {
			Integer app_available = Settings.INSTANCE.getApp_available();
			String app_version = Settings.INSTANCE.getApp_version();
			int available = app_available == null ? 0 : app_available;
			String servicio_version = app_version == null ? "0.0" : app_version;
			String version = getString(R.string.app_version);

			// Ask for an update when the app is disabled or older than the server version
			if (available == 0 || Constant.compareVersions(version, servicio_version) < 0) {
				// The update dialog cannot be cancelled and has only a confirm button, which opens
				// this package's store page.
				String url = "market://details?id=" + getPackageName();
				// The dialog is built on the UI thread, whichever thread the fetch callback runs
				// on, and not on a closed screen.
				runOnUiThread(() -> {
					// The pDialog check stops repeated resumes from stacking a second update
					// dialog on one that is still showing.
					if ((pDialog == null || !pDialog.isShowing()) && !isFinishing() && !isDestroyed()) {
						SweetAlertDialog updateDialog = new SweetAlertDialog(CategoriesActivity.this, SweetAlertDialog.NORMAL_TYPE);
						pDialog = updateDialog;
						updateDialog.setTitleText(getString(R.string.lblUpdateMessage));
						updateDialog.setCancelable(false);
						updateDialog.setConfirmText(getString(R.string.lblUpdate));
						updateDialog.setConfirmClickListener(sweetAlertDialog -> {
							sweetAlertDialog.dismissWithAnimation();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						});
						updateDialog.show();

						Button btn = updateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						if (btn != null) {
							btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.confirm_button, null));

							View buttonContainer = (View) btn.getParent();

							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
							params.height = 160;
							buttonContainer.setLayoutParams(params);
						}
					}
				});


			}

			return null;
		});


		// Resetting before removeBanner means the banner is hidden only once per raised flag.
		if(needRecreate )
		{
			needRecreate=false;

			removeBanner();

		}




		// On a successful share the spinner stays open behind the chooser. It is closed here when
		// the screen comes back.
		if(oneMoment!=null && oneMoment.isShowing())
		{
			oneMoment.dismiss();
		}

	}

	@Override
	public void onStop() {
		super.onStop();

	}


	@Override
	protected void onDestroy() {

		// Destroy the AdView.
		if (mAdView != null) {
			mAdView.destroy();
		}

		// Stop the timer threads still running.
		if (mTimerHour != null) {
			mTimerHour.cancel();
		}
		if (mTimerMinute != null) {
			mTimerMinute.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

	}



	/**
	 * The task runs on the Timer's own thread, not the UI thread. It fires every hour and compares
	 * now with the timestamp saved under "timer24". While that key is absent each run does nothing
	 * and the timer keeps going.
	 */
	public void starthourTimer()
	{
		mTimerHour = new Timer();
		isTimerHourRunning = true;

		TimerTask mTimerTask = new TimerTask() {

			@Override
			public void run() {

				SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);

				if (prefs.contains("timer24")) {
					Long timerSave1 = prefs.getLong("timer24", 0 );

					Long currentTime =  Long.valueOf(Calendar.getInstance().getTimeInMillis());


					// For example, a value saved at 1,000,000 ms passes this check once the
					// current time exceeds 1,000,000 plus MaxMiliHour.
					if ((currentTime- timerSave1)>PlayerFileActivity.MaxMiliHour) {
						isTimerHourRunning = false;
						SharedPreferences.Editor editor = prefs.edit();
						editor.remove("timer24");
						// commit writes synchronously, so the key is gone before the next run
						// reads it.
						editor.commit();
						if (PlayerFileActivity.activity != null) {
							PlayerFileActivity.activity.showAddClose();

						}
						// Clearing mTimerHour makes this block run at most once per timer. The
						// timer and its thread are cancelled with this task.
						if (mTimerHour != null) {
							mTimerHour.cancel();
							mTimerHour = null;
							this.cancel();
						}
					}



				}

			}
		};
		// The first check comes one hour after scheduling, then once every hour.
		mTimerHour.schedule(mTimerTask, 3600000L, 3600000L);

	}


	/**
	 * Same scheme as starthourTimer, using key "timerminute", limit MaxMiliMinute and a one-minute
	 * period. When the limit passes it also calls showBanner before showAddClose.
	 */
	public  void start6Timer() {
		mTimerMinute = new Timer();
		isTimerMinuteRunning = true;

		TimerTask mTimerTask = new TimerTask() {

			@Override
			public void run() {

				SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);

				if (prefs.contains("timerminute")) {
					Long timerSave1 = prefs.getLong("timerminute", 0 );

					Long  currentTime =  Long.valueOf(Calendar.getInstance().getTimeInMillis());


					if ((currentTime- timerSave1)>PlayerFileActivity.MaxMiliMinute) {
						isTimerMinuteRunning = false;

						SharedPreferences.Editor editor = prefs.edit();
						editor.remove("timerminute");
						editor.commit();

						if (PlayerFileActivity.activity != null ) {

							PlayerFileActivity.activity.showBanner();

							PlayerFileActivity.activity.showAddClose();

						}

						if (mTimerMinute != null) {
							mTimerMinute.cancel();
							mTimerMinute = null;
							this.cancel();
						}
					}



				}

			}
		};
		// The first check comes 60 seconds after scheduling, then every 60 seconds.
		mTimerMinute.schedule(mTimerTask, 60000L, 60000L);

	}




	/**
	 * Shows the spinner first. With share_list true it shares url_list through a shortened dynamic
	 * link. Otherwise it opens the chooser at once with an app recommendation and download link.
	 * Both paths log a "share" event, whose list_url_shared is empty for the app case, and
	 * mFirebaseAnalytics must already be set.
	 */
	private void createShareIntent(boolean share_list) {

		oneMoment = new SweetAlertDialog(CategoriesActivity.this, SweetAlertDialog.PROGRESS_TYPE);

		oneMoment.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
		oneMoment.setTitleText(getString(R.string.lblAMoment));
		oneMoment.setCancelable(false);
		oneMoment.show();

		String list_url_shared = "";
		String shared_type;

		if (share_list) {
			shared_type="list";

			list_url_shared = url_list;
			Uri link = Uri.parse(list_url_shared);

			// Sharing a list takes two steps. A long dynamic link is built locally, then shortened
			// asynchronously. The chooser opens only if shortening succeeds. On failure nothing is
			// shared and the spinner is closed.
			Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink()
					.setLink(link)
					.setDynamicLinkDomain(getString(R.string.firebase_app_code))
					// Open links with this app on Android
					.setAndroidParameters(
							new DynamicLink.AndroidParameters.Builder().build())
					// Open links with this app on iOS
					.setIosParameters(
							new DynamicLink.IosParameters.Builder("com.velsarex.player").build())
					.setIosParameters(
							new DynamicLink.IosParameters.Builder("com.velsarex.player")
									.setAppStoreId("YOUR_APP_STORE_ID")
									.build())
					.buildDynamicLink()
					.getUri();

			String value  = dynamicLinkUri.toString();
			// "&" is used because the built dynamic link already has a query string, so the extra
			// parameter joins it.
			String url = value+"&ofl=https://links.example";

			link = Uri.parse(url);

			FirebaseDynamicLinks.getInstance().createDynamicLink()
					.setLongLink(link)
					.setDynamicLinkDomain("links.example")
					.buildShortDynamicLink()
					.addOnCompleteListener(CategoriesActivity.this,
							new OnCompleteListener<ShortDynamicLink>() {
								@Override
								public void onComplete(Task<ShortDynamicLink> task) {
									if (task.isSuccessful()) {

										// Short link created

										Uri shortLink = task.getResult().getShortLink();
										Uri flowchartLink = task.getResult().getPreviewLink();
										String shortLinkStr = shortLink.toString();

										Intent shareIntent = new Intent(Intent.ACTION_SEND);
										shareIntent.setType("text/plain");
										shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
										// lblShareVideo is formatted with two arguments in order:
										// the list name, then the short link.
										shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
												String.format(Locale.getDefault(), getString(R.string.lblShareVideo), list_name, shortLinkStr));

										startActivity(Intent.createChooser(shareIntent, getString(R.string.lblsharein)));

									}
									else
									{
										oneMoment.dismiss();
									}
								}
							});

		}
		else
		{
			shared_type="app";

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.lblRecomendThisApp) + "https://player-download.example/descargar");

			startActivity(Intent.createChooser(shareIntent, getString(R.string.lblsharein)));
		}

		Bundle bundle = new Bundle();
		bundle.putString("list_url_shared", list_url_shared);
		bundle.putString("shared_type", shared_type);
		mFirebaseAnalytics.logEvent("share", bundle);

	}

	private void createSuggestionIntent() {

		// ACTION_SENDTO with a mailto URI limits the choice to mail apps. When none is installed,
		// resolveActivity returns null and nothing opens.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestion_subject));

		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * Tries the store app's market: scheme first and falls back to the web store page when no app
	 * handles it.
	 */
	private void createRateIntent() {

		final String appPackageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}

	}

	public void openHelp() {
		Intent myIntent = new Intent(CategoriesActivity.this, HelpActivity.class);
		CategoriesActivity.this.startActivity(myIntent);
	}

	public void openNotificaciones() {
		Intent myIntent = new Intent(CategoriesActivity.this, NotificationActivity.class);
		CategoriesActivity.this.startActivity(myIntent);
	}

	/**
	 * Opens the page inside the app's WebActivity rather than an external browser.
	 */
	public void navigateURL(String url) {
		Intent myIntent = new Intent(CategoriesActivity.this, WebActivity.class);
		myIntent.putExtra("url", url);
		CategoriesActivity.this.startActivity(myIntent);
	}

	/**
	 * A PREMIUM result from any request hides the banner now. needRecreate is cleared so onResume
	 * does not do it again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Constant.PREMIUM) {
			needRecreate = false;

			removeBanner();


		}

	}


	/**
	 * Both branches show NoPremiumMessageDialog. When isPremium is set the dialog shows
	 * lblVideoNotAvailableFunction with the lblShareSignal disabled style; otherwise it shows
	 * lblVideoChromecastFunction.
	 */
	private void callChromecast( ) {

		if(MainActivity.isPremium) {



			NoPremiumMessageDialog alert = new NoPremiumMessageDialog(this, true);
			alert.setMessage(this.getString(R.string.lblVideoNotAvailableFunction));
			alert.setDisabledStyle(this.getString(R.string.lblShareSignal));
			alert.setVertical();
			alert.show();
		}
		else {

			NoPremiumMessageDialog alert = new NoPremiumMessageDialog(this, true);
			alert.setMessage(this.getString(R.string.lblVideoChromecastFunction));
			alert.setVertical();
			alert.show();
		}

	}





	/**
	 * Tags the PremiumActivity launch with screen "categories_screen" and slides it in from the
	 * right. The click is logged only if analytics has been created.
	 */
	public void goToPremiumFromDialog(){
		Intent intent = new Intent( CategoriesActivity.this, PremiumActivity.class);
		intent.putExtra("screen", "categories_screen");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);


		Bundle bundle = new Bundle();
		bundle.putString("success", "1");
		if(mFirebaseAnalytics!=null)
			{mFirebaseAnalytics.logEvent("click_popup_player_nonpremium", bundle);}
	}
}
