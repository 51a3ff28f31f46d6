/*
 * Copies the latitude and longitude of search-service points into map points, either one point at
 * a time or for a whole list.
 */
package com.prinotor.map;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the search service's points to map points.
 */
public class AMapServicesUtil {

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/**
	 * Builds a new list in input order with one converted point per element, so an empty input
	 * gives an empty list.
	 */
	public static ArrayList<LatLng> convertArrList(List<LatLonPoint> points) {
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		for (LatLonPoint point : points) {
			list.add(convertToLatLng(point));
		}
		return list;
	}
}
