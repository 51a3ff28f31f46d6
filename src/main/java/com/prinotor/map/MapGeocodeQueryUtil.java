/*
 * Runs one asynchronous forward geocode of an address text within a city, started by the
 * constructor. It passes the result and status code to the BackGeocodeResult it was given.
 * Reverse-geocode results are ignored.
 */
package com.prinotor.map;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

public class MapGeocodeQueryUtil implements GeocodeSearch.OnGeocodeSearchListener {
	
	GeocodeSearch  geocoderSearch;
	BackGeocodeResult mBackGeocodeResult;
	
	public interface BackGeocodeResult{
		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
	
	public MapGeocodeQueryUtil(Context context, String query, String city,BackGeocodeResult backGeocodeResult){

		geocoderSearch = new GeocodeSearch(context);

		geocoderSearch.setOnGeocodeSearchListener(this);

		GeocodeQuery geocodequery = new GeocodeQuery(query, city);

		geocoderSearch.getFromLocationNameAsyn(geocodequery);// 设置异步地理编码请求

		mBackGeocodeResult = backGeocodeResult;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// With a null callback, the result is discarded.
		if(mBackGeocodeResult != null){
			mBackGeocodeResult.onGeocodeSearched(result, rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
	}

}
