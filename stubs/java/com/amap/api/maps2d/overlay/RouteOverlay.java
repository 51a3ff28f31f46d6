/*
 * Stand-in for the AMap 2D map SDK's route overlay base (com.amap.api.maps2d.overlay.RouteOverlay),
 * which the map jar in use does not ship: draws a searched route's lines and markers on the real
 * com.amap.api.maps2d map, and removes them again.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {

	protected AMap mAMap;

	protected LatLng startPoint;

	protected LatLng endPoint;

	protected List<Polyline> allPolyLines = new ArrayList<Polyline>();

	/** Markers on the route, the start and end markers included. */
	protected List<Marker> stationMarkers = new ArrayList<Marker>();

	public RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
		mAMap = amap;
		startPoint = toLatLng(start);
		endPoint = toLatLng(end);
	}

	protected int getDriveColor() {
		return Color.parseColor("#3F7FDB");
	}

	protected float getBuslineWidth() {
		return 18f;
	}

	protected BitmapDescriptor getStartBitmapDescriptor() {
		return dot(Color.parseColor("#2E9E3E"));
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return dot(Color.parseColor("#D83B2B"));
	}

	protected BitmapDescriptor getDriveBitmapDescriptor() {
		return dot(getDriveColor());
	}

	protected BitmapDescriptor getWalkBitmapDescriptor() {
		return dot(Color.parseColor("#F39800"));
	}

	protected void addStartAndEndMarker() {
		stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(startPoint)
				.icon(getStartBitmapDescriptor()).title("起点")));
		stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(endPoint)
				.icon(getEndBitmapDescriptor()).title("终点")));
	}

	public void removeFromMap() {
		for (Polyline line : allPolyLines) {
			line.remove();
		}
		allPolyLines.clear();
		for (Marker marker : stationMarkers) {
			marker.remove();
		}
		stationMarkers.clear();
	}

	/** Moves the camera so that the whole route shows. */
	public void zoomToSpan() {
		LatLngBounds.Builder bounds = LatLngBounds.builder().include(startPoint).include(endPoint);
		for (Polyline line : allPolyLines) {
			for (LatLng point : line.getPoints()) {
				bounds.include(point);
			}
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}

	static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/** A round marker of one colour with a white rim. */
	private static BitmapDescriptor dot(int color) {
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(16, 16, 16, paint);
		paint.setColor(color);
		canvas.drawCircle(16, 16, 12, paint);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
