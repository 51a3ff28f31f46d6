/*
 * Stand-in for the AMap search SDK's PoiSearch (com.amap.api.services.poisearch): place search,
 * answered from the query itself (see core.Places): each keyword of the query ("|" separates them)
 * becomes one place, inside the search bound when one is set, else in the asked city. Results arrive
 * asynchronously on the main thread with result code 0 (success).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

	private final Query mQuery;

	private SearchBound mBound;

	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (String keyword : mQuery.keyword.split("\\|")) {
			if (keyword.length() == 0) {
				continue;
			}
			LatLonPoint point;
			if (mBound != null) {
				point = Places.offset(mBound.center.getLatitude(), mBound.center.getLongitude(),
						keyword, mBound.radius);
			} else {
				point = Places.of(mQuery.city, keyword).pointFor(keyword, 3000);
			}
			Places region = Places.nearest(point);
			found.add(new PoiItem(point, keyword, region.streetOf(point), region));
		}
		if (mBound != null && mBound.distanceSort) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Float.compare(Places.distance(mBound.center, a.getLatLonPoint()),
							Places.distance(mBound.center, b.getLatLonPoint()));
				}
			});
		}
		int from = Math.min(found.size(), mQuery.pageNum * mQuery.pageSize);
		int to = Math.min(found.size(), from + mQuery.pageSize);
		final PoiResult result = new PoiResult(new ArrayList<PoiItem>(found.subList(from, to)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onPoiSearched(result, 0);
			}
		});
	}

	public static class Query {

		final String keyword;

		final String city;

		int pageSize = 20;

		int pageNum;

		/** The category narrows nothing here: the stand-in's places are the keywords themselves. */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}

		/** No effect: the stand-in's places carry no discounts. */
		public void setLimitDiscount(boolean limit) {
		}

		/** No effect: the stand-in's places carry no group-buy offers. */
		public void setLimitGroupbuy(boolean limit) {
		}
	}

	public static class SearchBound {

		final LatLonPoint center;

		final int radius;

		final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	public interface OnPoiSearchListener {

		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
