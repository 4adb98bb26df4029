/*
 * Picks the best last-known fix across all location providers. It prefers a fix less than one
 * minute old (MAX_AGE is 60000 ms).
 */
package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationUtils {

	private LocationUtils() {}

	public static final int MAX_AGE = 60000;

	public static final float MIN_DISTANCE = 100;

	/**
	 * Among recent fixes, the most accurate wins. A stale fix is chosen only while no recent one
	 * has been picked, and then the newest stale fix wins. A fix timed exactly at the threshold
	 * matches neither rule. Returns null if no provider has a fix.
	 */
	public static Location getLastKnownBestLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location bestLocation = null;

		float accuracy = Float.MAX_VALUE;

		long time = Long.MIN_VALUE;

		long timeThreshold = System.currentTimeMillis() - MAX_AGE;

		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float providerAcuracy = location.getAccuracy();
				long providerTime = location.getTime();

				// prefer the most accurate recent fix, otherwise the newest stale one
				if ((providerTime > timeThreshold && providerAcuracy < accuracy)) {
					bestLocation = location;
					accuracy = providerAcuracy;
					time = providerTime;
				} else if (providerTime < timeThreshold && accuracy == Float.MAX_VALUE && providerTime > time) {
					bestLocation = location;
					time = providerTime;
				}
			}
		}
		return bestLocation;
	}
}
