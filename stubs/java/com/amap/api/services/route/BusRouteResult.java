/*
 * Stand-in for the AMap search SDK's BusRouteResult (com.amap.api.services.route): only named by the
 * listener interface; the stand-in offers no bus route search, so none is ever made.
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
