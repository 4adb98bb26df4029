package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the enabled providers for one fix and hands it to the LocationResult once. When no fix
 * comes within the wait, the newest last-known fix is handed on instead, or null when there is
 * none.
 */
public class MyLocation {

	private static final long WAIT_MILLIS = 20000;

	private LocationManager locationManager;
	private LocationResult locationResult;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean delivered;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Location best = null;
			for (String provider : locationManager.getProviders(true)) {
				Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime()))
					best = fix;
			}
			deliver(best);
		}
	};

	/**
	 * Returns false, and asks for nothing, when no provider is enabled (only GPS counts when
	 * gpsOnly is set).
	 */
	public boolean getLocation(Context context, LocationResult result, boolean gpsOnly) {
		locationResult = result;
		delivered = false;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean requested = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (gpsOnly && !provider.equals(LocationManager.GPS_PROVIDER))
				continue;
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
					requested = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (requested)
			handler.postDelayed(timeout, WAIT_MILLIS);
		return requested;
	}

	/** Stops listening; no result is delivered after this. */
	public void killGps() {
		delivered = true;
		handler.removeCallbacks(timeout);
		if (locationManager != null)
			locationManager.removeUpdates(listener);
	}

	private void deliver(Location location) {
		if (delivered)
			return;
		killGps();
		locationResult.gotLocation(location);
	}
}
