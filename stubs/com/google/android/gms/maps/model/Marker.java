// Stand-in for Google Maps' Marker (Play services are not served by any registry here): a
// marker the map stand-in keeps.
package com.google.android.gms.maps.model;

public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}
}
