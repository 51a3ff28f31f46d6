/*
 * Stand-in for the AMap search SDK's WalkPath (com.amap.api.services.route): one walking route.
 */
package com.amap.api.services.route;

public class WalkPath {

	private final float mDistance;

	private final long mDuration;

	WalkPath(float distance, long duration) {
		mDistance = distance;
		mDuration = duration;
	}

	/** Metres. */
	public float getDistance() {
		return mDistance;
	}

	/** Seconds. */
	public long getDuration() {
		return mDuration;
	}
}
