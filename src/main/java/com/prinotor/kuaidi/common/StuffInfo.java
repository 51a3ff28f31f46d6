/*
 * Pairs an imageFile string with a weight, one per parcel item held in DataCenter's stuffList.
 */
package com.prinotor.kuaidi.common;

public class StuffInfo {
	public String imageFile;
	public float weight;
	
	public StuffInfo (String imageFile, float weight) {
		this.imageFile = imageFile;
		this.weight = weight;
	}
}
