/*
 * Keeps one draggable marker on an AMap map, placed just north-east of the last significant
 * location fix. setLocation and setMark both call resetOverlay, which clears every object on the
 * map and redraws the marker. Nothing is drawn until both a location and a marker image have been
 * set.
 */
package com.prinotor.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

public class MarkManager {
	private AMap aMap;
	Context mContext;
	AMapLocation mCurrentLocation;
	int mMarkResId = -1;
	
	public MarkManager(AMap amap,Context context) {
		super();
		aMap = amap;
		mContext = context;
		// Starts at zoom level 14. The initOverlay call here draws nothing, because no location or
		// image has been set yet.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
		initOverlay();
	}
	
	public void setLocation(AMapLocation location) {

		// The first location always redraws. Later ones redraw only when squared latitude
		// difference plus squared longitude difference exceeds 0.000004, e.g. a latitude change
		// above 0.002 alone.
		if(mCurrentLocation == null) {
			
			mCurrentLocation = location;
			resetOverlay();
		}
		else if((mCurrentLocation.getLatitude() - location.getLatitude()) * (mCurrentLocation.getLatitude() - location.getLatitude())
				+ (mCurrentLocation.getLongitude() - location.getLongitude()) * (mCurrentLocation.getLongitude() - location.getLongitude()) > 0.000004) {
			
			mCurrentLocation = location;
			resetOverlay();
		}		
	}
	
	public void setMark(int markResId) {
	
		// -1 means no image; any other id allows drawing at the next reset.
		mMarkResId = markResId;
		resetOverlay();
	}
	
	public void initOverlay() {
			
		if(mCurrentLocation != null && mMarkResId != -1){
			
			LatLng ll = new LatLng(mCurrentLocation.getLatitude() + 0.001, mCurrentLocation.getLongitude() + 0.0012);
			MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(
					BitmapDescriptorFactory.fromResource(mMarkResId))
					.zIndex(9).draggable(true);
			aMap.addMarker(markerOptions);

			aMap.invalidate();
		}
	}
	
	/**
	 * 清除所有Overlay
	 */
	public void clearOverlay() {
		// aMap.clear removes every marker and line on the map, including those added by other
		// code.
		aMap.clear();
	
	}

	/**
	 * 重新添加Overlay
	 */
	public void resetOverlay() {
		clearOverlay();
		initOverlay();
	}
}
