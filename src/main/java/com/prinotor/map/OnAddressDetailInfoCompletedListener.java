/*
 * Receives the current city and address lists from AddressDetailInfoMgr; a null list means no
 * results.
 */
package com.prinotor.map;

import com.prinotor.kuaidi.common.AddressInfo;

import java.util.List;

public interface OnAddressDetailInfoCompletedListener {
	void handleCurrentCity(String city);
	 
	void completed(List<AddressInfo> infos);
}
