package com.prinotor.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * Requests network location fixes (every 2 s / 10 m, like AddressDetailInfoMgr) as soon as it is
 * made, and hands every fix to the listener set with setListener until stop() is called.
 */
public class LocationManager implements AMapLocationListener {

	private LocationManagerProxy mProxy;
	private ILocationManagerListener mListener;

	public LocationManager(Context context) {
		mProxy = LocationManagerProxy.getInstance(context);
		mProxy.requestLocationData("lbs", 2000, 10, this);
	}

	public void setListener(ILocationManagerListener listener) {
		mListener = listener;
	}

	/** Stops the location updates of this manager. */
	public void stop() {
		mProxy.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (mListener != null && location != null) {
			mListener.onReceiveLocation(location);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
