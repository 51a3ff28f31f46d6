/*
 * Stand-in for the AMap search SDK's RegeocodeResult (com.amap.api.services.geocoder): the address of a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeQuery mQuery;

	private final RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		mQuery = query;
		mAddress = address;
	}

	/** The query this result answers. */
	public RegeocodeQuery getRegeocodeQuery() {
		return mQuery;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
