/*
 * Checks the screens that show a bundled HTML page, plus the audio controls on the wirid page and
 * the two-calendar month view. Each row of SCREENS names an activity, its expected title (null
 * means only a non-empty title is required), its WebView id and the page file. The loop opens
 * every activity and checks that its page loaded from the bundled assets and that back finishes
 * it. Private members are reached by reflection: the page's JavaScript bridge methods and the
 * WiridActivity media player field.
 */
package com.pelrivex.waktusolatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

@RunWith(HttpsTestRunner.class)
public class TextScreensTest {

	private static final Object[][] SCREENS = {
			{ WudukActivity.class, "Wuduk", R.id.webViewWuduk, "wuduk.htm" },
			{ NiatSolatActivity.class, "Niat Solat", R.id.webViewNiatSolat, "niatsolat.htm" },
			{ WiridActivity.class, "Wirid & Zikir", R.id.webViewWirid, "wirid.htm" },
			{ DoaActivity.class, "Doa Solat", R.id.webViewDoa, "doasolat.htm" },
			{ QunutActivity.class, "Doa Qunut", R.id.webViewQunut, "doaqunut.htm" },
			{ DoaAzanActivity.class, "Doa Selepas Azan", R.id.webViewDoaAzan, "doaazan.htm" },
			{ DhuhaActivity.class, "Solat Dhuha", R.id.webViewDhuha, "solatdhuha.htm" },
			{ JamakActivity.class, "Solat Jamak", R.id.webViewJamak, "solatjamak.htm" },
			{ TahajudActivity.class, null, R.id.webViewTahajjud, "solattahajjud.htm" },
			{ JenazahActivity.class, null, R.id.webViewJenazah, "solatjenazah.htm" },
			{ DinarActivity.class, "Ayat Seribu Dinar", R.id.webViewDinar, "seribudinar.htm" } };

	@SuppressWarnings("unchecked")
	@Test
	public void eachTextScreenShowsItsTitleAndPageAndBackFinishesIt() throws Exception {
		for (Object[] s : SCREENS) {
			Intent intent = new Intent(TestSupport.app(), (Class<? extends Activity>) s[0]).putExtra("sourceActivity", "waktusolat");
			Activity screen = Robolectric.buildActivity((Class<Activity>) s[0], intent).setup().get();
			String title = ((TextView) screen.findViewById(R.id.textLogoHeader)).getText().toString();
			if (s[1] != null)
				assertEquals(s[1], title);
			assertTrue(title, title.length() > 0);
			WebView page = (WebView) screen.findViewById((Integer) s[2]);
			// The page must come from the bundled assets under www/. The next line also requires
			// that the asset exists and has content.
			assertEquals("file:///android_asset/www/" + s[3], shadowOf(page).getLastLoadedUrl());
			assertTrue(s[3] + " is bundled", TestSupport.app().getAssets().open("www/" + s[3]).available() > 0);
			// onBackClick is looked up by name because the activities are held only as Activity
			// here.
			screen.getClass().getMethod("onBackClick", android.view.View.class).invoke(screen, (Object) null);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void wiridPagePlaysPausesAndStopsTheRecitation() throws Exception {
		// Gives every media source a duration of 800 ms with no prepare delay, so the shadow
		// player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
		WiridActivity wirid = Robolectric.buildActivity(WiridActivity.class).setup().get();
		// The page reaches the activity through the JavaScript interface registered under the name
		// "android", and the test calls that object the same way.
		Object bridge = shadowOf((WebView) wirid.findViewById(R.id.webViewWirid)).getJavascriptInterface("android");
		call(bridge, "onPlay");
		MediaPlayer player = player(wirid);
		assertTrue(player.isPlaying());
		call(bridge, "onPause");
		assertFalse(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		call(bridge, "onStop");
		assertEquals(null, player(wirid));
		// Stop releases the player, which ends in the END state, and clears the field to null.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		call(bridge, "onPause"); // pause after stop does nothing
		assertEquals(null, player(wirid));
	}

	private static void call(Object bridge, String name) throws Exception {
		// Each bridge method takes one String. "0" is passed only to fill that parameter.
		Method m = bridge.getClass().getMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(bridge, "0");
	}

	private static MediaPlayer player(WiridActivity wirid) throws Exception {
		// mp is private, so reflection reads it. It is null before play and after stop.
		Field f = WiridActivity.class.getDeclaredField("mp");
		f.setAccessible(true);
		return (MediaPlayer) f.get(wirid);
	}

	@Test
	public void kalendarShowsBothCalendarsAndMovesAMonthEachWay() {
		// A Hijri offset of 1 moves each Hijri date one day forward. The expected Hijri date below
		// is therefore computed from the day after the first of the month.
		TestSupport.settings().edit().putString("preference_hijri_offset_value", "1").commit();
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class,
				new Intent(TestSupport.app(), CalendarActivity.class).putExtra("sourceActivity", "waktusolat")).setup().get();
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DateFormat.format("MMMM yyyy", month).toString(), title(cal, R.id.calendar_month_year_textview));
		GridView grid = (GridView) cal.findViewById(R.id.calendar_gridview);
		// The grid starts on Sunday, so the leading blank cells equal the weekday of the first
		// minus SUNDAY. For example, a month starting on a Wednesday (4) has 3 blanks, and with 31
		// days the grid has 34 cells.
		int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		assertEquals(blanks + month.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
		android.view.View first = grid.getAdapter().getView(blanks, null, grid);
		assertEquals("1", ((TextView) first.findViewById(R.id.calendar_tv)).getText().toString());
		Calendar moved = (Calendar) month.clone();
		moved.add(Calendar.DAY_OF_MONTH, 1);
		int[] hijri = CariMasjidConstants.getIslamicDate(moved);
		assertEquals(String.valueOf(hijri[0]), ((TextView) first.findViewById(R.id.tv1)).getText().toString());
		assertTrue(title(cal, R.id.hijri_month_year_textview).contains(CariMasjidConstants.getIslamicMonthName(hijri[1])));

		// One step right and then two steps left should land one month before the current one.
		cal.findViewById(R.id.calendar_right_arrow).performClick();
		month.add(Calendar.MONTH, 1);
		assertEquals(DateFormat.format("MMMM yyyy", month).toString(), title(cal, R.id.calendar_month_year_textview));
		cal.findViewById(R.id.calendar_left_arrow).performClick();
		cal.findViewById(R.id.calendar_left_arrow).performClick();
		month.add(Calendar.MONTH, -2);
		assertEquals(DateFormat.format("MMMM yyyy", month).toString(), title(cal, R.id.calendar_month_year_textview));
	}

	private static String title(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
