/*
 * Plain holder for one tracking event, filled through its setters. Of its fields, only context,
 * time and the invisible flag have getters; id, orderId, location and ftime are set but cannot be
 * read back from this class.
 */
package com.prinotor.model;

/**
 * One event of a parcel's tracking timeline. invisible marks the latest event, which the list
 * draws highlighted.
 */
public class ServiceOrderContent {
	private String id;
	private String orderId;
	private String location;
	private String context;
	private String ftime;
	private String time;
	private boolean invisible;

	public ServiceOrderContent() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isInvisible() {
		return invisible;
	}

	/**
	 * Stays false until it is set to true here, so an event only draws highlighted when true is
	 * set explicitly.
	 */
	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}
}
