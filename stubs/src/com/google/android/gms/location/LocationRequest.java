/*
 * Stand-in for Google Play services' LocationRequest: how often fixes are wanted.
 */
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval = 3600000;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	/** Android's GPS provider is the only source here, so every priority gets its fixes. */
	public LocationRequest setPriority(int priority) {
		return this;
	}
}
