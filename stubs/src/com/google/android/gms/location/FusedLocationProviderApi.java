/*
 * Stand-in for Google Play services' fused location provider, a host app these machines lack.
 * Fixes come from Android's own LocationManager (GPS provider) on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps each fused listener in an Android LocationListener and maps the two, so
 * removeLocationUpdates can find the wrapper.
 */
public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastLocation(GoogleApiClient client) {
		return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		removeLocationUpdates(client, listener);
		listeners.put(listener, forward);
		// Only the GPS provider is asked, unlike the fused provider, which may mix sources.
		manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
				forward, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager(client).removeUpdates(forward);
		}
	}
}
