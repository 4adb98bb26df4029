/*
 * Exercises the main prayer-times screen under Robolectric: fetching and storing a missing month,
 * display of the next prayer, the manual zone picker, the qiblah compass, sharing, the menu grid
 * and the update offer. Zones and rows are seeded through TestSupport. Each test launches
 * SolatMain and then either polls until the asynchronous work shows up or settles for a fixed time
 * before checking that nothing happened. Several helpers here, such as text and storeKualaLumpur,
 * are reused by the other test classes.
 */
package com.pelrivex.waktusolatlite.solat;

import static com.pelrivex.waktusolatlite.TestSupport.countRows;
import static com.pelrivex.waktusolatlite.TestSupport.network;
import static com.pelrivex.waktusolatlite.TestSupport.settings;
import static com.pelrivex.waktusolatlite.TestSupport.settle;
import static com.pelrivex.waktusolatlite.TestSupport.storeZone;
import static com.pelrivex.waktusolatlite.TestSupport.today;
import static com.pelrivex.waktusolatlite.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.CalendarActivity;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.DhuhaActivity;
import com.pelrivex.waktusolatlite.DinarActivity;
import com.pelrivex.waktusolatlite.DoaActivity;
import com.pelrivex.waktusolatlite.DoaAzanActivity;
import com.pelrivex.waktusolatlite.JamakActivity;
import com.pelrivex.waktusolatlite.JenazahActivity;
import com.pelrivex.waktusolatlite.MainActivity;
import com.pelrivex.waktusolatlite.NiatSolatActivity;
import com.pelrivex.waktusolatlite.QunutActivity;
import com.pelrivex.waktusolatlite.R;
import com.pelrivex.waktusolatlite.TahajudActivity;
import com.pelrivex.waktusolatlite.TestSupport;
import com.pelrivex.waktusolatlite.WiridActivity;
import com.pelrivex.waktusolatlite.WudukActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelrivex.waktusolatlite.HttpsTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.LocalTime;

@RunWith(HttpsTestRunner.class)
public class SolatMainTest {

	/**
	 * ROWS and TIMES are parallel and in prayer order, imsak through isyak. Index i of one names
	 * the same prayer as index i of the other.
	 */
	static final int[] ROWS = { R.id.imsakBg, R.id.subuhBg, R.id.syurukBg, R.id.dhuhaBg, R.id.zohorBg, R.id.asarBg,
			R.id.maghribBg, R.id.isyakBg };
	static final int[] TIMES = { R.id.imsak_time, R.id.subuh_time, R.id.syuruk_time, R.id.dhuha_time, R.id.zohor_time,
			R.id.asar_time, R.id.maghrib_time, R.id.isya_time };

	/**
	 * Deleting the file after every test keeps one test's published versions from reaching the
	 * next.
	 */
	@After
	public void defaultVersions() {
		new File("target/stub-server/versions.properties").delete();
	}

	/**
	 * This runs the full lifecycle, so any fetch or dialog that onCreate or onResume starts has
	 * already begun.
	 */
	static SolatMain launch() {
		return Robolectric.buildActivity(SolatMain.class).setup().get();
	}

