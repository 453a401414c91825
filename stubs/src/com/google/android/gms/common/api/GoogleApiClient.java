/*
 * Stand-in for Google Play services' GoogleApiClient, a host app these machines lack. It has
 * nothing to bind to, so connect() connects at once and tells the callbacks.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Builder's connection callbacks and reports itself connected once connect() runs.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		connected = true;
		for (ConnectionCallbacks c : callbacks) {
			// Runs inside connect(), unlike Google Play services, which returns from connect()
			// first and calls onConnected later.
			c.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
