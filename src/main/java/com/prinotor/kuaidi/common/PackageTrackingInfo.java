/*
 * Declares a class with no fields or methods.
 */
package com.prinotor.kuaidi.common;

public class PackageTrackingInfo {
}
