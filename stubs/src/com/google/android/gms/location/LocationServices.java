/*
 * Stand-in for Google Play services' LocationServices: the fused provider hands on to Android's
 * own LocationManager.
 */
package com.google.android.gms.location;

public class LocationServices {
	public static final Object API = new Object();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
