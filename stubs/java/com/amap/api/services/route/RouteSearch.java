/*
 * Stand-in for the AMap search SDK's RouteSearch (com.amap.api.services.route): route planning,
 * answered from the query itself: the route is the straight line between its two ends (walking at
 * 1.2 m/s, driving at 30 km/h). Results arrive asynchronously on the main thread with result code 0.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

	private final Handler mMain = new Handler(Looper.getMainLooper());

	private OnRouteSearchListener mListener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		FromAndTo ends = query.fromAndTo;
		float metres = Places.distance(ends.from, ends.to);
		List<WalkPath> paths = new ArrayList<WalkPath>();
		paths.add(new WalkPath(metres, Math.round(metres / 1.2)));
		final WalkRouteResult result = new WalkRouteResult(ends.from, ends.to, paths);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				mListener.onWalkRouteSearched(result, 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		FromAndTo ends = query.fromAndTo;
		int metres = Math.round(Places.distance(ends.from, ends.to));
		List<LatLonPoint> line = new ArrayList<LatLonPoint>();
		line.add(ends.from);
		line.add(ends.to);
		List<DriveStep> steps = new ArrayList<DriveStep>();
		steps.add(new DriveStep(line, "直行", "无名道路", "直行" + metres + "米到达终点"));
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(steps));
		final DriveRouteResult result = new DriveRouteResult(ends.from, ends.to, paths);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				mListener.onDriveRouteSearched(result, 0);
			}
		});
	}

	public static class FromAndTo {

		final LatLonPoint from;

		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** The walking mode changes nothing: every route is the straight line. */
	public static class WalkRouteQuery {

		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** Mode, points to pass, areas and road to avoid change nothing: every route is the straight line. */
	public static class DriveRouteQuery {

		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {

		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
