/*
 * Loads the user's saved lists from the local database into the shared
 * MainActivity.arrayOfLatestVideo, orders them by star count, highest first, and binds them to a
 * ListView. The same path switches between the list and an empty-state panel that offers to add a
 * list. onCreateView and refresh repeat this load, sort and show path, and refresh is what
 * removeList calls after deleting a row. Tapping an entry shows a blocking progress dialog on the
 * activity and hands the position to the activity's update check on a background thread.
 * loadIntestitial loads an interstitial ad and opens CategoriesActivity with objAllBean's details
 * when the ad is dismissed, fails to show, fails to load or throws.
 */
package com.velsarex.player.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.adapter.LatestGridAdapter;
import com.example.item.ItemLatest;
import com.example.util.JsonUtils;
import com.example.util.tickydb.MyDB;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.velsarex.player.CategoriesActivity;
import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.velsarex.player.views.SemiboldTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LatestFragment extends Fragment {
	ListView lsv_latest;
	JsonUtils util;
	/**
	 * Its categories, name and URL are what every ad path sends to CategoriesActivity.
	 * onCreateView and refresh leave it set to the last item of the sorted list.
	 */
	public ItemLatest objAllBean;
	LatestGridAdapter objAdapter;
	MyDB myDB;
	/**
	 * Set true when an ad load starts and set false only once an ad has loaded, so it stays true
	 * after a failed load.
	 */
	public boolean adWaitResponse;
	/**
	 * When true, a freshly loaded ad is shown even if the caller passed needStart as false.
	 */
	public boolean timepassed;

	public LatestFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

		setHasOptionsMenu(true);

		lsv_latest = rootView.findViewById(R.id.lsv_latest);


		// The shared list is emptied in place rather than replaced, so any other holder of the
		// same reference sees the reloaded contents.
		if (MainActivity.arrayOfLatestVideo == null) {
			MainActivity.arrayOfLatestVideo = new ArrayList<>();
		} else {
			MainActivity.arrayOfLatestVideo.clear();
		}


		if (myDB == null) {
			myDB = new MyDB(getContext());
		}
		// Each row becomes one ItemLatest. Column 1 gives the id, column 2 the name, description
		// and category name, column 5 the image, column 6 the videos and column 7 the categories.
		// The video URL is set from column 6 and then again from column 8, so column 8 wins.
		Cursor cursor = myDB.getVideoLists();
		if (cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				ItemLatest objItem = new ItemLatest();
				objItem.setCategoryName(cursor.getString(2));
				objItem.setCategoryId(0);
				objItem.setVideoId(cursor.getString(1));
				objItem.setId(cursor.getString(1));
				objItem.flag = false;
				objItem.setDescription(cursor.getString(2));
				objItem.setDuration("");
				objItem.setVideoUrl(cursor.getString(6));
				objItem.setVideoName(cursor.getString(2));
				objItem.setCategories(cursor.getString(7));
				objItem.setVideos(cursor.getString(6));
				objItem.setVideoUrl(cursor.getString(8));
				objItem.setImageUrl(cursor.getString(5));
				// The star count is the number of rows getStarPerEntry returns for this id with
				// first argument 1. With zero rows the counter keeps ItemLatest's default.
				Cursor cStarNo = myDB.getStarPerEntry(1, objItem.getId());
				if (cStarNo.getCount() > 0) {
					objItem.setCounter(cStarNo.getCount());
				}
				cStarNo.close();
				MainActivity.arrayOfLatestVideo.add(objItem);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// sort by number of stars in descending order
		Collections.sort(MainActivity.arrayOfLatestVideo, (firstItem, secondItem) -> {
            if (firstItem.getCounter() > secondItem.getCounter()) {
                return -1;
            } else if (firstItem.getCounter() < secondItem.getCounter()) {
                return 1;
            } else {
                return 0;
            }
        });

		util = new JsonUtils(getActivity());

		if (MainActivity.arrayOfLatestVideo != null && MainActivity.arrayOfLatestVideo.size() > 0) {
			// make_list appears only while the help has not been closed and an ad is due.
			if (!MainActivity.onHelpClose && MainActivity.needShowAd) {
				MainActivity.activity.findViewById(R.id.make_list).setVisibility(View.VISIBLE);
			}
			MainActivity.activity.findViewById(R.id.container_total).setVisibility(View.VISIBLE);
			lsv_latest.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_list_container).setVisibility(View.GONE);
			// After the loop objAllBean holds the last item in sorted order, one with the fewest
			// stars. With three items it ends at index 2.
			for (int i = 0; i < MainActivity.arrayOfLatestVideo.size(); i++) {
				objAllBean = MainActivity.arrayOfLatestVideo.get(i);
			}
			setAdapterToListview();
		} else {
			// With no lists, refresh_list is hidden and onHelpClose is forced true, so this code
			// will not show make_list on later loads. The empty panel's button asks the activity
			// to start a new list.
			MainActivity.activity.findViewById(R.id.refresh_list).setVisibility(View.GONE);
			MainActivity.onHelpClose = true;
			lsv_latest.setVisibility(View.GONE);
			MainActivity.activity.findViewById(R.id.container_total).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_list_container).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.add_list_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MainActivity.activity.showAddNewList();
				}
			});
		}

		// The progress dialog is not cancellable, so it stays up until a later step dismisses it.
		// checkForListUpdates gets the clicked position and runs off the main thread through
		// AsyncTask.execute.
		lsv_latest.setOnItemClickListener((parent, view, position, id) -> {
            if (MainActivity.activity != null) {
                MainActivity.activity.checkRemote();
            }
            MainActivity.activity.progress = new SweetAlertDialog(MainActivity.activity, SweetAlertDialog.PROGRESS_TYPE);
            MainActivity.activity.progress.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
            MainActivity.activity.progress.setTitleText(getString(R.string.lblloadinglist));
            MainActivity.activity.progress.setCancelable(false);
            MainActivity.activity.progress.show();

            AsyncTask.execute(() -> {
                MainActivity.activity.checkForListUpdates( true, position);

            });

        });

		MainActivity.mFirebaseAnalytics.setCurrentScreen(MainActivity.activity, "Listas" + " - " + "Listas", null /* class override */);
		return rootView;
	}

	/**
	 * Marks adWaitResponse and starts an interstitial load. A loaded ad is stored on the activity
	 * together with the callbacks below. It is shown at once only if needStart or timepassed is
	 * true; otherwise it is only stored.
	 */
	public void loadIntestitial(final boolean needStart) {
		AdRequest adRequest = new AdRequest.Builder().build();
		adWaitResponse = true;
		try {
			InterstitialAd.load(MainActivity.activity,getString(R.string.admob_intertestial_id), adRequest, new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd interstitialAd) {
					super.onAdLoaded(interstitialAd);
					MainActivity.activity.interstitialAdIsLoaded = true;

					MainActivity.activity.mInterstitialAd = interstitialAd;

					// Both navigating callbacks use overridePendingTransition(0,0), so the switch
					// to CategoriesActivity has no animation. On dismissal the progress dialog is
					// closed before the activity starts; on failure to show it is closed after.
					MainActivity.activity.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdFailedToShowFullScreenContent(AdError error) {
							super.onAdFailedToShowFullScreenContent(error);
							Intent intent = new Intent(MainActivity.activity, CategoriesActivity.class);
							intent.putExtra("categories", objAllBean.getCategories());
							intent.putExtra("video_name", objAllBean.getVideoName());
							intent.putExtra("video_url", objAllBean.getVideoUrl());

							intent.putExtra("list_name",  objAllBean.getVideoName());
							MainActivity.activity.startActivity(intent);
							MainActivity.activity.overridePendingTransition(0,0);

							if (MainActivity.activity.progress != null && MainActivity.activity.progress.isShowing()) {
								MainActivity.activity.progress.dismiss();
							}
						}

						@Override
						public void onAdShowedFullScreenContent() {
							super.onAdShowedFullScreenContent();
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							super.onAdDismissedFullScreenContent();
							if (MainActivity.activity.progress != null && MainActivity.activity.progress.isShowing()) {
								MainActivity.activity.progress.dismiss();
							}
							Intent intent = new Intent(MainActivity.activity, CategoriesActivity.class);
							intent.putExtra("categories", objAllBean.getCategories());
							intent.putExtra("video_name", objAllBean.getVideoName());
							intent.putExtra("video_url", objAllBean.getVideoUrl());

							intent.putExtra("list_name",  objAllBean.getVideoName());
							MainActivity.activity.startActivity(intent);
							MainActivity.activity.overridePendingTransition(0,0);
						}

						@Override
						public void onAdImpression() {
							super.onAdImpression();
						}
					});

					adWaitResponse = false;

					// showInterstitial checks interstitialAdIsLoaded, so that flag and
					// mInterstitialAd must already be set above for the ad to appear.
					if (needStart || timepassed) {
						showInterstitial();
						if (MainActivity.activity.progress != null && MainActivity.activity.progress.isShowing()) {
							MainActivity.activity.progress.dismiss();
						}
					}
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					super.onAdFailedToLoad(loadAdError);
					MainActivity.activity.interstitialAdIsLoaded = false;

					Intent intent = new Intent(MainActivity.activity, CategoriesActivity.class);
					intent.putExtra("categories", objAllBean.getCategories());
					intent.putExtra("video_name", objAllBean.getVideoName());
					intent.putExtra("video_url", objAllBean.getVideoUrl());

					intent.putExtra("list_name",  objAllBean.getVideoName());
					MainActivity.activity.startActivity(intent);
					MainActivity.activity.overridePendingTransition(0,0);
					if (MainActivity.activity.progress != null && MainActivity.activity.progress.isShowing()) {
						MainActivity.activity.progress.dismiss();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			MainActivity.activity.interstitialAdIsLoaded = false;

			Intent intent = new Intent(MainActivity.activity, CategoriesActivity.class);
			intent.putExtra("categories", objAllBean.getCategories());
			intent.putExtra("video_name", objAllBean.getVideoName());
			intent.putExtra("video_url", objAllBean.getVideoUrl());

			intent.putExtra("list_name",  objAllBean.getVideoName());
			MainActivity.activity.startActivity(intent);
			MainActivity.activity.overridePendingTransition(0,0);
			if (MainActivity.activity.progress != null && MainActivity.activity.progress.isShowing()) {
				MainActivity.activity.progress.dismiss();
			}
		}
	}

	/**
	 * Repeats onCreateView's load against the view that already exists. Before onCreateView, or
	 * after the view is destroyed, getView returns null and nothing happens. Unlike onCreateView
	 * it also shows scroll_menu_top and names the analytics screen after the class. The item click
	 * listener set in onCreateView stays on the same ListView.
	 */
	public void refresh() {
		final View rootView = getView();
		if (rootView == null)
			return;
		lsv_latest = rootView.findViewById(R.id.lsv_latest);


		if (MainActivity.arrayOfLatestVideo == null) {
			MainActivity.arrayOfLatestVideo = new ArrayList<>();
		} else {
			MainActivity.arrayOfLatestVideo.clear();
		}


		if (myDB == null) {
			myDB = new MyDB(getContext());
		}
		Cursor cursor = myDB.getVideoLists();
		if (cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				ItemLatest objItem = new ItemLatest();
				objItem.setCategoryName(cursor.getString(2));
				objItem.setCategoryId(0);
				objItem.setVideoId(cursor.getString(1));
				objItem.setId(cursor.getString(1));
				objItem.flag = false;
				objItem.setDescription(cursor.getString(2));
				objItem.setDuration("");
				objItem.setVideoUrl(cursor.getString(6));
				objItem.setVideoName(cursor.getString(2));
				objItem.setCategories(cursor.getString(7));
				objItem.setVideos(cursor.getString(6));
				objItem.setVideoUrl(cursor.getString(8));
				objItem.setImageUrl(cursor.getString(5));
				Cursor cStarNo = myDB.getStarPerEntry(1, objItem.getId());
				if (cStarNo.getCount() > 0) {
					objItem.setCounter(cStarNo.getCount());
				}
				cStarNo.close();
				MainActivity.arrayOfLatestVideo.add(objItem);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// sort by number of stars in descending order
		Collections.sort(MainActivity.arrayOfLatestVideo, new Comparator<ItemLatest>() {
			@Override
			public int compare(ItemLatest firstItem, final ItemLatest secondItem) {
				Double s1 = (double) secondItem.getCounter();
				Double s2 = (double) firstItem.getCounter();
				return s1.compareTo(s2);
			}
		});

		util = new JsonUtils(getActivity());

		if (MainActivity.arrayOfLatestVideo != null && MainActivity.arrayOfLatestVideo.size() > 0) {
			setAdapterToListview();
		}

		if (MainActivity.arrayOfLatestVideo != null && MainActivity.arrayOfLatestVideo.size() > 0) {
			if (!MainActivity.onHelpClose && MainActivity.needShowAd) {
				MainActivity.activity.findViewById(R.id.make_list).setVisibility(View.VISIBLE);
			}
			MainActivity.activity.findViewById(R.id.container_total).setVisibility(View.VISIBLE);
			lsv_latest.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_list_container).setVisibility(View.GONE);
			for (int i = 0; i < MainActivity.arrayOfLatestVideo.size(); i++) {
				objAllBean = MainActivity.arrayOfLatestVideo.get(i);
			}
			setAdapterToListview();
		} else {
			MainActivity.activity.findViewById(R.id.refresh_list).setVisibility(View.GONE);
			MainActivity.onHelpClose = true;
			lsv_latest.setVisibility(View.GONE);
			MainActivity.activity.findViewById(R.id.container_total).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_list_container).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.add_list_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MainActivity.activity.showAddNewList();
				}
			});
		}
		MainActivity.activity.findViewById(R.id.scroll_menu_top).setVisibility(View.VISIBLE);
		MainActivity.mFirebaseAnalytics.setCurrentScreen(MainActivity.activity, LatestFragment.this.getClass().getSimpleName(), LatestFragment.this
				.getClass().getSimpleName() /* class override */);
	}

	/**
	 * objAdapter exists only after setAdapterToListview has run, so this does nothing until a
	 * non-empty load has happened.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(objAdapter != null){
			objAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posts to the main looper so it can be called from any thread. The adapter is built when the
	 * runnable runs, so it sees the list as it is at that moment, and the step is skipped if the
	 * fragment has been detached. Three lists give the title the lblYourLists text followed by
	 * (3).
	 */
	public void setAdapterToListview() {
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.arrayOfLatestVideo != null && getActivity() != null) {
					objAdapter = new LatestGridAdapter(getActivity(), R.layout.latest_lsv_item,
							MainActivity.arrayOfLatestVideo, 0);

					if(lsv_latest != null){
						lsv_latest.setAdapter(objAdapter);
					}

					if (MainActivity.arrayOfLatestVideo.size() > 0) {
						SemiboldTextView list_title = MainActivity.activity.findViewById(R.id.list_title);
						list_title.setText(getString(R.string.lblYourLists) + " (" + MainActivity.arrayOfLatestVideo.size() + ")");
					}
				}
			}
		});
	}

	/**
	 * Compares the name with each item's video URL, ignoring case, then deletes the first match's
	 * row by id and reloads through MainActivity.latestFragment. The loop breaks at once because
	 * refresh rebuilds the list it is walking. A null name or no match changes nothing.
	 */
	public void removeList(String listName) {
		if(listName != null) {
			for (int i = 0; i < MainActivity.arrayOfLatestVideo.size(); i++) {
				if (MainActivity.arrayOfLatestVideo.get(i).getVideoUrl().equalsIgnoreCase(listName)) {
					if (myDB == null) {
						myDB = new MyDB(getContext());
					}
					myDB.deletePlaylist("" + MainActivity.arrayOfLatestVideo.get(i).getId());
					MainActivity.latestFragment.refresh();
					break;
				}
			}
		}
	}

	/**
	 * Shows the ad stored on the activity only when the loaded flag is set. An exception while
	 * showing is printed and otherwise ignored.
	 */
	private void showInterstitial()
	{
		if (MainActivity.activity.interstitialAdIsLoaded) {
			try {
				MainActivity.activity.mInterstitialAd.show(MainActivity.activity);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}


	}
}
