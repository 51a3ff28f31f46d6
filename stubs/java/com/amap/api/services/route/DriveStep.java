/*
 * Stand-in for the AMap search SDK's DriveStep (com.amap.api.services.route): one step of a driving
 * route: its line, manoeuvre, road and spoken instruction.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {

	private final List<LatLonPoint> mPolyline;

	private final String mAction;

	private final String mRoad;

	private final String mInstruction;

	DriveStep(List<LatLonPoint> polyline, String action, String road, String instruction) {
		mPolyline = polyline;
		mAction = action;
		mRoad = road;
		mInstruction = instruction;
	}

	public List<LatLonPoint> getPolyline() {
		return mPolyline;
	}

	public String getAction() {
		return mAction;
	}

	public String getRoad() {
		return mRoad;
	}

	public String getInstruction() {
		return mInstruction;
	}
}
