/*
 * Stand-in for the AMap search SDK's PoiItemDetail (com.amap.api.services.poisearch): only named by the
 * listener interface; the stand-in offers no place-detail search, so none is ever made.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
