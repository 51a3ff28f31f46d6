/*
 * Holds four string values for one brand as a mutable, serializable bean, set through the
 * four-argument constructor or through setters after the empty one; nothing is validated, and
 * equality stays identity-based.
 */
package com.prinotor.model;

import java.io.Serializable;

public class ExpressBrandInfo implements Serializable
{
	/**
	 * Kept at 1L so older serialized forms still read back, with any fields they lack left null.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String expressBrandName;

	private String expressBrandID;

	private String zmExpressBrandCode;
	
	
	public ExpressBrandInfo()
	{
		super();
	}

	/**
	 * Takes id, name, brand ID and code in that order; all four are strings, so a swapped pair
	 * compiles unnoticed.
	 */
	public ExpressBrandInfo(String id, String expressBrandName, String expressBrandID,String zmExpressBrandCode)
	{
		this.id = id;
		this.expressBrandName = expressBrandName;
		this.expressBrandID = expressBrandID;
		this.zmExpressBrandCode = zmExpressBrandCode;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getExpressBrandName()
	{
		return expressBrandName;
	}

	public void setExpressBrandName(String expressBrandName)
	{
		this.expressBrandName = expressBrandName;
	}

	public String getExpressBrandID()
	{
		return expressBrandID;
	}

	public void setExpressBrandID(String expressBrandID)
	{
		this.expressBrandID = expressBrandID;
	}

	public String getZmExpressBrandCode()
	{
		return zmExpressBrandCode;
	}

	public void setZmExpressBrandCode(String zmExpressBrandCode)
	{
		this.zmExpressBrandCode = zmExpressBrandCode;
	}

	@Override
	public String toString()
	{
		return "ExpressBrandInfo [id=" + id + ", expressBrandName=" + expressBrandName + ", expressBrandID=" + expressBrandID
				+ ", zmExpressBrandCode=" + zmExpressBrandCode + "]";
	}
	
}
