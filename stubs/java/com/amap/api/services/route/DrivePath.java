/*
 * Stand-in for the AMap search SDK's DrivePath (com.amap.api.services.route): one driving route, as steps.
 */
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {

	private final List<DriveStep> mSteps;

	DrivePath(List<DriveStep> steps) {
		mSteps = steps;
	}

	public List<DriveStep> getSteps() {
		return mSteps;
	}
}
