/*
 * Holds a contact address on top of the province, city and district kept by AddressInfoBase,
 * adding id, name, phone, street, building number, coordinates and a map flag. Its string getters
 * return an empty string in place of any value StringUtils.empty flags, so callers such as
 * isSameAdress compare them without null checks.
 */
package com.prinotor.kuaidi.common;

import com.prinotor.util.StringUtils;

import java.io.Serializable;

public class AddressInfo extends AddressInfoBase implements Serializable{

	private static final long serialVersionUID = 1L;
	int id;
	String name;
	String phoneNo;
	String street;
	String buildingNo;
	String latitude;
	String longitude;
	public boolean isFromMap;		// whether the latitude/longitude is from map
	
	public AddressInfo()
	{
		
	}
	
	public AddressInfo(String province, String city, String district) {
		super(province, city, district);
	}

	public AddressInfo(String province, String city, String district, int id, String name, String phoneNo, String street, String buildingNo, String latitude, String longitude, boolean isFromMap) {
		super(province, city, district);
		this.id = id;
		this.name = name;
		this.phoneNo = phoneNo;
		this.street = street;
		this.buildingNo = buildingNo;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isFromMap = isFromMap;
	}
	
	public int getId() {
		// Falls back to 0 whenever StringUtils.empty reports the int as empty.
		return !StringUtils.empty(id) ? id : 0;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return !StringUtils.empty(name) ? name : "";
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPhoneNo() {
		return !StringUtils.empty(phoneNo) ? phoneNo : "";
	}
	
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	
	public String getStreet() {
		return !StringUtils.empty(street) ? street : "";
	}
	
	public void setStreet(String street) {
		this.street = street;
	}
	
	public String getBuildingNo() {
		// The literal text "null" is also treated as missing and comes back as an empty string.
		return !StringUtils.empty(buildingNo) && !buildingNo.equals("null") ? buildingNo : "";
	}
	
	public void setBuildingNo(String buildingNo) {
		this.buildingNo = buildingNo;
	}
	
	public boolean isFromMap() {
		return isFromMap;
	}

	public void setFromMap(boolean isFromMap) {
		this.isFromMap = isFromMap;
	}
	
	/**
	 * Name and phone are read through the getters, so a value they blank out matches an empty
	 * string. Id, coordinates and isFromMap take no part here, and a null info throws
	 * NullPointerException.
	 */
	public boolean isSameAdress(AddressInfo info)
	{
		return this.getName().equals(info.getName())
				&& this.getPhoneNo().equals(info.getPhoneNo())
				&& super.isSameBaseAddress(info);
	}
	
	@Override
	public String toString() {
		// Latitude and longitude are left out of this text, and the raw fields are printed, so a
		// null field appears as "null".
		return "AddressInfo [id=" + id + ", name=" + name + ", phoneNo=" + phoneNo + ", street=" + street + ", buildingNo=" + buildingNo
				+ ", isFromMap=" + isFromMap + "]";
	}
	

}
