/*
 * Stand-in for Google Play services' Marker: a position on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;

	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
