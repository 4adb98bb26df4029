/*
 * Checks each home-screen widget's views against today's stored row for Kuala Lumpur. Each
 * widget's RemoteViews is inflated into a real view so its texts, colours and visibility can be
 * read. The helpers compute which prayer should be marked next from the same times the row holds,
 * and the expected date text depends on which widget is being checked. One test adds a widget
 * through the shadow AppWidgetManager to check its tap target.
 */
package com.pelrivex.waktusolatlite.solat;

import static com.pelrivex.waktusolatlite.TestSupport.settings;
import static com.pelrivex.waktusolatlite.TestSupport.storeRow;
import static com.pelrivex.waktusolatlite.TestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelrivex.waktusolatlite.HttpsTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;

@RunWith(HttpsTestRunner.class)
public class WidgetsTest {

	static final String[] TIMES = { "5:40", "5:50", "7:10", "7:38", "13:05", "16:25", "19:05", "20:20" };
	static final String[] NAMES = { "Imsak", "Subuh", "Syuruk", "Dhuha", "Zohor", "Asar", "Maghrib", "Isyak" };
	static final int[] TITLES = { R.id.imsak_title_widget, R.id.subuh_title_widget, R.id.syuruk_title_widget,
			R.id.dhuha_title_widget, R.id.zohor_title_widget, R.id.asar_title_widget, R.id.maghrib_title_widget,
			R.id.isya_title_widget };

	/**
	 * Every inflated view uses the Robolectric application as its context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void todaysRow() {
		SolatMainTest.storeKualaLumpur();
		storeRow("sgr03", today(), "5:40", "5:50", "7:10", "13:05", "16:25", "19:05", "20:20");
	}

	/** The next prayer: the first time after now, or imsak after isyak. */
	static int next() {
		LocalTime now = LocalTime.now();
		// This matches SolatMainTest's marked-row rule, but it scans forward and returns the first
		// time after now.
		for (int i = 0; i < TIMES.length; i++)
			if (LocalTime.parse((TIMES[i].length() == 4 ? "0" : "") + TIMES[i]).isAfter(now))
				return i;
		return 0;
	}

	/**
	 * Applying RemoteViews to a FrameLayout parent builds a real view tree that findViewById can
	 * search.
	 */
	View apply(RemoteViews views) {
		return views.apply(app, new FrameLayout(app));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void eachWidgetShowsTodaysRowTheNextPrayerThePlaceAndTheDates() {
		RemoteViews[] all = { SolatWidget.updateview(app), SolatWidget2.updateview(app), SolatWidget3.updateview(app),
				SolatWidget4.updateview(app), SolatWidget5.updateview(app), SolatWidget6.updateview(app),
				SolatWidget7.updateview(app), SolatWidget8.updateview(app) };
		for (int w = 0; w < all.length; w++) {
			View v = apply(all[w]);
			String widget = "widget " + (w + 1);
			// The place name is shown in uppercase, in a view named for the weekday.
			assertEquals(widget, "KUALA LUMPUR", text(v, R.id.txtWeekDayWidget));
			// Widget 5 (w == 4) splits its dates over two views, so the two texts are joined
			// before the check.
			String dates = text(v, R.id.txtHijriWidget) + (w == 4 ? text(v, R.id.tarikhWidget5) : "");
			String hijri = CariMasjidConstants.getCurrentIslamicDateInTitle(app, 0).toUpperCase();
			String day = CariMasjidConstants.getDayName().toUpperCase() + " " + today();
			// Widgets 7 and 8 show only the hijri date. Widget 5 shows the hijri date then the day
			// with no separator. The rest show the day and date, then " | ", then the hijri date.
			assertEquals(widget, w >= 6 ? hijri : w == 4 ? hijri + day : day + " | " + hijri, dates);
			// Widget 8 shows only the next prayer's name followed by a space, so only that prefix
			// is compared and the prayer-row checks are skipped.
			if (w == 7) {
				assertEquals(NAMES[next()] + " ", text(v, R.id.title_widget_time)
						.substring(0, NAMES[next()].length() + 1));
				continue;
			}
			// Widgets show 12-hour times, so zohor's 13:05 reads 1:05.
			assertEquals(widget, "1:05", text(v, R.id.zohor_title_widget_time));
			assertEquals(widget, "5:50", text(v, R.id.subuh_title_widget_time));
			// Only widgets 1 to 5 colour their titles: white for the next prayer and black for the
			// rest.
			if (w <= 4) {
				for (int i = 0; i < TITLES.length; i++)
					assertEquals(widget + " row " + i, i == next() ? Color.WHITE : Color.BLACK,
							((TextView) v.findViewById(TITLES[i])).getCurrentTextColor());
			}
		}
	}

	@Test
	public void addedWidgetGetsItsViewsAndATapOpensTheApp() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget binds SolatWidget to a new id and inflates the widget2 layout with the
		// views the provider builds.
		int id = shadowOf(manager).createWidget(SolatWidget.class, R.layout.widget2);
		View v = shadowOf(manager).getViewFor(id);
		assertEquals("1:05", text(v, R.id.zohor_title_widget_time));
		// The click is on the layout's root, solatwidget2, which carries the pending intent that
		// opens SolatMain.
		v.findViewById(R.id.solatwidget2).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SolatMain.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void aRowTurnedOffInWidgetsSettingsIsHidden() {
		// The key is the one PrefWidgets writes in SettingsTest, and it is written before the
		// views are built.
		settings().edit().putBoolean("display_syuruk_widget_key", false).commit();
		View v = apply(SolatWidget.updateview(app));
		// Hiding a row sets both its title and its time to GONE, while the other rows stay
		// visible.
		assertEquals(View.GONE, v.findViewById(R.id.syuruk_title_widget).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.syuruk_title_widget_time).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.zohor_title_widget).getVisibility());
	}
}
