package com.prinotor.kuaidi;

/**
 * 常用城市点击监听器接口
 * 
 */
public interface OfenUsedCityClickListener
{

	/**
	 * 点击后的回调方法
	 */
	public void onOfenUsedCityClick(String cityName);




}
