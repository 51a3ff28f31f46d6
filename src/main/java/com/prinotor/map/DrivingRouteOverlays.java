/*
 * Draws a simplified driving route on an AMap map. It adds a solid line from the start to the end
 * of the first drive step, and a dotted line from there to the destination. It places a marker at
 * that junction showing the step's action, road and instruction, then adds the first step's own
 * polyline and the start and end markers. Lines and markers are added to the inherited
 * collections.
 */
package com.prinotor.map;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlays extends DrivingRouteOverlay {

	private DrivePath drivePath;

	private Context mContext;

	public DrivingRouteOverlays(Context context, 
			AMap amap, DrivePath path,
			LatLonPoint start,LatLonPoint end) {
		super(context, amap, path, end, end);

		mAMap = amap;
		this.drivePath = path;
		this.mContext = context;
		// Start and end are converted to map coordinates here for the lines drawn in addToMap.
		startPoint = AMapServicesUtil.convertToLatLng(start);
		endPoint = AMapServicesUtil.convertToLatLng(end);
	}

	/**
	 * 添加驾车路线的线段和节点标记
 	 */
	public void addToMap() {
		// Only the first step is drawn; getSteps() must be non-empty, and that step's polyline
		// must have at least one point.
		DriveStep driveStep = drivePath.getSteps().get(0);
		
		// The last point of the first step is the junction where the solid line ends and the
		// dotted line begins.
		LatLonPoint latLonPoint = driveStep.getPolyline().get(driveStep.getPolyline().size() - 1);
		LatLng latlng = AMapServicesUtil.convertToLatLng(latLonPoint);
		
		Polyline polyline = mAMap.addPolyline((new PolylineOptions())
				.geodesic(true)
				.add(startPoint, latlng)
				.color(getDriveColor())
				.width(getBuslineWidth()));
		allPolyLines.add(polyline);
		
		
		Polyline polylineEnd = mAMap.addPolyline((new PolylineOptions())
				.setDottedLine(true)
				.geodesic(true)
				.add(latlng, endPoint)
				.color(getDriveColor())
				.width(getBuslineWidth()));
		 allPolyLines.add(polylineEnd);

		Marker m = mAMap.addMarker(new MarkerOptions()
				.position(latlng)
				.title("方向:" + driveStep.getAction()
						+ "\n道路:" + driveStep.getRoad())
				.snippet(driveStep.getInstruction()).anchor(0.5f, 0.5f)
				.icon(getDriveBitmapDescriptor()));
		stationMarkers.add(m);

		Polyline first = mAMap.addPolyline((new PolylineOptions())
				.addAll(AMapServicesUtil.convertArrList(driveStep.getPolyline()))
				.color(getDriveColor())
				.width(getBuslineWidth()));
		allPolyLines.add(first);
		
		addStartAndEndMarker();
	}
	
 
	/**
	 * @return 返回路线宽度
	 */
	@Override
	protected float getBuslineWidth() {
		// Every line drawn by addToMap uses this width of 5.
		return 5f;
	}
 
}
