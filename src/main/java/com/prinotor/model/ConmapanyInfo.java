/*
 * Plain data holder for sixteen mutable values, fourteen strings and two boolean flags, that can
 * be serialized. Fill it either all at once through the full constructor, or one field at a time
 * through setters after the empty constructor. No value is checked or converted, so
 * numeric-looking fields such as price, star, latitude and longitude stay text that each reader
 * must parse. equals is not overridden, so two objects holding the same data still compare
 * unequal. toString prints every field in declaration order.
 */
package com.prinotor.model;

import java.io.Serializable;

public class ConmapanyInfo implements Serializable
{

	/**
	 * Fixed at 1L, so Java serialization accepts streams written by older forms of this class;
	 * fields such a stream lacks read back as null or false.
	 */
	private static final long serialVersionUID = 1L;

	private String serviceStation;// 服务站点

	private String price;// 邮费

	private String expressBrandName;// 品牌名称

	private String zmExpressBrandCode;// ------快递品牌编号

	private String duration;// 配送时间

	private boolean isSupportingWriting;// 断点 是否支持同步写入

	private String phone;// 手机号

	private String star;// 星级

	private String latitude;// 纬度

	private String longitude;// 经度

	private String courierName;// 配送员

	private String courierId;// 快递员id

	private String avatarUrl;// 快递员头像

	private String fillIn;// 快递员工号

	private String type;

	private boolean isSelect;
	
	
	/**
	 * Leaves every string null and both flags false.
	 */
	public ConmapanyInfo()
	{
		super();
	}

	/**
	 * Assigns all sixteen values by position with no checks. Fourteen of them are strings, so two
	 * swapped arguments still compile; keep callers in step with this order, with the booleans
	 * sixth and last.
	 */
	public ConmapanyInfo(String serviceStation, String price, String expressBrandName, String zmExpressBrandCode, String duration,
			boolean isSupportingWriting, String phone, String star, String latitude, String longitude, String courierName,
			String courierId, String avatarUrl, String fillIn, String type, boolean isSelect)
	{
		this.serviceStation = serviceStation;
		this.price = price;
		this.expressBrandName = expressBrandName;
		this.zmExpressBrandCode = zmExpressBrandCode;
		this.duration = duration;
		this.isSupportingWriting = isSupportingWriting;
		this.phone = phone;
		this.star = star;
		this.latitude = latitude;
		this.longitude = longitude;
		this.courierName = courierName;
		this.courierId = courierId;
		this.avatarUrl = avatarUrl;
		this.fillIn = fillIn;
		this.type = type;
		this.isSelect = isSelect;
	}

	public String getServiceStation()
	{
		return serviceStation;
	}

	public void setServiceStation(String serviceStation)
	{
		this.serviceStation = serviceStation;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getExpressBrandName()
	{
		return expressBrandName;
	}

	public void setExpressBrandName(String expressBrandName)
	{
		this.expressBrandName = expressBrandName;
	}

	public String getZmExpressBrandCode()
	{
		return zmExpressBrandCode;
	}

	public void setZmExpressBrandCode(String zmExpressBrandCode)
	{
		this.zmExpressBrandCode = zmExpressBrandCode;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	/**
	 * The getter keeps the is prefix and the setter drops it, which is the JavaBean naming rule
	 * for a boolean property called supportingWriting.
	 */
	public boolean isSupportingWriting()
	{
		return isSupportingWriting;
	}

	public void setSupportingWriting(boolean isSupportingWriting)
	{
		this.isSupportingWriting = isSupportingWriting;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getStar()
	{
		return star;
	}

	public void setStar(String star)
	{
		this.star = star;
	}

	/**
	 * Returns the stored text unchanged; a caller needing a number must parse it, for example with
	 * Double.parseDouble, and handle null or non-numeric text itself.
	 */
	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getCourierName()
	{
		return courierName;
	}

	public void setCourierName(String courierName)
	{
		this.courierName = courierName;
	}

	public String getCourierId()
	{
		return courierId;
	}

	public void setCourierId(String courierId)
	{
		this.courierId = courierId;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}

	public String getFillIn()
	{
		return fillIn;
	}

	public void setFillIn(String fillIn)
	{
		this.fillIn = fillIn;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * A plain flag with no effect elsewhere in this class.
	 */
	public boolean isSelect()
	{
		return isSelect;
	}

	public void setSelect(boolean isSelect)
	{
		this.isSelect = isSelect;
	}

	/**
	 * Null fields appear as the word null and both flags as true or false, so the text is safe to
	 * build even on an object from the empty constructor.
	 */
	@Override
	public String toString()
	{
		return "ConmapanyInfo [serviceStation=" + serviceStation + ", price=" + price + ", expressBrandName=" + expressBrandName
				+ ", zmExpressBrandCode=" + zmExpressBrandCode + ", duration=" + duration + ", isSupportingWriting="
				+ isSupportingWriting + ", phone=" + phone + ", star=" + star + ", latitude=" + latitude + ", longitude="
				+ longitude + ", courierName=" + courierName + ", courierId=" + courierId + ", avatarUrl=" + avatarUrl + ", fillIn="
				+ fillIn + ", type=" + type + ", isSelect=" + isSelect + "]";
	}

	
}
