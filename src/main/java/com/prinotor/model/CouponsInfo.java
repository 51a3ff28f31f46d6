package com.prinotor.model;

import java.io.Serializable;

/**
 * One coupon of the user. Amounts are whole fen held as text; difference is the distance of the
 * amount from the price the coupon is being chosen for. Serializable, as it travels in the
 * "couponinfo" extra.
 */
public class CouponsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String used;
	private String category;
	private String amount;
	private String start;
	private String end;
	private int difference;

	public CouponsInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public int getDifference() {
		return difference;
	}

	public void setDifference(int difference) {
		this.difference = difference;
	}
}
