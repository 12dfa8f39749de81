package com.example.item;

import android.graphics.Bitmap;

/**
 * A video file found on the device: its name, its path and a thumbnail.
 */
public class LocalVideo {

	private String name;
	private String url;
	private Bitmap bitmap;

	public LocalVideo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String path) {
		this.url = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
