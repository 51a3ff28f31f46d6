/*
 * Holds one tracking record for an order as private String fields, each with a getter and a
 * setter, and implements Serializable so it can be written out with Java serialization. Nothing is
 * checked or converted: every value, list included, stays the string it was given, and null is
 * accepted anywhere.
 */
package com.prinotor.model;

import java.io.Serializable;

public class ServiceOrderTrack implements Serializable {
	/**
	 * Fixed serialization version; changing it makes previously serialized records unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String zmid;
	private String expressNumber;// 快递单号
	private String companyId;// 快递公司
	private String orderId;
	private String type;
	private String state;
	private String updatetime;
	private String list;
	private String ftime;
	private String context;
	/**
	 * Remarks, ConcernedPeopleName and ConcernedPeoplePhone start with a capital letter; their
	 * accessors still use the usual getRemarks/setRemarks form.
	 */
	private String Remarks;
	private String ConcernedPeopleName;
	private String ConcernedPeoplePhone;
	private String expassName;
	private String updateStatus;

	public ServiceOrderTrack() {
		super();

	}

	/**
	 * Takes fifteen Strings in field order; a swapped pair still compiles, so keep callers in this
	 * exact order.
	 */
	public ServiceOrderTrack(String zmid, String expressNumber,
			String companyId, String orderId, String type, String state,
			String updatetime, String list, String ftime, String context,
			String remarks, String concernedPeopleName,
			String concernedPeoplePhone, String expassName, String updateStatus) {
		super();
		this.zmid = zmid;
		this.expressNumber = expressNumber;
		this.companyId = companyId;
		this.orderId = orderId;
		this.type = type;
		this.state = state;
		this.updatetime = updatetime;
		this.list = list;
		this.ftime = ftime;
		this.context = context;
		// No this. is needed here because the parameter is lower-case remarks, which does not hide
		// the capitalised field.
		Remarks = remarks;
		ConcernedPeopleName = concernedPeopleName;
		ConcernedPeoplePhone = concernedPeoplePhone;
		this.expassName = expassName;
		this.updateStatus = updateStatus;
	}

	public String getZmid() {
		return zmid;
	}

	public void setZmid(String zmid) {
		this.zmid = zmid;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		this.expressNumber = expressNumber;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Returns list as a raw string; any parsing is left to the caller.
	 */
	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	public String getConcernedPeopleName() {
		return ConcernedPeopleName;
	}

	public void setConcernedPeopleName(String concernedPeopleName) {
		ConcernedPeopleName = concernedPeopleName;
	}

	public String getConcernedPeoplePhone() {
		return ConcernedPeoplePhone;
	}

	public void setConcernedPeoplePhone(String concernedPeoplePhone) {
		ConcernedPeoplePhone = concernedPeoplePhone;
	}

	public String getExpassName() {
		return expassName;
	}

	public void setExpassName(String expassName) {
		this.expassName = expassName;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}

	@Override
	public String toString() {
		// Lists all fifteen fields in declaration order, nulls shown as null.
		return "ServiceOrderTrack [zmid=" + zmid + ", expressNumber="
				+ expressNumber + ", companyId=" + companyId + ", orderId="
				+ orderId + ", type=" + type + ", state=" + state
				+ ", updatetime=" + updatetime + ", list=" + list + ", ftime="
				+ ftime + ", context=" + context + ", Remarks=" + Remarks
				+ ", ConcernedPeopleName=" + ConcernedPeopleName
				+ ", ConcernedPeoplePhone=" + ConcernedPeoplePhone
				+ ", expassName=" + expassName + ", updateStatus="
				+ updateStatus + "]";
	}

}
