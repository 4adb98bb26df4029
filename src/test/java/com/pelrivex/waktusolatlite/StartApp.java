/*
 * Runs the whole app once, as a launch on a device would, and prints the main screen's prayer
 * times as text. It turns on network and location, starts SolatMain, lets its startup run, gives a
 * fix at the chosen place and waits until the times are filled. It then reads the city, dates and
 * eight time rows and prints them.
 */
package com.pelrivex.waktusolatlite;

import static com.pelrivex.waktusolatlite.TestSupport.giveFix;
import static com.pelrivex.waktusolatlite.TestSupport.settle;
import static com.pelrivex.waktusolatlite.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.solat.SolatMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start command (start.sh): launches SolatMain as a launcher would on a device whose network
 * and location are on, gives it a fix at the named place (-Dplace=lat,lng), lets its background
 * work finish and prints what the screen shows. Not part of the test run.
 */
@RunWith(HttpsTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// The property holds latitude and longitude separated by a comma. Spaces around either
		// number are trimmed before parsing.
		String[] place = System.getProperty("place", "3.139,101.6869").split(",");
		TestSupport.network(true);
		LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(TestSupport.app(), SolatMain.class);
		SolatMain main = Robolectric.buildActivity(SolatMain.class, launch).setup().get();
		// Lets SolatMain's startup work run before the fix arrives.
		settle(500);
		giveFix(Double.parseDouble(place[0].trim()), Double.parseDouble(place[1].trim()));
		// Times fill in as H:mm or HH:mm, for example "5:50" or "13:05". A placeholder text does
		// not match.
		waitFor("the times", () -> text(main, R.id.subuh_time).matches("\\d{1,2}:\\d\\d"));
		// Lets the remaining background work, such as marking the next prayer, finish before the
		// screen is read.
		settle(2000);

		StringBuilder screen = new StringBuilder("\n=== Waktu Solat Lite ===\n");
		screen.append(text(main, R.id.txtCityName).trim()).append('\n');
		screen.append(text(main, R.id.txtWeekDay)).append(", ").append(text(main, R.id.txtGreg)).append(" / ")
				.append(text(main, R.id.txtDate)).append('\n');
		String[] names = { "Imsak", "Subuh", "Syuruk", "Dhuha", "Zohor", "Asar", "Maghrib", "Isyak" };
		int[] times = { R.id.imsak_time, R.id.subuh_time, R.id.syuruk_time, R.id.dhuha_time, R.id.zohor_time,
				R.id.asar_time, R.id.maghrib_time, R.id.isya_time };
		int[] rows = { R.id.imsakBg, R.id.subuhBg, R.id.syurukBg, R.id.dhuhaBg, R.id.zohorBg, R.id.asarBg,
				R.id.maghribBg, R.id.isyakBg };
		// Each line pads the name to 8 characters and right-aligns the time in 6, for example "
		// Subuh      5:50". A row whose background is disabled is marked as the next prayer.
		for (int i = 0; i < names.length; i++)
			screen.append(String.format("  %-8s %6s%s%n", names[i], text(main, times[i]),
					main.findViewById(rows[i]).isEnabled() ? "" : "   <- next"));
		System.out.println(screen);
	}

	static String text(SolatMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
