/*
 * Gives the tests one place to reach app state. It covers the preferences file, direct inserts
 * into and counts from the prayer time database, switching the shadow network on and off, and
 * feeding location fixes. It also offers two loops that drive the main looper while background
 * threads finish: waitFor ends as soon as a condition holds, and settle always runs for its full
 * time.
 */
package com.pelrivex.waktusolatlite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateFormat;

import com.pelrivex.waktusolatlite.solat.SolatDB;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's settings file, the database, the network and waiting. */
public final class TestSupport {

	private TestSupport() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences settings() {
		// "MyPrefsFile" in private mode (0) is the preferences file the app's screens and services
		// read.
		return app().getSharedPreferences("MyPrefsFile", 0);
	}

	/** A Malaysian zone picked as the pickers store it. */
	public static void storeZone(String kod, String negeri, String kawasan, String tempat) {
		settings().edit().putString("country", "malaysia").putString("kod_kawasan", kod).putString("negeri", negeri)
				.putString("kawasan", kawasan).putString("tempat", tempat).commit();
	}

	public static String today() {
		return DateFormat.format("dd-MM-yyyy", new Date()).toString();
	}

	/** Stores a row in the stored form: "H:mm", afternoon hours in 24-hour form. */
	public static void storeRow(String kod, String tarikh, String... times) {
		// The columns are filled in this order from the times argument. Callers must pass at least
		// seven values, and any values beyond seven are ignored.
		String[] cols = { "imsak", "subuh", "syuruk", "zohor", "asar", "maghrib", "isya" };
		ContentValues values = new ContentValues();
		values.put("kawasan", kod);
		values.put("tarikh", tarikh);
		for (int i = 0; i < cols.length; i++)
			values.put(cols[i], times[i]);
		SolatDB db = new SolatDB(app());
		// Inserts directly into the "waktusolat" table, so a test can make a day look already
		// fetched.
		db.getWritableDatabase().insert("waktusolat", null, values);
		db.close();
	}

	public static int countRows(String kod, String tarikhLike) {
		SolatDB db = new SolatDB(app());
		SQLiteDatabase d = db.getReadableDatabase();
		// tarikh is matched with LIKE, so "%" patterns can count a whole month. For example,
		// "%-05-" followed by the year matches every day of month 05.
		android.database.Cursor c = d.rawQuery("select count(*) from waktusolat where kawasan=? and tarikh like ?",
				new String[] { kod, tarikhLike });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	public static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi are set to the same state, so the app cannot find a connection on
		// the other network type.
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** The device gets a fix at this place, from its GPS and network providers. */
	public static void giveFix(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The network fix comes first and the GPS fix second. Listeners on either provider get the
		// same place with 20 m accuracy and the current time.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setAccuracy(20);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The limit is 30 seconds, checked every 50 ms. The main looper is idled before each check
		// so that results posted back from background threads are delivered.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Checks the condition once more after time runs out, so the failure message names what
		// was being waited for.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Lets queued work finish for a while, for checks that something did not happen. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Unlike waitFor, this loop never ends early. It runs for the whole period, idling the
		// main looper every 50 ms.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The values the stub server answers the version and sync checks with. */
	public static void serverVersions(String appVersion, String syncVersion) throws IOException {
		// ServicesTest deletes this file after every test, which returns the server to its usual
		// answers.
		try (FileWriter w = new FileWriter(new File("target/stub-server/versions.properties"))) {
			w.write("app_version=" + appVersion + "\nsync_version=" + syncVersion + "\n");
		}
	}
}
