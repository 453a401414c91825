/*
 * Stand-in for Google Play services' SupportMapFragment, a host app these machines lack. It draws
 * nothing; its GoogleMap keeps the markers and camera that the app sets.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		return map;
	}
}
