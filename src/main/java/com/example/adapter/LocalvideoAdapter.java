/*
 * Binds LocalVideo entries to rows showing a name and a thumbnail bitmap, falling back to the
 * no-connection drawable when there is no bitmap. It keeps the caller's list as live data plus a
 * copy made at construction, and filter refills the live list from that copy by case-insensitive
 * name match.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.item.LocalVideo;
import com.velsarex.player.MainActivity;

import com.velsarex.player.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocalvideoAdapter extends ArrayAdapter<LocalVideo> {

	private LayoutInflater inflater;
	private int row;
	/**
	 * Same list object passed to the superclass; filter clears and refills it in place.
	 */
	private List<LocalVideo> itemsLatest;

	/**
	 * Copy taken once in the constructor, before any filtering, so an empty query restores every
	 * item.
	 */
	private ArrayList<LocalVideo> arraylist;

	public LocalvideoAdapter(Activity act, int resource,
							 List<LocalVideo> arrayList, int columnWidth) {
		super(act, resource, arrayList);
		row = resource;
		itemsLatest = arrayList;
		arraylist = new ArrayList<LocalVideo>();
		arraylist.addAll(itemsLatest);
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(row, parent, false);

			holder = new ViewHolder();

			holder.name =  convertView.findViewById(R.id.text);
			holder.picture =  convertView.findViewById(com.velsarex.player.R.id.picture);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With a null list or a position at or past its size, the view is returned without
		// binding.
		if (itemsLatest == null
				|| ((position + 1) > itemsLatest.size())) {

			return convertView;
		}

		final LocalVideo itemLatest = itemsLatest.get(position);

		holder.name.setText(itemLatest.getName());

		// The image is set on both branches, so a recycled row never keeps the previous row's
		// picture.
		if(itemLatest.getBitmap()!=null){
			holder.picture.setImageBitmap(itemLatest.getBitmap());
		}else{
			holder.picture.setImageResource(com.velsarex.player.R.drawable.ico_no_connection);
		}



		return convertView;
	}

	/**
	 * An empty query restores all items; otherwise a name matches if it contains the lowercased
	 * query, and charText must not be null.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());


		itemsLatest.clear();
		if (charText.length() == 0) {
			itemsLatest.addAll(arraylist);
		} else {
			for (LocalVideo model : arraylist) {
				if (model.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
					itemsLatest.add(model);
				}
			}
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {

		TextView name;
		ImageView picture;

	}

	/**
	 * Rewrites the "videos" set without entries equal to url ignoring case, then removes index
	 * position from MainActivity.arrayOfLatestVideo and calls the fragment's onResume.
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


			localPref.edit().remove("videos").apply();
		}
		if (newlistOfVideos != null)
			localPref.edit().putStringSet("videos", newlistOfVideos)
					.apply();

		MainActivity.arrayOfLatestVideo.remove(position);
		MainActivity.latestFragment.onResume();
	}
}
