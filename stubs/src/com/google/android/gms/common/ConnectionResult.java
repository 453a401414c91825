/*
 * Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
