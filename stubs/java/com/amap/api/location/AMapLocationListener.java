/*
 * Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location): receives the
 * fixes that LocationManagerProxy hands on, plus the provider callbacks of android.location.LocationListener.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
