/*
 * Stand-in for the AMap 2D map SDK's WalkRouteOverlay (com.amap.api.maps2d.overlay), which the map jar
 * in use does not ship: draws a walking route on the real com.amap.api.maps2d map. The search stand-in's
 * walking route is the straight line between its ends, so that line is drawn, with a walk marker at
 * its middle giving the distance, and start and end markers.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {

	private final WalkPath mPath;

	public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		super(context, amap, start, end);
		mPath = path;
	}

	public void addToMap() {
		allPolyLines.add(mAMap.addPolyline(new PolylineOptions().add(startPoint, endPoint)
				.color(Color.parseColor("#6DB74D")).width(getBuslineWidth())));
		LatLng middle = new LatLng((startPoint.latitude + endPoint.latitude) / 2,
				(startPoint.longitude + endPoint.longitude) / 2);
		stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(middle).title("步行")
				.snippet("步行" + Math.round(mPath.getDistance()) + "米").anchor(0.5f, 0.5f)
				.icon(getWalkBitmapDescriptor())));
		addStartAndEndMarker();
	}
}
