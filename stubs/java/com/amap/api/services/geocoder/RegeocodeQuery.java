/*
 * Stand-in for the AMap search SDK's RegeocodeQuery (com.amap.api.services.geocoder): a point to name.
 * The stand-in names the point's district, so the search radius and coordinate type change nothing.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
