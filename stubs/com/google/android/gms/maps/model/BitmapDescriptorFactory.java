// Stand-in for Google Maps' BitmapDescriptorFactory (Play services are not served by any
// registry here).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
