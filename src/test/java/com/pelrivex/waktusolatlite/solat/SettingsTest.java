/*
 * Drives the app's preference screens under Robolectric and checks that each choice lands in the
 * shared settings, or reaches whatever reads those settings: the main screen, the azan, reminders
 * and location tracking. The helpers open a screen through its full lifecycle, look up a
 * preference by its string-resource key, and call that preference's change or click listener
 * directly. A test therefore checks only what the listener itself stores or starts. Several tests
 * pause a running SolatMain, change settings on another screen, then resume it, because the main
 * screen is expected to pick up changes when it returns. Fetches are awaited by polling stored row
 * counts.
 */
package com.pelrivex.waktusolatlite.solat;

import static com.pelrivex.waktusolatlite.TestSupport.countRows;
import static com.pelrivex.waktusolatlite.TestSupport.network;
import static com.pelrivex.waktusolatlite.TestSupport.settings;
import static com.pelrivex.waktusolatlite.TestSupport.settle;
import static com.pelrivex.waktusolatlite.TestSupport.storeRow;
import static com.pelrivex.waktusolatlite.TestSupport.today;
import static com.pelrivex.waktusolatlite.TestSupport.waitFor;
import static com.pelrivex.waktusolatlite.solat.SolatMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.widget.ListView;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;
import com.pelrivex.waktusolatlite.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelrivex.waktusolatlite.HttpsTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimeZone;

@RunWith(HttpsTestRunner.class)
public class SettingsTest {

	/**
	 * setup() runs create, start, post-create, resume and visible, so the preferences exist and
	 * their listeners are attached before the screen is returned.
	 */
	static <T extends PreferenceActivity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * The key is a string resource id, resolved through the activity, so the lookup matches the
	 * key the screen's XML uses. It gives null when the screen has no such preference.
	 */
	static Preference pref(PreferenceActivity a, int key) {
		return a.findPreference(a.getString(key));
	}

