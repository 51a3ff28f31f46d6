/*
 * Stand-in for the AMap search SDK's RegeocodeAddress (com.amap.api.services.geocoder): the named
 * address of a point; the formatted address starts with province + city + district.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String mProvince;

	private final String mCity;

	private final String mDistrict;

	private final String mFormatAddress;

	RegeocodeAddress(String province, String city, String district, String formatAddress) {
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mFormatAddress = formatAddress;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	@Override
	public String toString() {
		return mFormatAddress;
	}
}
