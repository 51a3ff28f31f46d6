/*
 * Keeps one process-wide set of eight URL strings. getInstance creates the object on its first
 * call and returns that same object afterwards, so a value stored through any setter is seen by
 * every later caller. Each URL stays null until something sets it, so readers must expect null
 * before that.
 */
package com.prinotor.model;

/**
 * 
 * @Description： H5界面访问url类
 * 
 */
public class H5UrlInfo {
	private String userGuideURL;
	private String zmcouponURL;
	private String zmlovepackageURL;
	private String contactUsURL;
	private String freeDeliveryURL;
	private String feedbackURL;
	private String zmprotocolURL;//服务条款
	private String zmuavURL;

	public String getUserGuideURL() {
		return userGuideURL;
	}

	public void setUserGuideURL(String userGuideURL) {
		this.userGuideURL = userGuideURL;
	}

	public String getZmcouponURL() {
		return zmcouponURL;
	}

	public void setZmcouponURL(String zmcouponURL) {
		this.zmcouponURL = zmcouponURL;
	}

	public String getZmlovepackageURL() {
		return zmlovepackageURL;
	}

	public void setZmlovepackageURL(String zmlovepackageURL) {
		this.zmlovepackageURL = zmlovepackageURL;
	}

	public String getContactUsURL() {
		return contactUsURL;
	}

	public void setContactUsURL(String contactUsURL) {
		this.contactUsURL = contactUsURL;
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

	public String getZmprotocolURL() {
		return zmprotocolURL;
	}

	public void setZmprotocolURL(String zmprotocolURL) {
		this.zmprotocolURL = zmprotocolURL;
	}

	public String getZmuavURL() {
		return zmuavURL;
	}

	public void setZmuavURL(String zmuavURL) {
		this.zmuavURL = zmuavURL;
	}

	/**
	 * Null until the first getInstance call, and never reset afterwards.
	 */
	private static H5UrlInfo mSelf = null;

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private H5UrlInfo() {
	};

	/**
	 * Builds the object on the first call only; for example, a URL set after one call is returned
	 * by the getter on the object from any later call.
	 */
	public static H5UrlInfo getInstance() {
		if (mSelf == null) {
			mSelf = new H5UrlInfo();
		}
		return mSelf;
	}

}
