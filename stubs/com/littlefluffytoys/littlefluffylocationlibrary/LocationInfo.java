// Stand-in for the Little Fluffy Location Library's LocationInfo (not served by any registry
// here): the last fix the library stored, read back from its preferences.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String lastProvider;
	public float lastLat;
	public float lastLong;
	public long lastLocationUpdateTimestamp;

	public LocationInfo(Context context) {
		refresh(context);
	}

	public void refresh(Context context) {
		SharedPreferences prefs = LocationLibrary.prefs(context);
		lastProvider = prefs.getString("provider", null);
		lastLat = prefs.getFloat("lat", 0f);
		lastLong = prefs.getFloat("long", 0f);
		lastLocationUpdateTimestamp = prefs.getLong("time", 0L);
	}

	/** The time of day, and the date unless it is today, e.g. "14:05" or "14:05 3 Dec". */
	public static String formatTimeAndDay(long timestamp, boolean alwaysShowTime) {
		Date when = new Date(timestamp);
		String day = new SimpleDateFormat("d MMM").format(when);
		String time = new SimpleDateFormat("HH:mm").format(when);
		if (day.equals(new SimpleDateFormat("d MMM").format(new Date())))
			return time;
		return alwaysShowTime ? time + " " + day : day;
	}
}
