/*
 * Tests the background side of the prayer times: the boot alarms, the once-a-minute notification
 * service, the azan player service and the service that fetches monthly times. Most tests store
 * today's row for zone "sgr03" with one time placed at the current minute or a set number of
 * minutes ahead. They then run a service once and check what it posted, started or stored. The
 * "H:mm" times are built from the clock when the test runs, so the setup keeps each test from
 * crossing into a new minute partway through.
 */
package com.pelrivex.waktusolatlite.solat;

import static com.pelrivex.waktusolatlite.TestSupport.countRows;
import static com.pelrivex.waktusolatlite.TestSupport.settings;
import static com.pelrivex.waktusolatlite.TestSupport.storeRow;
import static com.pelrivex.waktusolatlite.TestSupport.today;
import static com.pelrivex.waktusolatlite.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.AzanActivity;
import com.pelrivex.waktusolatlite.BerbukaActivity;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;
import com.pelrivex.waktusolatlite.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelrivex.waktusolatlite.HttpsTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

@RunWith(HttpsTestRunner.class)
public class ServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void notTooCloseToTheNextMinute() throws InterruptedException {
		// Waits while the clock is past second 50. at(0) and the service's own reading of the
		// current minute should then fall in the same minute.
		while (Calendar.getInstance().get(Calendar.SECOND) > 50)
			Thread.sleep(500);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
	}

	@After
	public void defaultVersions() {
		// Removes any versions file that serverVersions wrote, so the next test gets the usual
		// server answers.
		new File("target/stub-server/versions.properties").delete();
	}

	/** Now plus some minutes, in the stored "H:mm" form. */
	static String at(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		// The hour has no leading zero and uses 24-hour form. For example, 9:05 plus 10 minutes
		// gives "9:15", and 13:58 plus 5 gives "14:03".
		return String.format(Locale.US, "%d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/** Today's row with the named time at now plus the given minutes, the others hours away. */
	static void rowWith(int column, int minutes) {
		String[] t = new String[7];
		for (int i = 0; i < 7; i++)
			t[i] = at(120 + 3 * i);
		t[column] = at(minutes);
		SolatMainTest.storeKualaLumpur();
		storeRow("sgr03", today(), t);
	}

	NotificationService runNotificationService() {
		// create followed by a single startCommand runs one check of the current minute on the
		// test thread.
		return Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
	}

	boolean armed(Class<?> service, long interval) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// An alarm counts only if it repeats at exactly this interval and its PendingIntent
		// targets the named service class.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (alarm.interval == interval && alarm.operation != null
					&& service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return true;
		return false;
	}

	@Test
	public void startBroadcastsAndBootArmTheMinuteAndHourlyAlarms() {
		app.sendBroadcast(new Intent(app, BootReceiver.class).setAction(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.settle(200);
		// 60000 ms is the once-a-minute notification check, and the hourly alarm runs the fetch
		// service.
		assertTrue(armed(NotificationService.class, 60000L));
		assertTrue(armed(SolatService.class, AlarmManager.INTERVAL_HOUR));
	}

	@Test
	public void prayerMinuteNotifiesShowsTheAzanScreenAndPlaysTheAzan() throws Exception {
		rowWith(3, 0); // zohor now
		// With notification type 1 and the ring volume above zero, the azan should play through
		// the player service. The notification below therefore carries no sound.
		settings().edit().putInt("preference_noti_type_value", 1).commit();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		runNotificationService();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(R.string.solatnotification);
		assertNotNull(posted);
		assertEquals(2, posted.actions.length); // Share and Masjid
		assertNull(posted.sound);

		Intent azan = shadowOf(app).getNextStartedActivity();
		assertEquals(AzanActivity.class.getName(), azan.getComponent().getClassName());
		AzanActivity screen = Robolectric.buildActivity(AzanActivity.class, azan).setup().get();
		assertEquals("Zohor", ((TextView) screen.findViewById(R.id.txtAzanPrayerName)).getText().toString());
		assertEquals(CariMasjidConstants.Convert24to12(at(0), false), ((TextView) screen.findViewById(R.id.txtAzanPrayerTime)).getText().toString());
		assertEquals("Kuala Lumpur", ((TextView) screen.findViewById(R.id.txtAzanCityName)).getText().toString());
		screen.onCloseAzanClick(null);
		assertTrue(screen.isFinishing());
		AzanActivity unattended = Robolectric.buildActivity(AzanActivity.class, azan).setup().get();
		// An azan screen that is left alone must finish by itself once three minutes have passed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3).plusSeconds(1));
		assertTrue(unattended.isFinishing());

		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(MyMediaPlayerService.class.getName(), play.getComponent().getClassName());
		MyMediaPlayerService player = Robolectric.buildService(MyMediaPlayerService.class, play).create()
				.startCommand(0, 1).get();
		Notification playing = shadowOf(player).getLastForegroundNotification();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer(player)).getState());
		// Tapping the player's foreground notification must stop MyMediaPlayerService.
		playing.contentIntent.send(); // tap: stop the azan
		TestSupport.settle(100);
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(MyMediaPlayerService.class.getName(), stopped.getComponent().getClassName());

		File unreadable = File.createTempFile("azan", ".mp3"); // there, but no player can read it
		// The file exists, but the shadow player throws on it. This forces the service to fall
		// back to its built-in sound.
		ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unreadable"));
		settings().edit().putString("azan_zohor_path", unreadable.getPath()).putString("azan_zohor_path_title", "Mine").commit();
		MyMediaPlayerService fallback = Robolectric.buildService(MyMediaPlayerService.class, play).create()
				.startCommand(0, 1).get();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer(fallback)).getState());
		// The fallback source is the same resource URI that the standard notification type puts on
		// the notification.
		assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649")),
				shadowOf(mediaPlayer(fallback)).getDataSource());
	}

	static android.media.MediaPlayer mediaPlayer(MyMediaPlayerService service) throws Exception {
		// mediaPlayer is private, so reflection reads it to check the shadow player's state and
		// source.
		java.lang.reflect.Field f = MyMediaPlayerService.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (android.media.MediaPlayer) f.get(service);
	}

	@Test
	public void standardTypeLetsTheAzanRideOnTheNotification() {
		// No notification type is stored here, so the service takes its standard path.
		rowWith(5, 0); // maghrib now
		runNotificationService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(R.string.solatnotification);
		assertEquals("android.resource://com.pelrivex.waktusolatlite/2131099649", String.valueOf(posted.sound));
		Intent started = shadowOf(app).getNextStartedService();
		// Skips any other services started, looking only for the player. None should exist,
		// because the sound is on the notification.
		while (started != null && !started.getComponent().getClassName().equals(MyMediaPlayerService.class.getName()))
			started = shadowOf(app).getNextStartedService();
		assertNull(started);
	}

	@Test
	public void reminderFiresItsMinutesBeforeATime() {
		rowWith(4, 10); // asar in ten minutes
		settings().edit().putString("reminder_asar_value", "10").commit();
		runNotificationService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder posts under its own notification id, while the prayer-time notification
		// stays absent.
		assertNotNull(shadowOf(nm).getNotification(7830));
		assertNull(shadowOf(nm).getNotification(R.string.solatnotification));
	}

	@Test
	public void ramadhanMaghribShowsTheBerbukaScreen() {
		int offset = 0;
		Calendar day = Calendar.getInstance();
		// Counts the days until the Hijri month reaches 9 (Ramadan). Using that count as the
		// offset makes today read as Ramadan.
		while (CariMasjidConstants.getIslamicDate(day)[1] != 9) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			offset++;
		}
		settings().edit().putString("preference_hijri_offset_value", String.valueOf(offset)).commit();
		rowWith(5, 0); // maghrib now
		runNotificationService();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(BerbukaActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("maghrib", screen.getStringExtra("waktu"));
	}

	@Test
	public void solatServiceFetchesTheMissingMonthThenNextMonth() {
		SolatMainTest.storeKualaLumpur();
		Robolectric.buildService(SolatService.class).create().startCommand(0, 1);
		// today().substring(2) drops the day and leaves "-MM-yyyy", so the pattern counts every
		// stored day of this month. At least 28 rows means the month arrived, since no month is
		// shorter.
		waitFor("this month", () -> countRows("sgr03", "%" + today().substring(2)) >= 28);

		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// "%%" writes a literal "%", giving a pattern like "%-07-" followed by the year, which
		// matches every day of next month.
		String nextMonth = String.format(Locale.US, "%%-%02d-%d", next.get(Calendar.MONTH) + 1, next.get(Calendar.YEAR));
		Robolectric.buildService(SolatService.class).create().startCommand(0, 1);
		waitFor("next month", () -> countRows("sgr03", nextMonth) >= 28);
	}

	@Test
	public void newerSyncVersionRefetchesTheMonth() throws Exception {
		SolatMainTest.storeKualaLumpur();
		// With rows already stored for today and next month, neither month counts as missing. Only
		// the newer sync version can cause a fetch.
		storeRow("sgr03", today(), "5:40", "5:50", "7:10", "13:05", "16:25", "19:05", "20:20");
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		storeRow("sgr03", android.text.format.DateFormat.format("dd-MM-yyyy", next).toString(),
				"5:40", "5:50", "7:10", "13:05", "16:25", "19:05", "20:20");
		TestSupport.serverVersions("1.0", "7");
		Robolectric.buildService(SolatService.class).create().startCommand(0, 1);
		waitFor("the refetched month", () -> countRows("sgr03", "%" + today().substring(2)) >= 28);
		// After refetching, the service stores the server's sync version, so the same version does
		// not trigger another refetch.
		assertEquals(7, settings().getInt("solatdatasyncmalaysia", 0));
	}
}
