/*
 * Stand-in for the AMap search SDK's PoiItem (com.amap.api.services.core): one place found by PoiSearch.
 */
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint mPoint;

	private final String mTitle;

	private final String mSnippet;

	private final Places mRegion;

	public PoiItem(LatLonPoint point, String title, String snippet, Places region) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
		mRegion = region;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The street part of the address. */
	public String getSnippet() {
		return mSnippet;
	}

	public String getProvinceName() {
		return mRegion.province;
	}

	public String getCityName() {
		return mRegion.city;
	}

	/** The district. */
	public String getAdName() {
		return mRegion.district;
	}
}