	static String text(SolatMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The check is true once subuh shows a time of one or two hour digits, and false for the
	 * "--:--" placeholder.
	 */
	static boolean shown(SolatMain main) {
		return text(main, R.id.subuh_time).matches("\\d{1,2}:\\d\\d");
	}

	static void storeKualaLumpur() {
		storeZone("sgr03", "Selangor, KL dan Putrajaya", "Kuala Lumpur, Putrajaya", "Kuala Lumpur");
		// The position is stored as "latitude:longitude", the same form the picker writes for a
		// place.
		settings().edit().putString("tempat_gps", "3.139:101.6869").commit();
	}

	@Test
	public void missingDayIsFetchedStoredAndShownWithTheNextPrayerMarked() {
		storeKualaLumpur();
		// The 24-hour setting is set before launch so the first render uses it.
		settings().edit().putBoolean("preference_use_24jam", true).commit();
		SolatMain main = launch();
		waitFor("the fetched month", () -> shown(main));
		// The pattern keeps all of today() except its first two characters, so it counts every
		// stored date that matches today's in the rest.
		assertTrue(countRows("sgr03", "%" + today().substring(2)) >= 28);
		// The screen pads the city name with two spaces on each side.
		assertEquals("  Kuala Lumpur  ", text(main, R.id.txtCityName));
		assertEquals(today(), text(main, R.id.kemaskini));
		assertEquals(CariMasjidConstants.getCurrentIslamicDateInTitle(main, 0), text(main, R.id.txtDate));
		assertTrue(text(main, R.id.zohor_time).startsWith("1"));
		// In 24-hour form, zohor starts with "1" and sorts after "12:50" as text.
		assertTrue(text(main, R.id.zohor_time).compareTo("12:50") > 0);

		// exactly one row is marked: the first time after now, or imsak after isyak
		LocalTime now = LocalTime.now();
		// The loop runs from isyak back to imsak and ends on the earliest time still after now.
		// For example, at 14:00 it stops at asar, index 5. If every time has passed, expected
		// stays 0, meaning imsak after isyak.
		int expected = 0;
		for (int i = TIMES.length - 1; i >= 0; i--)
			if (LocalTime.parse(pad(text(main, TIMES[i]))).isAfter(now))
				expected = i;
		// The marked row is the one that is disabled, and every other row stays enabled.
		for (int i = 0; i < ROWS.length; i++)
			assertEquals("row " + i, i != expected, main.findViewById(ROWS[i]).isEnabled());

		settings().edit().putBoolean("preference_use_24jam", false).commit();
		// The stored setting alone is not enough: updateUse24jam redraws the times, so zohor turns
		// back to "1:xx".
		main.updateUse24jam(false);
		assertTrue(text(main, R.id.zohor_time).startsWith("1:"));
	}

	private static String pad(String hm) {
		// LocalTime.parse needs two hour digits, so "5:50" becomes "05:50". A five-character time
		// is returned unchanged.
		return hm.length() == 4 ? "0" + hm : hm;
	}

	@Test
	public void withoutNetworkNothingIsFetched() {
		storeKualaLumpur();
		// With no network nothing is fetched, so the screen keeps its placeholders and no rows are
		// stored.
		network(false);
		SolatMain main = launch();
		// There is no condition to poll for, so a fixed wait gives any fetch time to start before
		// the checks.
		settle(1500);
		assertEquals("--:--", text(main, R.id.subuh_time));
		assertEquals(0, countRows("sgr03", "%"));
	}

	@Test
	public void aMonthStoredWithoutTodayIsFetchedOnceNotOverAndOver() {
		storeKualaLumpur();
		SolatDB db = new SolatDB(TestSupport.app());
		android.database.sqlite.SQLiteDatabase d = db.getWritableDatabase();
		// The tries table counts insert attempts. It sits in the app's own database, so the app's
		// connection sees it.
		d.execSQL("create table tries (n integer)"); // every row the fetch stores is counted, then lost
		// The BEFORE INSERT trigger logs each attempt and then drops the row with raise(ignore).
		// Today's month therefore never gets stored, and every fetch adds about a month of tries.
		d.execSQL("create trigger lost before insert on waktusolat begin insert into tries values (1); select raise(ignore); end");
		// Closing this connection before launch leaves the trigger in place for the app's own
		// connection.
		db.close();
		launch();
		waitFor("the month's rows", () -> tries() >= 28);
		settle(1500);
		// After the first month has been tried, the count must stay the same over a further 1.5 s.
		// A second fetch would add another month of tries.
		int tries = tries();
		settle(1500);
		assertEquals(tries, tries());
	}

	/**
	 * Opens and closes its own SolatDB on every call, so each count reads the current state of the
	 * table.
	 */
	static int tries() {
		SolatDB db = new SolatDB(TestSupport.app());
		android.database.Cursor c = db.getReadableDatabase().rawQuery("select count(*) from tries", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** Launches without location services and chooses the manual picker. */
	static SolatMain openPicker() {
		// With GPS disabled, launch shows a location-services dialog. Its negative button chooses
		// the manual picker.
		LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SolatMain main = launch();
		AlertDialog services = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		services.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// This lets the services dialog hand over to the picker's first dialog before it is read.
		settle(100);
		return main;
	}

	@Test
	public void manualPickerStoresTheChosenZoneAndFetchesIt() {
		SolatMain main = openPicker();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(11); // negeri
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // kawasan with one place list
		AlertDialog tempat = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		tempat.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Back to the kawasan list
		settle(100);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2); // Kuala Lumpur, Putrajaya
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // Putrajaya
		assertEquals("sgr03", settings().getString("kod_kawasan", ""));
		assertEquals("Putrajaya", settings().getString("tempat", ""));
		// A place in a multi-place kawasan stores that place's own position, in the same
		// latitude:longitude form.
		assertEquals("2.9264:101.6964", settings().getString("tempat_gps", ""));
		// Choosing a zone starts a fetch, and the month is counted only after the times appear.
		waitFor("the new zone's month", () -> shown(main));
		assertTrue(countRows("sgr03", "%") >= 28);
	}

	@Test
	public void manualPickerStoresASinglePlaceKawasansPosition() {
		openPicker();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(9); // Sabah
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // Sandakan, a single place
		assertEquals("sbh01", settings().getString("kod_kawasan", ""));
		// A single-place kawasan stores its position from gps_kawasan, because there is no place
		// list to take one from.
		assertEquals(CariMasjidConstants.gps_kawasan[9][0], settings().getString("tempat_gps", ""));
	}

	@Test
	public void qiblahArrowsTurnWithTheOrientationSensor() {
		SensorManager sm = (SensorManager) TestSupport.app().getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is registered before launch, so the screen finds a compass and
		// shows the qiblah arrow.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		storeKualaLumpur();
		// The network is off so that no fetch or update dialog interferes with the compass views.
		network(false);
		SolatMain main = launch();
		settle(300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgQiblah).getVisibility());
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { 40f, 0f, 0f }).build();
		shadowOf(sm).sendSensorEventToListeners(event);
		// The compass turns against the 40-degree heading, so its rotation is -40.
		assertEquals(-40f, main.findViewById(R.id.imgCompass).getRotation(), 0.01);
		// The arrow's rotation is the qiblah bearing minus the heading: 292.5 - 40 = 252.5,
		// checked within 1 degree.
		assertEquals(292.5f - 40f, main.findViewById(R.id.imgQiblah).getRotation(), 1f);
		// The degree text rounds the 292.5 bearing to a whole 293 and adds the degree sign.
		assertEquals("293\u00B0", text(main, R.id.txtDegree));
	}

