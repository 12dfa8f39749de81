/*
 * A plain data holder for one list row: a few fields are public and written directly, the rest sit
 * behind getters and setters that store and return each value exactly as given, with no checks,
 * conversions or copies.
 */
package com.example.item;

import java.util.ArrayList;
import java.util.List;

/**
 * One playlist, category or video row as the lists and MyDB fill it.
 */
public class ItemLatest {

	public boolean flag;
	public boolean isLocal;
	public String localData;
	public int videoCount;

	private String Id;
	private String CategoryName;
	private String Duration;
	private String VideoUrl;
	private String VideoName;
	private String Categories;
	private String Videos;
	/**
	 * ImageUrl starts as a non-null string, unlike the other String fields, so getImageUrl returns
	 * a string before any setter runs; setImageUrl(null) can still make it null.
	 */
	private String ImageUrl = "";
	private String Second_url;
	private String Third_url;
	private String CastUrl;
	private String VideoId;
	private String Description;
	private String App_promo;
	private int CategoryId;
	private double Counter;
	private boolean Blockedapp;
	/**
	 * BalancerUrls starts as an empty list, so getBalancerUrls never returns null unless
	 * setBalancerUrls is given null.
	 */
	private List<String> BalancerUrls = new ArrayList<String>();

	public ItemLatest() {
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}

	public String getVideoName() {
		return VideoName;
	}

	public void setVideoName(String videoName) {
		VideoName = videoName;
	}

	public String getCategories() {
		return Categories;
	}

	public void setCategories(String categories) {
		Categories = categories;
	}

	public String getVideos() {
		return Videos;
	}

	public void setVideos(String videos) {
		Videos = videos;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getSecond_url() {
		return Second_url;
	}

	public void setSecond_url(String second_url) {
		Second_url = second_url;
	}

	public String getThird_url() {
		return Third_url;
	}

	public void setThird_url(String third_url) {
		Third_url = third_url;
	}

	public String getCastUrl() {
		return CastUrl;
	}

	public void setCastUrl(String castUrl) {
		CastUrl = castUrl;
	}

	public void setVideoId(String videoId) {
		VideoId = videoId;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getApp_promo() {
		return App_promo;
	}

	public int getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}

	public double getCounter() {
		return Counter;
	}

	public void setCounter(double counter) {
		Counter = counter;
	}

	public boolean getBlockedapp() {
		return Blockedapp;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller adding or removing URLs changes this
	 * item.
	 */
	public List<String> getBalancerUrls() {
		return BalancerUrls;
	}

	/**
	 * Stores the caller's own ArrayList reference, so later changes the caller makes to that list
	 * show through getBalancerUrls; null is stored as given.
	 */
	public void setBalancerUrls(ArrayList<String> balancerUrls) {
		BalancerUrls = balancerUrls;
	}
}
