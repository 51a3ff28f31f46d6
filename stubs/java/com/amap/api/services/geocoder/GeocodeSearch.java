/*
 * Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder): forward and
 * reverse geocoding, answered from the query itself (see core.Places) and delivered asynchronously
 * to the listener on the main thread, with result code 0 (success).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	/** Coordinate type of AMap's own (GCJ-02) coordinates. */
	public static final String AMAP = "autonavi";

	private final Handler mMain = new Handler(Looper.getMainLooper());

	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		LatLonPoint point = Places.of(query.city, query.locationName).pointFor(query.locationName, 3000);
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		addresses.add(new GeocodeAddress(point));
		final GeocodeResult result = new GeocodeResult(addresses);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGeocodeSearched(result, 0);
			}
		});
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		Places region = Places.nearest(query.point);
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(region.province, region.city,
				region.district, region.province + region.city + region.district + region.streetOf(query.point)));
		mMain.post(new Runnable() {
			@Override
			public void run() {
				mListener.onRegeocodeSearched(result, 0);
			}
		});
	}

	public interface OnGeocodeSearchListener {

		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
