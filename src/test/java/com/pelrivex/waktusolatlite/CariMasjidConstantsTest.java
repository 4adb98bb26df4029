/*
 * Tests CariMasjidConstants' hijri dates, time formatting, zone tables and computed month
 * timetables. The two world-timetable tests set the default time zone and the provider preference,
 * call JadualSolatWorld, and read the stored rows back through row(). row() turns each time into
 * minutes since midnight, so order and ranges can be compared as integers. The zone is restored
 * after each test because those tests change it.
 */
package com.pelrivex.waktusolatlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.location.Location;

import com.pelrivex.waktusolatlite.solat.SolatDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(HttpsTestRunner.class)
public class CariMasjidConstantsTest {

	private final TimeZone machineZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(machineZone);
	}

	@Test
	public void hijriDateIsComputedAndMovedByTheOffset() {
		// 1 January 2000 was 24 Ramadhan 1420; 20 March 2026 is 1 Syawal 1447 in the tabular calendar
		assertArrayEquals(new int[] { 24, 9, 1420 }, CariMasjidConstants.getIslamicDate(new GregorianCalendar(2000, 0, 1)));
		// GregorianCalendar months start at 0, so 2 is March. The result is {day, month, year}
		// with months counted from 1, so Syawal is 10.
		assertArrayEquals(new int[] { 1, 10, 1447 }, CariMasjidConstants.getIslamicDate(new GregorianCalendar(2026, 2, 20)));
		// Tomorrow's hijri date must match the title shown for offset 1, so the offset moves the
		// date by whole days.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		int[] h = CariMasjidConstants.getIslamicDate(tomorrow);
		assertEquals(h[0] + " " + CariMasjidConstants.getIslamicMonthName(h[1]) + " " + h[2],
				CariMasjidConstants.getCurrentIslamicDateInTitle(TestSupport.app(), 1));
		// With offset 0 only the title's shape is checked: a day, one of the twelve month names,
		// then a four-digit year, since the actual date depends on the day the test runs.
		assertTrue(CariMasjidConstants.getCurrentIslamicDateInTitle(TestSupport.app(), 0)
				.matches("\\d{1,2} (Muharram|Safar|Rabiulawal|Rabiulakhir|Jamadilawal|Jamadilakhir|Rejab|Syaaban|Ramadhan|Syawal|Zulkaedah|Zulhijjah) \\d{4}"));
	}

	@Test
	public void dhuhaAndTwelveTwentyFourHourForms() {
		// Both cases give syuruk plus 28 minutes: 7:10 gives 7:38, and 9:37 gives 10:05.
		assertEquals("7:38", CariMasjidConstants.getDhuhaTime("5:50", "7:10"));
		assertEquals("10:05", CariMasjidConstants.getDhuhaTime("5:50", "9:37"));
		// In 12-hour form only afternoon hours change: 13:05 becomes 1:05 while 12:30 stays; the
		// true flag keeps the 24-hour text.
		assertEquals("1:05", CariMasjidConstants.Convert24to12("13:05", false));
		assertEquals("12:30", CariMasjidConstants.Convert24to12("12:30", false));
		assertEquals("13:05", CariMasjidConstants.Convert24to12("13:05", true));
		// 4:25 becomes 16:25, and text that is not a time comes back unchanged.
		assertEquals("16:25", CariMasjidConstants.Convert12to24("4:25"));
		assertEquals("x", CariMasjidConstants.Convert12to24("x"));
	}

	@Test
	public void zoneArraysLineUpForEveryCountry() {
		// negeri is indexed from 0; index 11, Selangor, is the one used by the tempat_gps test and
		// the sgr03 lookup below.
		assertEquals("Pulau Pinang", CariMasjidConstants.negeri[8]);
		assertEquals("Selangor, KL dan Putrajaya", CariMasjidConstants.negeri[11]);
		assertEquals("Labuan", CariMasjidConstants.negeri[13]);
		assertEquals("b01", CariMasjidConstants.kod_kawasan_brunei[0][0]);
		// A zone's gps entry lists "lat:lng" pairs separated by ", ", one for each name in the
		// matching nama entry.
		assertEquals("4.930028:114.949951", CariMasjidConstants.gps_kawasan_brunei[0][0].split(", ")[0]);
		// For every country the four tables must have the same shape: one entry per state, one
		// code and one gps entry per zone, and as many coordinates as names in each zone.
		for (String country : new String[] { "malaysia", "singapore", "brunei", "indonesia" }) {
			String[] negeri = CariMasjidConstants.getDefaultNegeriArray(country);
			String[][] nama = CariMasjidConstants.getDefaultNamaKawasanArray(country);
			String[][] kod = CariMasjidConstants.getDefaultKodKawasanArray(country);
			String[][] gps = CariMasjidConstants.getDefaultGpsKawasanArray(country);
			assertEquals(negeri.length, nama.length);
			assertEquals(negeri.length, kod.length);
			assertEquals(negeri.length, gps.length);
			for (int i = 0; i < negeri.length; i++) {
				assertEquals(country + " " + negeri[i], nama[i].length, kod[i].length);
				assertEquals(country + " " + negeri[i], nama[i].length, gps[i].length);
				for (int j = 0; j < nama[i].length; j++)
					assertEquals(nama[i][j], nama[i][j].split(", ").length, gps[i][j].split(", ").length);
			}
		}
		// Finds sgr03's position in Selangor's code list and checks the name at the same position,
		// so the name and code tables must share indexes.
		int sgr03 = java.util.Arrays.asList(CariMasjidConstants.kod_kawasan[11]).indexOf("sgr03");
		assertTrue(CariMasjidConstants.nama_kawasan[11][sgr03].startsWith("Kuala Lumpur"));
		assertEquals("308", CariMasjidConstants.kod_kawasan_indonesia[6][0]);
		assertEquals("Jakarta", CariMasjidConstants.negeri_indonesia[6]);
	}

	@Test
	public void tempatGpsIsThePickedPlacesCoordinates() {
		// negeri_idx 11, kawasan_idx 2 and tempat_gps_idx 1 pick the second coordinate pair of
		// Selangor's third zone.
		TestSupport.settings().edit().putInt("negeri_idx", 11).putInt("kawasan_idx", 2).putInt("tempat_gps_idx", 1).commit();
		assertEquals("2.9264:101.6964", CariMasjidConstants.getTempatGps("malaysia", TestSupport.settings()));
	}

	@Test
	public void worldMonthForKualaLumpurUnderMwlFallsInOrderAndTakesCorrections() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
		TestSupport.settings().edit().putString("key_provider_selected", "key_MWL").commit();
		Location kl = new Location("test");
		kl.setLatitude(3.139);
		kl.setLongitude(101.6869);
		// The third element of getGmtDst is the default zone's id, which becomes the zone code for
		// computed timetables.
		String kod = CariMasjidConstants.getGmtDst()[2];
		assertEquals("Asia/Kuala_Lumpur", kod);
		CariMasjidConstants.JadualSolatWorld(TestSupport.app(), TestSupport.settings(), kl, kod);
		int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		// One row is stored for each day of the current month, so the count equals that month's
		// length.
		assertEquals(days, TestSupport.countRows(kod, "%"));
		String today = TestSupport.today();
		int subuhBefore = -1;
		for (int day = 1; day <= days; day++) {
			// Dates are "dd-MM-yyyy", so today's text from its third character on, with a new
			// two-digit day in front, names each day of the month.
			String tarikh = String.format("%02d", day) + today.substring(2);
			int[] t = row(kod, tarikh);
			// Each day's eight times must strictly increase from imsak to isya.
			for (int i = 1; i < t.length; i++)
				assertTrue(tarikh + " in order", t[i - 1] < t[i]);
			// Kuala Lumpur bounds in minutes: subuh from 5:40 to 6:25, zohor from 12:55 to 13:30,
			// and maghrib from 18:55 to 19:35.
			assertTrue(t[1] >= 5 * 60 + 40 && t[1] <= 6 * 60 + 25);
			assertTrue(t[4] >= 12 * 60 + 55 && t[4] <= 13 * 60 + 30);
			assertTrue(t[6] >= 18 * 60 + 55 && t[6] <= 19 * 60 + 35);
			if (day == 1)
				subuhBefore = t[1];
		}
		// A subuh correction of 3 under MWL. Running again must leave one row per day and move the
		// first day's subuh 3 minutes later.
		TestSupport.settings().edit().putString("correction_subuh_key_MWL_value", "3").commit();
		CariMasjidConstants.JadualSolatWorld(TestSupport.app(), TestSupport.settings(), kl, kod);
		assertEquals(days, TestSupport.countRows(kod, "%"));
		assertEquals(subuhBefore + 3, row(kod, "01" + today.substring(2))[1]);
	}

	@Test
	public void worldTimesUnderAutoTakeTheZonesDaylightSavingAndAManualHourReplacesIt() {
		TimeZone sydneyZone = TimeZone.getTimeZone("Australia/Sydney");
		TimeZone.setDefault(sydneyZone);
		TestSupport.settings().edit().putString("key_provider_selected", "key_MWL").commit();
		Location sydney = new Location("test");
		sydney.setLatitude(-33.8688);
		sydney.setLongitude(151.2093);
		String kod = sydneyZone.getID();
		String rest = TestSupport.today().substring(2);
		Calendar day = Calendar.getInstance();
		// Correction 0 follows the zone's own daylight saving, and -1 replaces it with a manual
		// hour, so every day moves an hour earlier than standard time.
		for (String correction : new String[] { "0", "-1" }) {
			TestSupport.settings().edit().putString("correction_daylight_key_MWL_value", correction).commit();
			CariMasjidConstants.JadualSolatWorld(TestSupport.app(), TestSupport.settings(), sydney, kod);
			for (int d = 1; d <= day.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				day.set(Calendar.DAY_OF_MONTH, d);
				// the sun's noon at Sydney falls between 11:38 and 12:10 standard time
				int shift = correction.equals("0") ? (sydneyZone.inDaylightTime(day.getTime()) ? 60 : 0) : -60;
				int zohor = row(kod, String.format("%02d", d) + rest)[4];
				// Zohor must fall between 11:35 and 12:15 plus the shift, a few minutes either
				// side of the noon range in the comment above.
				assertTrue(correction + " day " + d + ": " + zohor,
						zohor >= 11 * 60 + 35 + shift && zohor <= 12 * 60 + 15 + shift);
			}
		}
	}

	/** imsak, subuh, syuruk, dhuha, zohor, asar, maghrib, isya in minutes of the day. */
	private static int[] row(String kod, String tarikh) {
		// Opens the same database file the app writes, so rows stored by JadualSolatWorld are read
		// back here.
		SolatDB db = new SolatDB(TestSupport.app());
		Cursor c = db.getReadableDatabase().rawQuery(
				"select imsak,subuh,syuruk,dhuha,zohor,asar,maghrib,isya from waktusolat where kawasan=? and tarikh=?",
				new String[] { kod, tarikh });
		// Relies on the row existing; if the query finds none, getString below throws.
		c.moveToFirst();
		int[] t = new int[8];
		for (int i = 0; i < 8; i++) {
			String[] hm = c.getString(i).split(":");
			// For example, "13:05" becomes 13 * 60 + 5 = 785.
			t[i] = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
		}
		c.close();
		db.close();
		return t;
	}
}
