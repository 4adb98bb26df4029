// Stand-in for the Little Fluffy Location Library (not served by any registry here), working on
// the platform's LocationManager: it listens passively for the fixes other requests get, and on
// its periodic alarm and on forceLocationUpdate takes the newest last-known fix of the device's
// providers; each fix is kept and broadcast as "<package>.littlefluffylocationlibrary.LOCATION_CHANGED"
// with the LocationInfo as extra.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

public class LocationLibrary {

	public static final String EXTRA = "com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo";
	private static boolean debug;

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("littlefluffylocationlibrary", Context.MODE_PRIVATE);
	}

	public static void showDebugOutput(boolean show) {
		debug = show;
	}

	public static void initialiseLibrary(Context context, long alarmFrequency, int maxAge, String packageName) {
		// maxAge is stored but never read, so the newest fix is kept however old it is; the
		// library forces a fresh update when the last fix is older than this.
		prefs(context).edit().putLong("frequency", alarmFrequency).putInt("maxAge", maxAge)
				.putString("package", packageName).commit();
		startAlarmAndListener(context);
	}

	public static void startAlarmAndListener(Context context) {
		long frequency = prefs(context).getLong("frequency", AlarmManager.INTERVAL_FIFTEEN_MINUTES);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + frequency, frequency, alarm(context));
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, alarm(context));
	}

	public static void stopAlarmAndListener(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(alarm(context));
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(alarm(context));
	}

	public static void forceLocationUpdate(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only last-known fixes are read and no new one is asked for, while the library's forced
		// update requests a fresh location.
		for (String provider : manager.getAllProviders()) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime()))
				best = fix;
		}
		if (best != null)
			keep(context, best);
	}

	private static void keep(Context context, Location best) {
		prefs(context).edit().putString("provider", best.getProvider())
				.putFloat("lat", (float) best.getLatitude()).putFloat("long", (float) best.getLongitude())
				.putLong("time", best.getTime() > 0 ? best.getTime() : System.currentTimeMillis()).commit();
		String packageName = prefs(context).getString("package", context.getPackageName());
		Intent changed = new Intent(packageName + ".littlefluffylocationlibrary.LOCATION_CHANGED");
		changed.setPackage(context.getPackageName());
		changed.putExtra(EXTRA, new LocationInfo(context));
		context.sendBroadcast(changed);
	}

	private static PendingIntent alarm(Context context) {
		Intent tick = new Intent(context, AlarmReceiver.class);
		return PendingIntent.getBroadcast(context, 0, tick, PendingIntent.FLAG_MUTABLE);
	}

	/** Receives the periodic alarm, and the fixes of the passive listener. */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Location fix = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
			if (fix != null)
				keep(context, fix);
			else
				forceLocationUpdate(context);
		}
	}
}
