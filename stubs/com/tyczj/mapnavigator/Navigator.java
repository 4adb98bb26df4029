// Stand-in for MapNavigator's Navigator (not served by any registry here). The directions
// server is not rebuilt: the route is drawn on the map as a straight line from start to end.
package com.tyczj.mapnavigator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class Navigator {

	private final GoogleMap map;
	private final LatLng start;
	private final LatLng end;

	public Navigator(GoogleMap map, LatLng start, LatLng end) {
		this.map = map;
		this.start = start;
		this.end = end;
	}

	public void findDirections(boolean withAlternatives, boolean avoidTolls) {
		// Both flags are ignored; neither route alternatives nor the toll setting change the
		// straight line.
		map.addLine(start, end);
	}
}
