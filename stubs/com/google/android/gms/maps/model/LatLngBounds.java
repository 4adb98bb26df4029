// Stand-in for Google Maps' LatLngBounds (Play services are not served by any registry here).
package com.google.android.gms.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class Builder {
		private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			// With no point included the corners are infinite, whereas Google's build throws
			// IllegalStateException.
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
