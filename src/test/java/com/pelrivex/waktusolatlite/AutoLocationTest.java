/*
 * Drives the automatic-location path end to end under Robolectric. A fix given through TestSupport
 * must end with the matching zone code in kod_kawasan and at least 28 stored rows for it. For a
 * city outside Malaysia, Singapore, Brunei and Indonesia, the code is the device time-zone id
 * instead. Each test starts with auto location on and SolatMain.mThis cleared, and the default
 * time zone is put back afterwards because several tests change it. The two first-run tests build
 * SolatMain and check what the user sees with and without a fix.
 */
package com.pelrivex.waktusolatlite;

import static com.pelrivex.waktusolatlite.TestSupport.countRows;
import static com.pelrivex.waktusolatlite.TestSupport.giveFix;
import static com.pelrivex.waktusolatlite.TestSupport.settings;
import static com.pelrivex.waktusolatlite.TestSupport.settle;
import static com.pelrivex.waktusolatlite.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.solat.SolatMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uses HttpsTestRunner, like the other test classes here, so org.apache.http classes come from
 * httpclient inside the sandbox.
 */
@RunWith(HttpsTestRunner.class)
public class AutoLocationTest {

	private final TimeZone machineZone = TimeZone.getDefault();

	@Before
	public void autoLocationOn() {
		// Clears the static main-screen reference that an earlier test's SolatMain may have left.
		SolatMain.mThis = null;
		settings().edit().putBoolean("preference_auto_location", true).commit();
	}

	/** A first run on a device whose location services are on. */
	static void firstRun() {
		// Removes the key rather than storing false, so the preference reads as never written, as
		// on a fresh install.
		settings().edit().remove("preference_auto_location").commit();
		android.location.LocationManager lm = (android.location.LocationManager) TestSupport.app()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(machineZone);
	}

	/** A fix at this place goes through the library, the receiver and the geocoder until the zone is stored. */
	static void locate(double lat, double lng, String kod) {
		giveFix(lat, lng);
		// 28 is the length of the shortest month, so the wait can end in any month once the zone
		// is stored and its rows are in the table.
		waitFor("zone " + kod, () -> kod.equals(settings().getString("kod_kawasan", "")) && countRows(kod, "%") >= 28);
	}

	/** A row kept from a month long past, which must not count as this month's times. */
	static void storeOldMonth(String kod) {
		TestSupport.storeRow(kod, "15-01-2020", "5:40", "5:50", "7:10", "13:05", "16:25", "19:05", "20:20");
	}

	@Test
	public void fixInKualaLumpurStoresItsZoneAndMonth() {
		storeOldMonth("sgr03");
		locate(3.139, 101.6869, "sgr03");
		assertEquals("Kuala Lumpur", settings().getString("tempat", ""));
		assertEquals("Selangor, KL dan Putrajaya", settings().getString("negeri", ""));
		assertEquals("malaysia", settings().getString("country", ""));
	}

	@Test
	public void fixUnderADecimalCommaLocaleFindsItsPlace() {
		Locale machine = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			locate(3.139, 101.6869, "sgr03");
		} finally {
			Locale.setDefault(machine);
		}
	}

	@Test
	public void townNoZoneListsTakesTheNearestListedPlace() {
		locate(3.4167, 102.0333, "phg04"); // Karak, Pahang
		assertEquals("Bentong", settings().getString("tempat", ""));
		// tempat_gps holds the chosen place's coordinates as "lat:lng"; here they are Bentong's,
		// not those of the fix at Karak.
		assertEquals("3.5225:101.9086", settings().getString("tempat_gps", ""));
	}

	@Test
	public void fixesInSingaporeBruneiAndJakartaStoreTheirCountrysZone() {
		// An old row is stored for each code first, so each locate has to store its own month
		// rather than find rows already present.
		for (String kod : new String[] { "s01", "b01", "308" })
			storeOldMonth(kod);
		locate(1.30, 103.85, "s01");
		assertEquals("singapore", settings().getString("country", ""));
		locate(4.93, 114.95, "b01");
		assertEquals("brunei", settings().getString("country", ""));
		locate(-6.18, 106.83, "308");
		assertEquals("indonesia", settings().getString("country", ""));
	}

	@Test
	public void cityOutsideTheFourCountriesIsComputedUnderTheDeviceZone() {
		// On the world path the device zone's id becomes the zone code, so the default zone is set
		// to match the city before the fix.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		locate(51.5074, -0.1278, "Europe/London");
		assertEquals("London", settings().getString("tempat", ""));
	}

	@Test
	public void fixFarFromEveryKnownPlaceKeepsTheStoredPlace() {
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		locate(-33.8688, 151.2093, "Australia/Sydney");
		// A second fix with no known place near it must leave both the place name and the zone
		// code from the first fix.
		giveFix(35.68, 139.69); // Tokyo: the geocoder knows no place near it
		// A fixed pause, since no stored value is expected to change and so there is nothing to
		// wait for.
		settle(1500);
		assertEquals("Sydney", settings().getString("tempat", ""));
		assertEquals("Australia/Sydney", settings().getString("kod_kawasan", ""));
	}

	@Test
	public void firstRunWithAFixShowsTheLocatedCityAndTimes() {
		firstRun();
		SolatMain main = Robolectric.buildActivity(SolatMain.class).setup().get();
		// Lets the screen reach its waiting state before the fix arrives.
		settle(500);
		giveFix(3.139, 101.6869);
		waitFor("the located times", () -> ((TextView) main.findViewById(R.id.subuh_time)).getText().toString()
				.matches("\\d{1,2}:\\d\\d"));
		// The city label pads the name with two spaces on each side.
		assertEquals("  Kuala Lumpur  ", ((TextView) main.findViewById(R.id.txtCityName)).getText().toString());
		// Passes when no dialog was ever made or the latest one is closed, so no not-detected
		// prompt is left open.
		assertTrue(ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firstRunWithoutAFixOffersRetryOrManual() {
		firstRun();
		Robolectric.buildActivity(SolatMain.class).setup();
		// Advances the main looper 61 seconds with no fix given, long enough for the app to give
		// up and show its prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Location Not Detected", shadowOf(dialog).getTitle());
		assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Manual", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