	@Test
	public void withoutACompassTheQiblahHidesAndWarnsOnce() {
		storeKualaLumpur();
		network(false);
		SolatMain main = launch();
		settle(300);
		// With no orientation sensor registered, the arrow is made invisible and the compass
		// warning flag is stored as true.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imgQiblah).getVisibility());
		assertTrue(settings().getBoolean("isShowWarningCompass", false));
	}

	@Test
	public void shareMenuPutsTheChosenRowOnTheCardAndOpensAChooserWithItsImage() {
		storeKualaLumpur();
		network(false);
		SolatMain main = launch();
		// The share handler takes a view argument, and the city-name view serves as any view.
		main.OnShareClick(main.findViewById(R.id.txtCityName));
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((LinearLayout) popup.getContentView()).getChildAt(1).performClick(); // Zohor
		assertFalse(popup.isShowing());
		// Only the chosen prayer's layout is visible on the share card, and the others are gone.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutZohorShare).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layoutSubuhShare).getVisibility());
		// The chooser may start after the click returns, so the test polls for it.
		waitFor("the chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream extra is a file URI, and the card image must have been written with some
		// content.
		assertTrue(new File(image.getPath()).length() > 0);
	}

	@Test
	public void menuGridOpensItsFourteenScreens() {
		storeKualaLumpur();
		network(false);
		SolatMain main = launch();
		Class<?>[] screens = { WudukActivity.class, NiatSolatActivity.class, WiridActivity.class, DoaActivity.class,
				QunutActivity.class, DoaAzanActivity.class, DhuhaActivity.class, JamakActivity.class,
				TahajudActivity.class, JenazahActivity.class, DinarActivity.class, MainActivity.class,
				CalendarActivity.class, PrefsMenu.class };
		// Grid position i must open screens[i], so the adapter's order and the array's order must
		// match.
		GridView grid = (GridView) main.findViewById(R.id.grid_view_settings);
		assertEquals(14, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// The left menu is reopened before every click, since an item click may close it.
			main.onLeftMenuClick(null);
			grid.performItemClick(null, i, i);
			// getNextStartedActivity consumes the intent, so each iteration sees only the activity
			// its own click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertNotNull("item " + i, started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void newerPublishedVersionOnWifiOffersTheUpdate() throws Exception {
		// The server publishes a version newer than the app's, so the app has an update to offer.
		TestSupport.serverVersions("9.5", "1");
		storeKualaLumpur();
		// The update is offered only on Wi-Fi, so the network is turned on explicitly.
		network(true);
		launch();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals("Waktu Solat Update", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		// The published version equals the app's, so nothing is offered.
		TestSupport.serverVersions("1.0", "1");
		storeKualaLumpur();
		launch();
		// A dialog could appear late, so the test waits 2.5 s before checking that none was shown.
		settle(2500);
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
