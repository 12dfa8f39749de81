/*
 * Binds ItemLatest entries to grid rows showing an image, a five-star rating from a counter, a
 * status line, and optional delete and share or play buttons. It keeps the caller's list as the
 * live data that getView reads, plus a copy taken at construction that filter rebuilds it from.
 * Share and play are wired only when the host is MainActivity, and they read its static flags and
 * fields. Delete strips the item's local path from the "videos" string set in shared preferences,
 * drops the row from MainActivity's list, and calls the latest fragment's onResume.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.item.ItemLatest;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.velsarex.player.views.RegularTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LatestGridAdapter extends ArrayAdapter<ItemLatest> {

    private LayoutInflater inflater;
    /**
     * Layout resource inflated for each new row.
     */
    private int row;
    /**
     * Same list object passed to the superclass; filter clears and refills it in place, so the
     * caller's list changes with it.
     */
    private List<ItemLatest> itemsLatest;
    private Activity activity;
    /**
     * Full copy made once in the constructor; filter reads only this copy, so later changes to the
     * live list are not seen by filter.
     */
    private ArrayList<ItemLatest> arraylist;

    public LatestGridAdapter(Activity act, int resource,
                             List<ItemLatest> arrayList, int columnWidth) {
        // The copy is taken before any filtering so an empty query can restore every item.
        super(act, resource, arrayList);
        row = resource;
        activity = act;
        itemsLatest = arrayList;
        arraylist = new ArrayList<>();
        arraylist.addAll(itemsLatest);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Child views are looked up only when a row is inflated; recycled rows reuse the holder
        // from the tag, so every view below must be set again for each position or it keeps the
        // old row's state.
        if (convertView == null) {

            convertView = inflater.inflate(row, parent, false);

            holder = new ViewHolder();

            holder.imgv_latetst = convertView.findViewById(R.id.picture);
            holder.star_bookmark1 = convertView.findViewById(R.id.star_bookmark1);
            holder.star_bookmark2 = convertView.findViewById(R.id.star_bookmark2);
            holder.star_bookmark3 = convertView.findViewById(R.id.star_bookmark3);
            holder.star_bookmark4 = convertView.findViewById(R.id.star_bookmark4);
            holder.star_bookmark5 = convertView.findViewById(R.id.star_bookmark5);
            holder.name = convertView.findViewById(R.id.text);
            holder.txt_category = convertView.findViewById(R.id.text_category);
            holder.delete =  convertView.findViewById(R.id.delete);
            holder.share = convertView.findViewById(R.id.btn_share);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With a null list, or a position at or past the end (position 5 of 5 items), the view is
        // returned without binding.
        if (itemsLatest == null
                || ((position + 1) > itemsLatest.size())) {

            return convertView;
        }

        final ItemLatest itemLatest = itemsLatest.get(position);

        // The button shows only under MainActivity with either flag on; showShare wins when both
        // are set, and the item goes into the tag so the shared listeners know which row was
        // tapped.
        if (activity instanceof MainActivity) {
            if (MainActivity.showShare || MainActivity.showReproduce) {
                holder.share.setVisibility(View.VISIBLE);
                if (MainActivity.showShare) {
                    holder.share.setTag(itemLatest);
                    holder.share.setText(R.string.lblShare);
                    holder.share.setOnClickListener(shareClick);
                } else {
                    holder.share.setText(R.string.lblPlay);
                    holder.share.setTag(itemLatest);
                    holder.share.setOnClickListener(playClick);
                }
            } else {
                holder.share.setVisibility(View.GONE);
            }
        } else {
            holder.share.setVisibility(View.GONE);
        }
        // An empty URL picks one of two drawables by flag; otherwise Picasso loads the URL and
        // shows the no-connection drawable while loading and on error.
        if (itemLatest.getImageUrl().length() == 0) {
            if (!itemLatest.flag) {
                holder.imgv_latetst.setImageResource(R.drawable.ico_no_connection);
            } else {
                holder.imgv_latetst.setImageResource(R.drawable.default_connection);

            }
        } else {
            String url = itemLatest.getImageUrl();

            Picasso.get().load(url).placeholder(R.drawable.ico_no_connection).error(R.drawable.ico_no_connection)
                    .into(holder.imgv_latetst);
        }

        // Delete is hidden for non-local items so a recycled row does not keep the button.
        if(itemLatest.isLocal){
            holder.delete.setVisibility(View.VISIBLE);
            // The tag packs the local path and row index into one string, for example "a.mp4" at
            // row 3 becomes "a.mp4position3"; the click handler below splits it at the last
            // "position", so a path that contains the word keeps it.
            String videoToDelete = itemLatest.localData+"position"+position;
            holder.delete.setTag(videoToDelete);
            // Worked through for "a.mp4position3": lastIndexOf gives 5, adding 8 (the length of
            // "position") gives 13, so the index is "3" and the path is substring(0, 5), "a.mp4".
            holder.delete.setOnClickListener(v->{
                String videoTagInfo  = (String) v.getTag();
                int position1 = videoTagInfo.lastIndexOf("position");
                String positionToRemove = videoTagInfo.substring(position1+8,videoTagInfo.length());
                String urlToRemove = videoTagInfo.substring(0,position1);
                removeFromPreferences(urlToRemove,Integer.valueOf(positionToRemove));
            });
        }else{
            holder.delete.setVisibility(View.GONE);
        }

        // The category name set here is replaced just below by the status text, and for category 1
        // again by a video count.
        holder.name.setText(itemLatest.getVideoName());
        holder.txt_category.setText(itemLatest.getCategoryName());


        // A non-empty duration shows the available label, an empty one the update label.
        if (itemLatest.getDuration().length() > 0) {
            holder.txt_category.setText(R.string.lblAvailable);
        } else {
            holder.txt_category.setText(R.string.lblUpdateNow);
        }

        // Each threshold fills one more star; a counter of 60 passes 10, 25 and 50, so three stars
        // are filled and the other two are set empty, as a reused row may show filled ones.
        if (itemLatest.getCounter() >= 10) {
            holder.star_bookmark1.setImageResource(R.drawable.bookmark_star);
        } else {
            holder.star_bookmark1.setImageResource(R.drawable.bg_star_empty);
        }
        if (itemLatest.getCounter() >= 25) {
            holder.star_bookmark2.setImageResource(R.drawable.bookmark_star);
        } else {
            holder.star_bookmark2.setImageResource(R.drawable.bg_star_empty);
        }
        if (itemLatest.getCounter() >= 50) {
            holder.star_bookmark3.setImageResource(R.drawable.bookmark_star);
        } else {
            holder.star_bookmark3.setImageResource(R.drawable.bg_star_empty);
        }
        if (itemLatest.getCounter() >= 100) {
            holder.star_bookmark4.setImageResource(R.drawable.bookmark_star);
        } else {
            holder.star_bookmark4.setImageResource(R.drawable.bg_star_empty);
        }
        if (itemLatest.getCounter() >= 150) {
            holder.star_bookmark5.setImageResource(R.drawable.bookmark_star);
        } else {
            holder.star_bookmark5.setImageResource(R.drawable.bg_star_empty);
        }
        // Exactly one video uses the singular label; any other count, zero included, uses the
        // plural.
        if (itemLatest.getCategoryId() == 1) {
            if (itemLatest.videoCount == 1) {
                holder.txt_category.setText(String.format(Locale.getDefault(),
                        "%d %s", itemLatest.videoCount, activity.getString(R.string.lblvideo)));
            } else {
                holder.txt_category.setText(String.format(Locale.getDefault(),
                        "%d %s", itemLatest.videoCount, activity.getString(R.string.lblvideos)));
            }

        }


        return convertView;
    }

    /**
     * Case-insensitive substring match on the video name using the default locale; an empty query
     * restores the full copy, and charText must not be null since it is lowercased first.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());


        itemsLatest.clear();
        if (charText.length() == 0) {
            itemsLatest.addAll(arraylist);
        } else {
            for (ItemLatest model : arraylist) {
                if (model.getVideoName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    itemsLatest.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows a loading dialog, builds a long dynamic link around the video URL on the app's link
     * domain, adds a fallback parameter, shortens it, and on success opens a share chooser with
     * the name and short link.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            ((MainActivity) activity).showProgress(R.string.lblLoading, false);

            final ItemLatest entry = (ItemLatest) (view.getTag());
            // Both names hold the same video URL, one for list tracking and one for the analytics
            // bundle and deep link.
            final String	callTrackingLink = entry.getVideoUrl(),
            listUrlToShare = entry.getVideoUrl();
            Uri deepLink = Uri.parse(listUrlToShare);

            DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(deepLink).setDynamicLinkDomain(getContext().getString(R.string.firebase_app_code)).setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build()).setIosParameters(new DynamicLink.IosParameters.Builder("com.velsarex.player").build()).setIosParameters(new DynamicLink.IosParameters.Builder("com.velsarex.player").setAppStoreId("YOUR_APP_STORE_ID").build()).buildDynamicLink();
            Uri mInvitationUrl =  dynamicLink.getUri();
            String link = mInvitationUrl.toString();

            // The fallback parameter is added by string concatenation to the built long link and
            // then parsed back into a Uri for the shortening request.
            link += "&ofl=https://sharelinks.example";
            mInvitationUrl = Uri.parse(link);

            // The share sheet opens only if shortening succeeds; on failure the loading dialog
            // closes and nothing is shared.
            FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(mInvitationUrl)
                .setDynamicLinkDomain("sharelinks.example")
                .buildShortDynamicLink().addOnCompleteListener(activity, task -> {
                                if (task.isSuccessful()) {
                                    String url = task.getResult().getShortLink().toString();
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                                            String.format(Locale.getDefault(),
                                                    activity.getString(R.string.lblShareVideo), entry.getVideoName(), url));
                                    getContext().startActivity(Intent.createChooser(
                                            shareIntent, activity.getString(R.string.lblsharein)));
                                } else {
                                    ((MainActivity) activity).hideProgress();
                                }
                            });
            //listener for bundle tracking on firebase, video play or list play.
            Bundle bundle = new Bundle();
            bundle.putString("option", "share");
            if (MainActivity.mFirebaseAnalytics != null)
                MainActivity.mFirebaseAnalytics.logEvent("click_list_button", bundle);
            //tracking for specific video or list shared
            Bundle shareBundle = new Bundle();
            shareBundle.putString("list_url_shared", listUrlToShare);
            shareBundle.putString("shared_type", "list");
            if (MainActivity.mFirebaseAnalytics != null)
                MainActivity.mFirebaseAnalytics.logEvent("share", shareBundle);

            // Reports the share for this item's category and URL through MainActivity's tracking
            // call.
            MainActivity.activity.callListTracking(entry.getCategoryName(), callTrackingLink, "share");

        }

    };

    /**
     * Logs the play event, shows a non-cancelable progress dialog stored on
     * MainActivity.activity.progress where other code can reach it, then runs the list update
     * check on AsyncTask's background executor.
     */
    View.OnClickListener playClick = view -> {
        //listener for bundle tracking on firebase, video play or list play.
        Bundle bundle = new Bundle();
        bundle.putString("option", "play");
        if (MainActivity.mFirebaseAnalytics != null)
            MainActivity.mFirebaseAnalytics.logEvent("click_list_button", bundle);
        MainActivity.activity.progress = new SweetAlertDialog(MainActivity.activity, SweetAlertDialog.PROGRESS_TYPE);
        MainActivity.activity.progress.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
        MainActivity.activity.progress.setTitleText(activity.getString(R.string.lblloadinglist));
        MainActivity.activity.progress.setCancelable(false);

        MainActivity.activity.progress.show();
        // The item's index in MainActivity.arrayOfLatestVideo is found with indexOf on the tag,
        // which gives -1 if the item is not in that list.
        AsyncTask.execute(() -> MainActivity.activity.checkForListUpdates( true,MainActivity.arrayOfLatestVideo.indexOf(view.getTag())));

    };

    /**
     * Holds the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    private static class ViewHolder {

        CircularImageView imgv_latetst;
        ImageView star_bookmark1,star_bookmark2,star_bookmark3,star_bookmark4,star_bookmark5;
        TextView name, txt_category,delete;
        RegularTextView share;
    }

    /**
     * Builds a new set with every entry except those equal to url ignoring case, rather than
     * editing the set returned by getStringSet, which Android forbids modifying. If the key is
     * absent nothing is written, but the list row is still removed. position is an index into
     * MainActivity.arrayOfLatestVideo, and the fragment's onResume is called directly afterwards.
     */
    private void removeFromPreferences(String url, int position) {
        SharedPreferences localPref = getContext().getSharedPreferences("localPreferences",
                Context.MODE_PRIVATE);

        Set<String> listOfVideos = localPref.getStringSet("videos", null);
        Set<String> newlistOfVideos = null;
        if (listOfVideos != null) {

            newlistOfVideos = new HashSet<>();
            for (String e : listOfVideos) {

                if (!e
                        .equalsIgnoreCase(url)) {
                    newlistOfVideos.add(e);
                }
            }


            // The key is removed and the new set written in two separate apply calls, applied in
            // that order.
            localPref.edit().remove("videos").apply();
        }
        if (newlistOfVideos != null)
            localPref.edit().putStringSet("videos", newlistOfVideos)
                    .apply();

        MainActivity.arrayOfLatestVideo.remove(position);
        MainActivity.latestFragment.onResume();
    }
}
