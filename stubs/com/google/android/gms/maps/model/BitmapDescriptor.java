// Stand-in for Google Maps' BitmapDescriptor (Play services are not served by any registry
// here): it names the drawable a marker is drawn with.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
