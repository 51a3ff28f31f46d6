/*
 * Declares onReceiveLocation, the single callback AddressDetailInfoMgr implements to receive AMap
 * location fixes.
 */
package com.prinotor.map;

import com.amap.api.location.AMapLocation;

public interface ILocationManagerListener {
    void onReceiveLocation(AMapLocation loc);
}
