/*
 * Holds the province, city, district and postcode of an address as a Serializable value. Every
 * getter turns null into "", so callers never see null and a missing value compares equal to an
 * empty one.
 */
package com.prinotor.kuaidi.common;

import java.io.Serializable;

/**
 * Province, city, district and postcode of an address. Getters return "" for a missing value.
 */
public class AddressInfoBase implements Serializable {
	private static final long serialVersionUID = 1L;
	String province;
	String city;
	String district;
	String postCode;

	public AddressInfoBase() {
	}

	public AddressInfoBase(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province == null ? "" : province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city == null ? "" : city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district == null ? "" : district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getPostCode() {
		return postCode == null ? "" : postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	/** Same province, city and district. */
	public boolean isSameBaseAddress(AddressInfoBase info) {
		// The postcode is not compared, and info must be non-null; two addresses whose districts
		// are null and "" count as the same.
		return getProvince().equals(info.getProvince()) && getCity().equals(info.getCity())
				&& getDistrict().equals(info.getDistrict());
	}
}
