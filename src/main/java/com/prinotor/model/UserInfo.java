/*
 * Holds the signed-in user's profile: id, name, phone, several counts, two URLs, avatar, gender,
 * signature and a login flag. Every count is a String, so callers must parse it before doing
 * arithmetic, and nothing here validates any value. PackageInfo.formParams reads getShipperId from
 * the instance kept by the application, so that instance must be set before an order is submitted.
 */
package com.prinotor.model;

public class UserInfo {
	private String shipperId;
	private String name;
	private String phoneNo;
	private String couponscount;
	private String receivescount;
	private String luckyDrawscount;
	private String notificationscount;
	private String freeDeliveryURL;

	private String feedbackURL;
	private String sendscount;
	private String avatarURI;
	private String gender;
	private String signature;
	/**
	 * Not set by the full constructor and not shown by toString; it starts false until setLogin is
	 * called.
	 */
	private boolean isLogin;
	
	
	
	/**
	 * The getter is named isLogin and the setter setLogin for the boolean field isLogin.
	 */
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * Leaves every String null and isLogin false.
	 */
	public UserInfo() {
		super();
	}

	/**
	 * Takes thirteen Strings in field order, without the login flag; swapped arguments still
	 * compile.
	 */
	public UserInfo(String shipperId, String name, String phoneNo,
			String couponscount, String receivescount, String luckyDrawscount,
			String notificationscount, String freeDeliveryURL,
			String feedbackURL, String sendscount, String avatarURI,
			String gender, String signature) {
		super();
		this.shipperId = shipperId;
		this.name = name;
		this.phoneNo = phoneNo;
		this.couponscount = couponscount;
		this.receivescount = receivescount;
		this.luckyDrawscount = luckyDrawscount;
		this.notificationscount = notificationscount;
		this.freeDeliveryURL = freeDeliveryURL;
		this.feedbackURL = feedbackURL;
		this.sendscount = sendscount;
		this.avatarURI = avatarURI;
		this.gender = gender;
		this.signature = signature;
	}

	/**
	 * This value is sent as shipperId when an order is submitted.
	 */
	public String getShipperId() {
		return shipperId;
	}

	public void setShipperId(String shipperId) {
		this.shipperId = shipperId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	/**
	 * The count is kept as text exactly as it was set, with no conversion to a number.
	 */
	public String getCouponscount() {
		return couponscount;
	}

	public void setCouponscount(String couponscount) {
		this.couponscount = couponscount;
	}

	public String getReceivescount() {
		return receivescount;
	}

	public void setReceivescount(String receivescount) {
		this.receivescount = receivescount;
	}

	public String getLuckyDrawscount() {
		return luckyDrawscount;
	}

	public void setLuckyDrawscount(String luckyDrawscount) {
		this.luckyDrawscount = luckyDrawscount;
	}

	public String getNotificationscount() {
		return notificationscount;
	}

	public void setNotificationscount(String notificationscount) {
		this.notificationscount = notificationscount;
	}

	public String getFreeDeliveryURL() {
		return freeDeliveryURL;
	}

	public void setFreeDeliveryURL(String freeDeliveryURL) {
		this.freeDeliveryURL = freeDeliveryURL;
	}

	public String getFeedbackURL() {
		return feedbackURL;
	}

	public void setFeedbackURL(String feedbackURL) {
		this.feedbackURL = feedbackURL;
	}

	public String getSendscount() {
		return sendscount;
	}

	public void setSendscount(String sendscount) {
		this.sendscount = sendscount;
	}

	public String getAvatarURI() {
		return avatarURI;
	}

	public void setAvatarURI(String avatarURI) {
		this.avatarURI = avatarURI;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public String toString() {
		// Lists every field except isLogin.
		return "UserInfo [shipperId=" + shipperId + ", name=" + name
				+ ", phoneNo=" + phoneNo + ", couponscount=" + couponscount
				+ ", receivescount=" + receivescount + ", luckyDrawscount="
				+ luckyDrawscount + ", notificationscount=" + notificationscount
				+ ", freeDeliveryURL=" + freeDeliveryURL + ", feedbackURL="
				+ feedbackURL + ", sendscount=" + sendscount + ", avatarURI="
				+ avatarURI + ", gender=" + gender + ", signature=" + signature
				+ "]";
	}

	
}
