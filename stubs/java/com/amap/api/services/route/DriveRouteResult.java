/*
 * Stand-in for the AMap search SDK's DriveRouteResult (com.amap.api.services.route): driving routes
 * between two points.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {

	private final LatLonPoint mStart;

	private final LatLonPoint mTarget;

	private final List<DrivePath> mPaths;

	DriveRouteResult(LatLonPoint start, LatLonPoint target, List<DrivePath> paths) {
		mStart = start;
		mTarget = target;
		mPaths = paths;
	}

	public List<DrivePath> getPaths() {
		return mPaths;
	}

	public LatLonPoint getStartPos() {
		return mStart;
	}

	public LatLonPoint getTargetPos() {
		return mTarget;
	}
}
