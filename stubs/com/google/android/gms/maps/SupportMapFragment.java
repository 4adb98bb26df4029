// Stand-in for Google Maps' SupportMapFragment (Play services are not served by any registry
// here): a fragment that shows a plain view and holds the map stand-in.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		return view;
	}

	/**
	 * Never null, even before onCreateView, unlike Google's getMap, which gives null until the
	 * view is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