	/**
	 * The listener is called directly and its boolean result is ignored. The preference's own
	 * persistence is skipped, so anything later read from settings() was written by the listener.
	 * A preference without a change listener throws NullPointerException here.
	 */
	static void change(PreferenceActivity a, int key, Object value) {
		Preference p = pref(a, key);
		p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	/**
	 * Like change, this skips the framework's click path and calls the listener directly, so the
	 * preference must have a click listener.
	 */
	static void click(PreferenceActivity a, int key) {
		Preference p = pref(a, key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/**
	 * Stores the Kuala Lumpur zone and a single row for today only. Tests that need a whole month
	 * must wait for a fetch.
	 */
	static void storeKualaLumpurToday() {
		SolatMainTest.storeKualaLumpur();
		// The seven times are imsak, subuh, syuruk, zohor, asar, maghrib and isyak. Zohor's 13:05
		// is the value the display assertions below follow.
		storeRow("sgr03", today(), "5:40", "5:50", "7:10", "13:05", "16:25", "19:05", "20:20");
	}

	@Test
	public void displaySettingsTakeEffectOnTheMainScreenWhenItReturns() {
		storeKualaLumpurToday();
		// With the network off, the screen shows only the stored row and no fetch can change the
		// times under test.
		network(false);
		ActivityController<SolatMain> controller = Robolectric.buildActivity(SolatMain.class).setup();
		SolatMain main = controller.get();
		// The default display is 12-hour, so the stored 13:05 shows as 1:05.
		assertEquals("1:05", text(main, R.id.zohor_time));
		// The main screen is paused and stopped, not destroyed, so the same instance is resumed
		// later and must reread the settings.
		controller.pause().stop();

		PrefsMenu menu = open(PrefsMenu.class);
		change(menu, R.string.preference_use_24jam, true);
		change(menu, R.string.preference_use_anticlock, true);
		// The theme is stored as a hex colour string. It is parsed with full opacity, so "#C74B46"
		// becomes 0xFFC74B46 in the header check.
		change(menu, R.string.preference_theme, "#C74B46");
		// A hijri offset of "1" shifts the Islamic date by one day. The date assertion below calls
		// the same helper with offset 1.
		change(menu, R.string.preference_hijri_offset, "1");
		// The notification type is given as a string but read back as the int 1 through
		// PrefsMenu.getNotiType.
		change(menu, R.string.preference_noti_type, "1");
		menu.finish();

		// Restart and resume make SolatMain reapply the four display settings without being
		// recreated.
		controller.restart().resume();
		assertEquals("13:05", text(main, R.id.zohor_time));
		// The anticlockwise setting swaps the clock background drawable. It is checked by the
		// resource it was created from.
		assertEquals(R.drawable.jam_utama_anti,
				shadowOf(main.findViewById(R.id.clock_layout).getBackground()).getCreatedFromResId());
		assertEquals(0xFFC74B46, ((ColorDrawable) main.getActionBar().getCustomView()
				.findViewById(R.id.headerLayout).getBackground()).getColor());
		assertEquals(CariMasjidConstants.getCurrentIslamicDateInTitle(main, 1), text(main, R.id.txtDate));
		assertEquals(1, PrefsMenu.getNotiType(settings()));
	}

	/**
	 * Clicking the timetable-update preference finishes the menu and leaves work for SolatMain to
	 * do when it resumes.
	 */
	@Test
	public void updateTimetableRefetchesWhenTheMainScreenReturns() {
		storeKualaLumpurToday();
		ActivityController<SolatMain> controller = Robolectric.buildActivity(SolatMain.class).setup();
		controller.pause().stop();
		PrefsMenu menu = open(PrefsMenu.class);
		click(menu, R.string.preference_waktu);
		assertTrue(menu.isFinishing());
		controller.restart().resume();
		// Only today's row was stored, so 28 or more rows for the zone can come only from a
		// refetched month.
		waitFor("the refetched month", () -> countRows("sgr03", "%") >= 28);
	}

	/** A media store holding one audio file, for the azan file picker. */
	public static class FakeMediaStore extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Projection, selection, arguments and sort order are all ignored. Every query returns the
		 * same single row with an id, a title and a file path.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA });
			c.addRow(new Object[] { 1, "Azan Makkah", "/sdcard/Music/azan_makkah.mp3" });
			return c;
		}
		/**
		 * The write methods do nothing, so the picker can only read from this store.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void notificationChoicesAreStoredWhereTheAzanReadsThem() {
		// Registering under MediaStore.AUTHORITY routes the picker's media queries to
		// FakeMediaStore.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		// Every data source gets an 800 ms duration and no preparation delay, so a preview started
		// by the picker can play under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
		Prefs prefs = open(Prefs.class);
		// This checks that the subuh preference sits inside the category titled "Azan".
		assertEquals("Azan", pref(prefs, R.string.subuh_key).getParent().getTitle());
		click(prefs, R.string.subuh_azan_key);
		AlertDialog files = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 is the only file FakeMediaStore returns.
		shadowOf(files).clickOnItem(0);
		files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This gives the dialog's click handling time to write the settings before they are read.
		settle(100);
		// The chosen file's path and title are stored under keys named after the prayer, which is
		// where the azan reads them.
		assertEquals("/sdcard/Music/azan_makkah.mp3", settings().getString("azan_subuh_path", ""));
		assertEquals("Azan Makkah", settings().getString("azan_subuh_path_title", ""));
		click(prefs, R.string.subuh_azan_key);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle(100);
		// The neutral button resets the choice to the literal "Default" rather than to an empty
		// string.
		assertEquals("Default", settings().getString("azan_subuh_path", ""));
		click(prefs, R.string.subuh_azan_key); // OK with no file tapped keeps the stored choice
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals("Default", settings().getString("azan_subuh_path", ""));

		click(prefs, R.string.preference_azan_subuh_muazzin_chk_key);
		AlertDialog muazzin = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 2 is stored as the string "2", not as a muazzin name.
		shadowOf(muazzin).clickOnItem(2);
		muazzin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals("2", Prefs.getMuazzin(settings(), "subuh"));
		click(prefs, R.string.preference_azan_subuh_muazzin_chk_key);
		ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		// Reopening the dialog preselects the stored choice, so the stored index round-trips into
		// the list's checked row.
		assertEquals(2, choices.getCheckedItemPosition());
		click(prefs, R.string.preference_azan_zohor_muazzin_chk_key); // OK with no row tapped keeps zohor's
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
		// Zohor was never set, and pressing OK with no row tapped leaves its default of "0".
		assertEquals("0", Prefs.getMuazzin(settings(), "zohor"));
	}

	@Test
	public void remindersStoreMinutesAndRingtones() {
		// This gives the ringtone preview a playable duration, as in the azan test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
		PrefsReminder reminders = open(PrefsReminder.class);
		// Asar's reminder is a number of minutes, stored as a string and read back as the int 10.
		change(reminders, R.string.asar_reminder, "10");
		// Dhuha's reminder is a clock time, kept as the string "9:30" under reminder_dhuha_value.
		change(reminders, R.string.dhuha_reminder, "9:30");
		change(reminders, R.string.asar_reminder_ringtone, "content://settings/system/notification_sound");
		assertEquals(10, PrefsReminder.getReminderValue(settings(), "asar"));
		assertEquals("9:30", settings().getString("reminder_dhuha_value", ""));
		assertEquals("content://settings/system/notification_sound", PrefsReminder.getRingtonePath(settings(), "asar"));
	}

	@Test
	public void locationScreenPicksAZoneTogglesAutoLocationAndStoresCorrections() {
		storeKualaLumpurToday();
		PrefsLocation location = open(PrefsLocation.class);
		// The manual picker is a chain of dialogs: state, then kawasan, then place. Each click
		// opens the next dialog, so every step reads the latest dialog.
		click(location, R.string.preference_manual_location);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // Johor
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2); // Kluang, Pontian
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // Pontian
		// The zone code comes from the kawasan, and the place name comes from the last list.
		assertEquals("jhr03", settings().getString("kod_kawasan", ""));
		assertEquals("Pontian", settings().getString("tempat", ""));
		// The task flag tells the main screen to refetch for the new zone the next time it runs.
		assertEquals("updateJadualByTask", settings().getString("task", ""));
		SolatMain main = Robolectric.buildActivity(SolatMain.class).setup().get();
		// Launching SolatMain triggers the flagged fetch, and 28 or more jhr03 rows show the new
		// zone's month arrived.
		waitFor("the new zone's month", () -> countRows("jhr03", "%") >= 28);
		click(location, R.string.preference_manual_location);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(9); // Sabah
		// A kawasan with one place skips the place dialog, so one click finishes the choice.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // Sandakan, a single place
		assertEquals("Sandakan", settings().getString("tempat", ""));
		// Row 9 of gps_kawasan matches state index 9, and column 0 matches the first kawasan, so
		// the position comes from that table.
		assertEquals(CariMasjidConstants.gps_kawasan[9][0], settings().getString("tempat_gps", ""));

		change(location, R.string.preference_follow_me, false);
		// Turning auto-location off cancels the location library's alarm.
		assertFalse(locationAlarmArmed());
		// Turning it back on stores preference_auto_location and schedules the alarm again.
		change(location, R.string.preference_follow_me, true);
		assertTrue(settings().getBoolean("preference_auto_location", false));
		assertTrue(locationAlarmArmed());

		// The provider is written before the screen is built, so the screen opens with the
		// correction list for key_MWL.
		settings().edit().putString("key_provider_selected", "key_MWL").commit();
		ActivityController<PrefsLocation> world = Robolectric.buildActivity(PrefsLocation.class).setup();
		change(world.get(), R.string.subuh_correction, "2");
		assertEquals(2, PrefsLocation.getCorrectionMinute(settings(), "subuh"));
		// The correction is stored as minutes and also sets a task flag so that the times are
		// recomputed.
		assertEquals("updateCorrection", settings().getString("task_correction", ""));
		world.pause();
		settings().edit().putString("key_provider_selected", "key_ISNA").commit(); // chosen on the provider screen
		world.resume();
		// On resume the screen reloads its list for the newly selected provider. ISNA has no
		// stored correction, so the list shows "0" even though MWL's subuh correction is still 2.
		assertEquals("0", ((android.preference.ListPreference) pref(world.get(), R.string.subuh_correction)).getValue());
	}

	/**
	 * Reports whether any alarm scheduled with the shadow AlarmManager targets LocationLibrary's
	 * AlarmReceiver. The receiver is matched by the component class name inside the alarm's
	 * pending intent.
	 */
	static boolean locationAlarmArmed() {
		AlarmManager alarms = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (LocationLibrary.AlarmReceiver.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return true;
		return false;
	}

	@Test
	public void sourceProviderSwitchesAndTheMainScreenRecomputes() {
		// The default time zone is set process-wide for the duration of this test. The finally
		// block restores it so later tests run with the machine's zone again.
		TimeZone machine = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
		try {
			storeKualaLumpurToday();
			// An initial fix at the Kuala Lumpur coordinates makes a position available before any
			// screen is opened.
			TestSupport.giveFix(3.139, 101.6869);

			PrefsProvider provider = open(PrefsProvider.class);
			change(provider, R.string.key_MWL, true);
			// Choosing MWL makes it the stored provider and turns key_MWL on and key_JAKIM off, so
			// only one provider flag is set.
			assertEquals("key_MWL", PrefsProvider.getProviderValue(settings()));
			assertTrue(settings().getBoolean("key_MWL", false));
			assertFalse(settings().getBoolean("key_JAKIM", true));
			Robolectric.buildActivity(SolatMain.class).setup();
			settle(1500); // the screen asks for a fix, which the device then gives
			// This second fix answers the location request made by the screen that was just
			// launched.
			TestSupport.giveFix(3.139, 101.6869);
						// Under a computed provider, rows are stored under the device's time-zone
						// id rather than a zone code, so the count keys on "Asia/Kuala_Lumpur".
						waitFor("the month computed for the device's zone", () -> countRows("Asia/Kuala_Lumpur", "%") >= 28);
		} finally {
			TimeZone.setDefault(machine);
		}
	}

	@Test
	public void aboutShowsDeviceVersionAndScreen() {
		PrefsAbout about = open(PrefsAbout.class);
		assertEquals("1.0 RC1", pref(about, R.string.preference_about_version_key).getSummary());
		// The resolution summary is width then height in pixels, for example "480(w) X 800(h)".
		assertTrue(pref(about, R.string.preference_about_resolution_key).getSummary().toString().matches("\\d+\\(w\\) X \\d+\\(h\\)"));
		assertTrue(pref(about, R.string.preference_about_density_key).getSummary().toString().endsWith("dpi"));
		assertTrue(pref(about, R.string.preference_about_model_key).getSummary().length() > 0);
		// Each social preference starts an activity whose data string is that account's page.
		click(about, R.string.preference_about_app_twitter_key);
		assertEquals("https://twitter.com/example_app", shadowOf(about).getNextStartedActivity().getDataString());
		click(about, R.string.preference_about_developer_twitter_key);
		assertEquals("https://twitter.com/example_dev", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void widgetsScreenStoresWhichRowsShow() {
		PrefWidgets widgets = open(PrefWidgets.class);
		// Turning the syuruk row off stores false under display_syuruk_widget_key. WidgetsTest
		// reads the same key.
		change(widgets, R.string.display_syuruk_widget_key, false);
		assertFalse(settings().getBoolean("display_syuruk_widget_key", true));
	}
}
