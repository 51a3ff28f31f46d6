/*
 * Holds one address-book row as plain fields. Setters store values as given, null included. Every
 * String getter passes the field through text(), so callers never see null. _id and is_default
 * read back 0 and false until set. toString reads the raw fields, so an unset value prints as
 * "null" there, not "".
 */
package com.prinotor.contact.model;

/**
 * One row of the h_contact address book (see contact/comm/Constant.java for the column names).
 * The text getters return "" for a missing value: optional columns are left NULL by
 * WhiteNumberDao.addContact, and callers compare the values with equals() and length().
 */
public class HContact {

	/**
	 * Row id; stays 0 until set_id is called.
	 */
	private int _id;
	private String adress_name;
	private String adress_phone;
	private String adress_id;
	private String adress_province;
	private String adress_city;
	private String adress_district;
	private String adress_address;
	private String adress_ahousenum;
	private String adress_poscode;
	/**
	 * Stored as a boolean here although the table column is an INTEGER; false until set.
	 */
	private boolean is_default;
	private String is_senderReceiver;
	private String is_updateTime;
	private String is_this;
	private String sortLetters;
	private String pinyin;

	public HContact() {
	}

	/**
	 * Maps null to "" and returns anything else unchanged; used by every String getter.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * After setAdress_name(null) this returns "", so callers can call length() or equals() without
	 * a null check.
	 */
	public String getAdress_name() {
		return text(adress_name);
	}

	public void setAdress_name(String adress_name) {
		this.adress_name = adress_name;
	}

	public String getAdress_phone() {
		return text(adress_phone);
	}

	public void setAdress_phone(String adress_phone) {
		this.adress_phone = adress_phone;
	}

	public String getAdress_id() {
		return text(adress_id);
	}

	public void setAdress_id(String adress_id) {
		this.adress_id = adress_id;
	}

	public String getAdress_province() {
		return text(adress_province);
	}

	public void setAdress_province(String adress_province) {
		this.adress_province = adress_province;
	}

	public String getAdress_city() {
		return text(adress_city);
	}

	public void setAdress_city(String adress_city) {
		this.adress_city = adress_city;
	}

	public String getAdress_district() {
		return text(adress_district);
	}

	public void setAdress_district(String adress_district) {
		this.adress_district = adress_district;
	}

	public String getAdress_address() {
		return text(adress_address);
	}

	public void setAdress_address(String adress_address) {
		this.adress_address = adress_address;
	}

	public String getAdress_ahousenum() {
		return text(adress_ahousenum);
	}

	public void setAdress_ahousenum(String adress_ahousenum) {
		this.adress_ahousenum = adress_ahousenum;
	}

	public String getAdress_poscode() {
		return text(adress_poscode);
	}

	public void setAdress_poscode(String adress_poscode) {
		this.adress_poscode = adress_poscode;
	}

	/**
	 * Returns the stored flag directly; no text() mapping applies.
	 */
	public boolean isIs_default() {
		return is_default;
	}

	public void setIs_default(boolean is_default) {
		this.is_default = is_default;
	}

	public String getIs_senderReceiver() {
		return text(is_senderReceiver);
	}

	public void setIs_senderReceiver(String is_senderReceiver) {
		this.is_senderReceiver = is_senderReceiver;
	}

	public void setIs_updateTime(String is_updateTime) {
		this.is_updateTime = is_updateTime;
	}

	public String getIs_this() {
		return text(is_this);
	}

	public void setIs_this(String is_this) {
		this.is_this = is_this;
	}

	public String getSortLetters() {
		return text(sortLetters);
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getPinyin() {
		return text(pinyin);
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public String toString() {
		// Uses the fields rather than the getters, so nulls appear as "null", unlike the "" the
		// getters return.
		return "HContact [_id=" + _id + ", adress_name=" + adress_name + ", adress_phone=" + adress_phone
				+ ", adress_id=" + adress_id + ", adress_province=" + adress_province + ", adress_city="
				+ adress_city + ", adress_district=" + adress_district + ", adress_address=" + adress_address
				+ ", adress_ahousenum=" + adress_ahousenum + ", adress_poscode=" + adress_poscode
				+ ", is_default=" + is_default + ", is_senderReceiver=" + is_senderReceiver
				+ ", is_updateTime=" + is_updateTime + ", is_this=" + is_this + ", sortLetters="
				+ sortLetters + ", pinyin=" + pinyin + "]";
	}
}
