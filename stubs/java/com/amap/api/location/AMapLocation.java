/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): a location fix. Here it
 * is simply a copy of an android.location.Location fix from the device's LocationManager.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location fix) {
		super(fix);
	}
}
