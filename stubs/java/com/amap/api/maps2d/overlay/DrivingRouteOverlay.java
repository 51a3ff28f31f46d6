/*
 * Stand-in for the AMap 2D map SDK's DrivingRouteOverlay (com.amap.api.maps2d.overlay), which the map
 * jar in use does not ship: draws a driving path (its steps' lines, a marker at each step, start and
 * end markers) on the real com.amap.api.maps2d map.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlay extends RouteOverlay {

	private final DrivePath mPath;

	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		super(context, amap, start, end);
		mPath = path;
	}

	public void addToMap() {
		for (DriveStep step : mPath.getSteps()) {
			PolylineOptions line = new PolylineOptions().color(getDriveColor()).width(getBuslineWidth());
			for (LatLonPoint point : step.getPolyline()) {
				line.add(toLatLng(point));
			}
			allPolyLines.add(mAMap.addPolyline(line));
			LatLng stepStart = toLatLng(step.getPolyline().get(0));
			stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(stepStart)
					.title("方向:" + step.getAction() + "\n道路:" + step.getRoad())
					.snippet(step.getInstruction()).anchor(0.5f, 0.5f)
					.icon(getDriveBitmapDescriptor())));
		}
		addStartAndEndMarker();
	}
}
