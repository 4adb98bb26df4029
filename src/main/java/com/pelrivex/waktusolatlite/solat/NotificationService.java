/*
 * Runs a prayer-time check for the current minute each time the service is started or bound.
 * runWaktu loads today's row for the saved zone from SolatDB and compares the clock with each
 * stored time. On a match, sendNotification posts a notification and may open a full-screen
 * activity and start MyMediaPlayerService. checkAlarm then runs the same lookup for per-time
 * reminders and posts them through sendNotificationAlarm. Flags in SharedPreferences
 * ("azan_triggered" and "alarm_<waktu>_triggered") keep repeated calls in one minute from posting
 * twice. Restart alarms from onTaskRemoved and ensureServiceStaysRunning bring the service back
 * after it is killed.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateFormat;

import com.pelrivex.waktusolatlite.AzanActivity;
import com.pelrivex.waktusolatlite.BerbukaActivity;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.MainActivity;
import com.pelrivex.waktusolatlite.R;
import com.pelrivex.waktusolatlite.RayaActivity;
import com.pelrivex.waktusolatlite.TazkirahActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

/**
 * All the checking runs synchronously inside onStartCommand or onBind, so the database query and
 * notification building happen on the thread that delivers those callbacks, which for a Service is
 * the main thread.
 */
public class NotificationService extends Service {
	
	public static final String EXTRA_MODE = "com.pelrivex.waktusolatlite.extra.MODE";
	
	/**
	 * Every read of settings in this class opens this file in private mode; location, reminder
	 * offsets, azan choices and the triggered flags all live there.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	private static final String TAG = "waktusolat";
	/**
	 * Static so the value outlives one instance in the same process; runWaktu sets it,
	 * onTaskRemoved clears it, and onStartCommand reads it to choose between the keep-alive path
	 * and a normal check.
	 */
	private static boolean IS_RUNNING = false;
	
	/**
	 * Self-reference filled lazily by onCreate, onStartCommand, onBind and sendNotification;
	 * runWaktu hands it to UpdateWidgetTask as the context.
	 */
	private NotificationService ini;
	
	/**
	 * Holds the countdown that removes the prayer-time notification five minutes after it is
	 * posted; cdTimerAlarm does the same for the reminder.
	 */
	private CountDownTimer cdTimer;
	private CountDownTimer cdTimerAlarm;
    
    /**
     * Reassigned at the start of runWaktu and checkAlarm; the notification builders reload it only
     * if it is still null, so they depend on one of those having run or on their own null check.
     */
    private SharedPreferences settings;
	
	// Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private int NOTIFICATION = R.string.solatnotification;
    /**
     * The reminder notification uses an id distinct from NOTIFICATION, so the two can be posted
     * and cancelled separately; sendNotification clears both, sendNotificationAlarm clears only
     * this one.
     */
    private int NOTIFICATION_ALARM = 7830;

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * Class for clients to access the service directly.
     */
    public class LocalBinder extends Binder {
    	/**
    	 * Only usable by clients in the same process, since it returns the service object itself
    	 * rather than a remote interface.
    	 */
    	NotificationService getService() {
            return NotificationService.this;
        }
    }
    
    /**
     * Compare the current time with today's prayer times and notify when one is reached.
     */
    private void runWaktu() {
    	
    	// Marks the service as active for onStartCommand's restart check; onTaskRemoved is the
    	// only place that clears it.
    	IS_RUNNING = true;
    	
    	settings = NotificationService.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	
    	// The clock is cut to hours and minutes and then parsed back with "HH:mm", so both sides
    	// of each comparison are Dates on the same epoch day and compare equal only within one
    	// minute; for example 13:05:42 becomes 13:05.
    	String curtime = (String) DateFormat.format("kk:mm", new Date());
    	
    	SimpleDateFormat cdf = new SimpleDateFormat("HH:mm");
    	
    	 try {
    		 
    		 Date curdate = cdf.parse(curtime);
    		 // This string must match the format stored in the tarikh column, or the query finds
    		 // no row.
    		 String curday = (String) DateFormat.format("dd-MM-yyyy", new Date());
    		 
    		 // A fresh helper is opened per call and closed in the finally block, so no connection
    		 // is kept between checks.
    		 solatdb = new SolatDB(getApplicationContext());
	 
	         SQLiteDatabase db = solatdb.getReadableDatabase();
	 
	         // The getString indices below depend on this column order: 0 imsak through 6 isya,
	         // and 9 dhuha. When no zone has been saved, "sgr03" is used.
	         Cursor cursorwaktu = db.rawQuery("select "
	         		+ "imsak, "
	         		+ "subuh, "
	         		+ "syuruk, "
	         		+ "zohor, "
	         		+ "asar, "
	         		+ "maghrib, "
	         		+ "isya, "
	         		+ "tarikh, "
	         		+ "kawasan, "
	         		+ "dhuha "
	         		+ "from waktusolat "
	                    + "where tarikh=? and kawasan=?",
	                    new String[]{curday, settings.getString("kod_kawasan", "sgr03")});
	 
	         // With no row for today and this zone, nothing is posted here; checkAlarm still runs
	         // afterwards and finds no row either.
	         if(cursorwaktu.getCount() > 0){

	        	 cursorwaktu.moveToFirst();
	        	 
	        	 String strimsak = cursorwaktu.getString(0);
	        	 String strsubuh = cursorwaktu.getString(1);
	        	 String strsyuruk = cursorwaktu.getString(2);
	        	 
	        	 String strdhuha;
	        	 // Brunei rows carry their own dhuha time with dots as separators, so "7.45"
	        	 // becomes "7:45" before parsing; other countries derive dhuha from subuh and
	        	 // syuruk.
	        	 String country = settings.getString("country", "malaysia");
	        	 if (country.equals("brunei")) {
	        		 strdhuha = cursorwaktu.getString(9).replace(".", ":");
	        	 } else {
	        		 strdhuha = CariMasjidConstants.getDhuhaTime(strsubuh, strsyuruk);
	        	 }
	        	 
	        	 String strzohor = cursorwaktu.getString(3);
	        	 String strasar = cursorwaktu.getString(4);
	        	 String strmaghrib = cursorwaktu.getString(5);
	        	 String strisya = cursorwaktu.getString(6);
	        	 // The cursor is closed before any time is parsed, so a ParseException below
	        	 // cannot leave it open.
	        	 cursorwaktu.close();
	        	 
	        	 String waktu;
	        	 
	        	 String curwaktu; 
	        	 
	        	 // The chain is ordered imsak to isya and the first equal time wins. A malformed
	        	 // stored time throws, skips the remaining comparisons and lands in the catch, but
	        	 // checkAlarm still runs after the finally block.
	        	 if (curdate.equals(cdf.parse(strimsak))) {
	        		 
	        		 waktu = "imsak";
	        		 curwaktu = strimsak;
	        		 
	        		 sendNotification(waktu, curwaktu);
	        		 
	            }
	        	 else if (curdate.equals(cdf.parse(strsubuh))) {
	        		 
	            	 waktu = "subuh";
	            	 curwaktu = strsubuh;
	            	 
	            	 sendNotification(waktu, curwaktu);
	            	 
	             }
	        	 else if (curdate.equals(cdf.parse(strsyuruk))) {
	        		 
	        		 waktu = "syuruk";
	        		 curwaktu = strsyuruk;
	        		 
	        		 sendNotification(waktu, curwaktu);
	        		 
	            }
	        	 else if (curdate.equals(cdf.parse(strdhuha))) {
	        		 
	        		 waktu = "dhuha";
	        		 curwaktu = strdhuha;
	        		 
	        		 sendNotification(waktu, curwaktu);
	        		 
	            }
	        	 else if (curdate.equals(cdf.parse(strzohor))) {
	        		 
	        		 waktu = "zohor";
	        		 curwaktu = strzohor;
	        		 
	        		 sendNotification(waktu, curwaktu);
	        		 
	             }
	        	 else if (curdate.equals(cdf.parse(strasar))) {
	        		 
	        		 waktu = "asar";
	        		 curwaktu = strasar;
	        		 
	        		 sendNotification(waktu, curwaktu);
	        		 
	             }
	        	 else if (curdate.equals(cdf.parse(strmaghrib))) {
	        		 
	        		 waktu = "maghrib";
	        		 curwaktu = strmaghrib;
	        		 
	        		 sendNotification(waktu, curwaktu);
	        		 
	             }
	        	 else if (curdate.equals(cdf.parse(strisya))) {
	        		 
	        		 waktu = "isya";
	        		 curwaktu = strisya;
	        		 
	        		 sendNotification(waktu, curwaktu);
	        		 
	             } else {
	            	 
	            	 // Reached only in a minute that matches no time. Clearing the flag here lets
	            	 // the next matching minute notify again, while sendNotification sets it, so
	            	 // repeated starts inside a matching minute post once.
	            	 settings.edit().putBoolean("azan_triggered", false).commit();
	            	 
	            	 // Widgets are also refreshed on every non-matching check, not only when a
	            	 // time arrives.
	            	 new UpdateWidgetTask(ini).execute();
	             }
	        	 
	         } else {
	        	 cursorwaktu.close();
	         }
    	} catch (Exception e) { 
    		e.printStackTrace();
		} finally {
			 solatdb.close();
		}
    	
    	// Reminders are checked after the prayer times on every run, whether or not a time matched
    	// or the lookup failed.
    	checkAlarm();
    	    	
    	System.out.println(curtime);
    }
    
    
    /**
     * Repeats runWaktu's lookup but looks for reminder times, and returns after the first reminder
     * that falls in the current minute, so at most one reminder is posted per call.
     */
    private void checkAlarm(){
    	
    	settings = NotificationService.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	
    	String curtime = (String) DateFormat.format("kk:mm", new Date());
    	
    	SimpleDateFormat cdf = new SimpleDateFormat("HH:mm");
    	
    	 try {
    		 
    		 Date curdate = cdf.parse(curtime);
    		 String curday = (String) DateFormat.format("dd-MM-yyyy", new Date());
    		 
    		 solatdb = new SolatDB(getApplicationContext());
	 
	         SQLiteDatabase db = solatdb.getReadableDatabase();
	 
	         Cursor cursorwaktu = db.rawQuery("select "
	         		+ "imsak, "
	         		+ "subuh, "
	         		+ "syuruk, "
	         		+ "zohor, "
	         		+ "asar, "
	         		+ "maghrib, "
	         		+ "isya, "
	         		+ "tarikh, "
	         		+ "kawasan, "
	         		+ "dhuha "
	         		+ "from waktusolat "
	                    + "where tarikh=? and kawasan=?",
	                    new String[]{curday, settings.getString("kod_kawasan", "sgr03")});
	 
	         if(cursorwaktu.getCount() > 0){

	        	 cursorwaktu.moveToFirst();
	        	 
	        	 String strimsak = cursorwaktu.getString(0);
	        	 String strsubuh = cursorwaktu.getString(1);
	        	 String strsyuruk = cursorwaktu.getString(2);
	        	
	        	 String strdhuha;
	        	 String country = settings.getString("country", "malaysia");
	        	 if (country.equals("brunei")) {
	        		 strdhuha = cursorwaktu.getString(9).replace(".", ":");
	        	 } else {
	        		 strdhuha = CariMasjidConstants.getDhuhaTime(strsubuh, strsyuruk);
	        	 }
	        	 
	        	 String strzohor = cursorwaktu.getString(3);
	        	 String strasar = cursorwaktu.getString(4);
	        	 String strmaghrib = cursorwaktu.getString(5);
	        	 String strisya = cursorwaktu.getString(6);
	        	 cursorwaktu.close();
	        	 
	        	 
	        	 // Parallel arrays: index i pairs a time name with its stored time, in the same
	        	 // order as runWaktu's chain.
	        	 String[] waktus = new String[]{"imsak","subuh","syuruk","dhuha","zohor","asar","maghrib","isya"};
	        	 String[] masas = new String[]{strimsak,strsubuh,strsyuruk,strdhuha,strzohor,strasar,strmaghrib,strisya};
	        	 
	        	 for(int i=0; i<masas.length; i++) {
	        		
	        		 if (waktus[i].equals("dhuha")) {
	        			 
	        			 // Dhuha reminder holds an absolute time rather than a minute offset
	        			 String masa = settings.getString("reminder_" + waktus[i] + "_value", "0");
	        			 // For dhuha the preference holds an "HH:mm" string such as "09:30"; "0",
	        			 // also the default, means the reminder is off.
	        			 if (!masa.equals("0")) {
	        				 
		        			 String[] timePieces = masa.split(":");
		        			 
		        			 Calendar newAlarmTime = Calendar.getInstance();
		        			 newAlarmTime.setTimeInMillis(System.currentTimeMillis());
		        			 newAlarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePieces[0]));
		        			 newAlarmTime.set(Calendar.MINUTE, Integer.parseInt(timePieces[1]));
		        			 newAlarmTime.set(Calendar.SECOND, 0);
		        			 
		        			 // realTime is the reminder time itself, and offset 0 is passed, which
		        			 // the dhuha text in setBigTextStyleNotificationAlarm does not use.
		        			 String realTime = masa;
		        			 
		        			 String theTime = (String) DateFormat.format("kk:mm", newAlarmTime.getTime());
		        			 
		        			 if (curdate.equals(cdf.parseObject(theTime))) {
		        				 sendNotificationAlarm(waktus[i], theTime, realTime, 0);
		        				 return ;
		        			 } 
	        			 
	        			 }
	        			 
	        		 } else {
	        			 
	        			 
	        			 // For the other times the preference is a whole number of minutes before
	        			 // the time; 0 or a missing value means off. A non-numeric value throws
	        			 // and ends the whole loop in the catch.
	        			 int offsetAlarm = Integer.parseInt(settings.getString("reminder_" + waktus[i] + "_value", "0"));
	        			 if (offsetAlarm > 0) {
	        				 
	        				 String masa = masas[i];
		        			 String[] timePieces = masa.split(":");
		        			 
		        			 Calendar newAlarmTime = Calendar.getInstance();
		        			 newAlarmTime.setTimeInMillis(System.currentTimeMillis());
		        			 newAlarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePieces[0]));
		        			 // Calendar is lenient by default, so a negative minute rolls back the
		        			 // hour. For zohor 13:05 with offset 10, the minute becomes -5 and the
		        			 // time becomes 12:55. For 00:05 with the same offset, it moves to
		        			 // 23:55 on the previous day, which still compares by time of day
		        			 // only.
		        			 newAlarmTime.set(Calendar.MINUTE, Integer.parseInt(timePieces[1])-offsetAlarm);
		        			 newAlarmTime.set(Calendar.SECOND, 0);
		        			 
		        			 String realTime = masas[i];
		        			 
		        			 String theTime = (String) DateFormat.format("kk:mm", newAlarmTime.getTime());
		        			 
		        			 // realTime keeps the prayer time, so the reminder can show both the
		        			 // time it is for and the offset.
		        			 if (curdate.equals(cdf.parseObject(theTime))) {
		        				 sendNotificationAlarm(waktus[i], theTime, realTime, offsetAlarm);
		        				 return ;
		        			 } 
	        				 
	        			 }
	        			 
	        		 }
	        		 
	        		 
	        	 }
	         } else {
	        	 cursorwaktu.close();
	         }
    	} catch (Exception e) { 
    		e.printStackTrace();
		} finally {
			 solatdb.close();
		}
    }
    
    /**
	 * Notification
	 */
    @SuppressWarnings("deprecation")
	private void sendNotification(String waktu, String time) {
    	
    	// Covers a call before onCreate has run, since UpdateWidgetTask and the rest use this
    	// reference.
    	if (ini == null) ini = this;
    	
    	if (settings==null) {
    		settings = NotificationService.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	}
    	
    	// The widget refresh runs on every call, before the triggered check, so widgets update
    	// even when the notification is suppressed.
    	new UpdateWidgetTask(this).execute();
    	
 		// Set after posting and cleared by runWaktu only in a minute with no match, so a second
 		// start within the same minute skips everything below.
 		boolean isAzanTriggered = settings.getBoolean("azan_triggered", false);
 		if (!isAzanTriggered) { 
 		
 	        String curwaktu = settings.getString("curwaktu", "tiada");
 	        if (curwaktu != waktu) {
 	        	settings.edit().putString("curwaktu", waktu).commit();
 	        }
 	        
 	        try {
 	        	NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 	 	    	
 	        	// Clearing both ids first leaves only the new prayer notification visible,
 	        	// including any reminder still waiting on its five-minute timer.
 	        	mNM.cancel(NOTIFICATION_ALARM);
 	        	mNM.cancel(NOTIFICATION);
 	        	
 	        	Context ctx = getApplicationContext();
 	 	        
 	        	// A value of 1 plays the azan through MyMediaPlayerService further down; a value
 	        	// of 0 attaches the sound to the notification inside setBigTextStyleNotification
 	        	// or getSimpleNotification.
 	        	int notiType = PrefsMenu.getNotiType(settings);
 	        	
 	        	boolean isAzan = Prefs.getAzan(settings, waktu);
 	        	
 	        	/*
 	        	 * Handle Zohor Friday 
 	        	 */
 	            if (CariMasjidConstants.getDayName().toLowerCase().equals("jumaat") && waktu.toLowerCase().equals("zohor")) {
 	            	// On Friday at zohor this preference forces isAzan to false, which removes
 	            	// both the notification sound and the media player playback below.
 	            	boolean azanFridayOff = settings.getBoolean("preference_silent_friday", false);
     	        	if (azanFridayOff) {
     	        		isAzan = false;
     	        	}	
 	            }
 	            
 	            Notification noti;
 	        		
 		        /*
 		         * ==================================
 		         * Notification : Sound and Vibrate
 		         * ==================================
 		         */
 		        if (waktu.toLowerCase().equals("imsak") || 
 		        		waktu.toLowerCase().equals("syuruk") ||
 		        		waktu.toLowerCase().equals("dhuha")) {
 		        	// Imsak, syuruk and dhuha get the plain notification with lights only, plus
 		        	// the default system sound when azan is switched on for that time.
 		        	noti = setNormalNotification(ctx, waktu);
 		        	noti.defaults = Notification.DEFAULT_LIGHTS;
 		        	if (isAzan) noti.defaults |= Notification.DEFAULT_SOUND;
 		        } else {
 		            	
 		        	// This can return null when the builder throws; the plain framework
 		        	// notification is used instead. Setting defaults to lights keeps any custom
 		        	// sound the builder stored in the notification's sound field, since that field
 		        	// is separate from the default flags.
 		        	noti = setBigTextStyleNotification(ctx, waktu, time);
 		        	if (noti==null) 
 		        		noti = getSimpleNotification(waktu, Prefs.getAzan(settings, waktu), ctx);
 		        	noti.defaults = Notification.DEFAULT_LIGHTS;
 		        }
    			
 				boolean isVibrate = Prefs.getAzanVibrate(settings, waktu);
 				if (isVibrate) noti.defaults |= Notification.DEFAULT_VIBRATE;
    			
    	        /*
    	         * ==================================
    	         * MAIN
    	         * ==================================
    		     */
    	        noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    	        
    	        // Posting under the fixed id replaces any earlier prayer notification still shown.
    	        mNM.notify(NOTIFICATION, noti);
    	        
    	        settings.edit().putBoolean("azan_triggered", true).commit();
        		// Clearing the reminder flag for this time lets tomorrow's reminder post again.
        		// For example, a 12:55 zohor reminder sets alarm_zohor_triggered, and the 13:05
        		// zohor notification clears it.
        		settings.edit().putBoolean("alarm_"+waktu+"_triggered", false).commit();
        		
        		/*
        		 * Cancel Timer
        		 * Delete notification after 5 minutes
        		 */
        		cdTimer = new CountDownTimer(300000, 1000) {
        		    @Override
        		    public void onTick(long millisUntilFinished) {
        		    }
        		    
        		    @Override
        		    public void onFinish() {
        		    	try {
	        		    	NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        		    	// Cancelling an id that the user already dismissed has no effect.
	        		    	mNM.cancel(NOTIFICATION);
        		    	} catch (Exception e) {
        		    		System.out.println(e.getMessage());
        		    	}
        		    }
        		}.start();
        		
 	            
 	            if (waktu.toLowerCase().equals("imsak") || 
	        			waktu.toLowerCase().equals("syuruk") ||
	        			waktu.toLowerCase().equals("dhuha")) {
 	            	
 	            	// no azan popup or playback for these times
 	            	
 	            } else {
 	            
 	            	// A per-time switch decides whether a full-screen activity opens along with
 	            	// the notification.
 	            	boolean showMasjid = Prefs.getDisplayMasjid(settings, waktu);
 			         
 			         if (showMasjid) {
			        	// In Ramadhan the berbuka screen comes at maghrib and the tazkirah at isya, when
			        	// their switches are on; on 1 Syawal the raya screen comes at subuh.
			        	Calendar day = Calendar.getInstance();
			        	// The Hijri offset preference shifts the Gregorian day before conversion;
			        	// for example "-1" converts yesterday's date. A non-numeric value throws
			        	// into the outer catch, which also skips playback.
			        	day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(settings.getString("preference_hijri_offset_value", "0")));
			        	// As the checks below use it, index 1 is compared with the month numbers 9
			        	// and 10, and index 0 with day 1.
			        	int[] hijri = CariMasjidConstants.getIslamicDate(day);
			        	Class<?> screen = AzanActivity.class;
			        	if (hijri[1] == 9 && waktu.equals("maghrib") && PrefsRamadhan.getBerbukaValue(settings))
			        		screen = BerbukaActivity.class;
			        	else if (hijri[1] == 9 && waktu.equals("isya") && PrefsRamadhan.getTazkirahValue(settings))
			        		screen = TazkirahActivity.class;
			        	else if (hijri[1] == 10 && hijri[0] == 1 && waktu.equals("subuh"))
			        		screen = RayaActivity.class;
			        	Intent azanIntent = new Intent(ctx, screen);
 			        	azanIntent.putExtra("waktu", waktu);
 			        	azanIntent.putExtra("curTime", time);
 			        	// NEW_TASK is required when starting an activity from a Service context;
 			        	// CLEAR_TOP reuses an instance already on top of the task.
 			        	azanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			        	startActivity(azanIntent);
 			         }
 			         
 			         /*
 			          * Play Azan
 			          */
 			         if (notiType == 1 && isAzan) {
 	    	            
 	    	            AudioManager am = (AudioManager) NotificationService.this.getSystemService(Context.AUDIO_SERVICE);
 	            	    
 	                    // When the ring stream is at zero, as in silent mode, the azan is not
 	                    // played, though the notification and activity still appear.
 	                    if(am.getStreamVolume(AudioManager.STREAM_RING) > 0) {
 	    	        		
 	                		// The same three values are written to settings and also sent as
 	                		// intent extras on the start request.
 	                		settings.edit().putString(MyMediaPlayerService.START_WAKTU, waktu).commit();
 	    	    			settings.edit().putBoolean(MyMediaPlayerService.START_PLAY, true).commit();
 	    	    			settings.edit().putBoolean(MyMediaPlayerService.START_AZAN, isAzan).commit();
 	                        
 	                        Intent intent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
 	                        intent.putExtra(MyMediaPlayerService.START_PLAY, true);
 	                        intent.putExtra(MyMediaPlayerService.START_WAKTU, waktu);
 	                        intent.putExtra(MyMediaPlayerService.START_AZAN, isAzan);
 	                        startService(intent);
 	                        
 	                    }
 	    	            
 	    	        } 
 			         
 	            }
 	            
 	        } catch (Exception e) {
 	        	// Any failure here is swallowed. If it happens before azan_triggered is set, the
 	        	// next call in the same minute tries again.
 	        	e.printStackTrace();
 	        }
 			
 		}
    }

    /**
     * Only on KitKat and later. Each message sets a one-off restart alarm 20 minutes ahead and
     * reposts itself after 2 minutes, so the alarm keeps moving forward while the process lives
     * and fires only after the process has died.
     */
    private void ensureServiceStaysRunning() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		final Intent restartIntent = new Intent(this, NotificationService.class);
    		restartIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);

    		final AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    		// Keep pushing a restart alarm 20 minutes ahead, renewed every 2 minutes
    		new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				
    				// The same request code and an equal intent give the same PendingIntent each
    				// time, so each set call replaces the previous alarm rather than adding
    				// another.
    				PendingIntent pintent = PendingIntent.getService(
    						getApplicationContext(), 0, restartIntent, 0);
    				
    				alarmMgr.set(AlarmManager.ELAPSED_REALTIME,
    						SystemClock.elapsedRealtime()+1000*60*20, pintent);
    				sendEmptyMessageDelayed(0, 1000*60*2);
    			}
    		}.sendEmptyMessageDelayed(0, 0);
    	}
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    	IS_RUNNING = false;
    	// Generate PendingIntent and pass it to an AlarmManager to restart the service
    	Intent restartService = new Intent(getApplicationContext(),
    			this.getClass());
    	restartService.setPackage(getPackageName());
    	PendingIntent restartServicePI = PendingIntent.getService(
    			getApplicationContext(), 1130, restartService,
    			PendingIntent.FLAG_ONE_SHOT);

    	AlarmManager alarmService = (AlarmManager) getApplicationContext()
    			.getSystemService(Context.ALARM_SERVICE);
    	alarmService.set(AlarmManager.ELAPSED_REALTIME,
    			SystemClock.elapsedRealtime() + 1000, restartServicePI);
    	onDestroy();
    }
    
    @Override
    public void onDestroy() {
    	try {
    		super.onDestroy();
    		
    		Intent intent = new Intent("com.pelrivex.waktusolatlite.startAzan");        
    		sendBroadcast(intent); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void onCreate() {
    	 super.onCreate();
    	    	
    	    if (ini==null)	ini = this;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	try {
    	
    		if (ini==null) ini = this;
        	
	        if (intent != null &&
	                intent.getBooleanExtra("ALARM_RESTART_SERVICE_DIED", false) && IS_RUNNING) {
	                ensureServiceStaysRunning();
	            } else {
	            	notifyTasker.run();
	            }
	        
    	} catch(Exception e){ e.printStackTrace(); }
    	
        return START_STICKY;
        
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        
        try {
        	
        if (ini==null) ini = this;
        
        	runWaktu();
	        
	    } catch(Exception e){ e.printStackTrace(); }
	        
        return mBinder;
        
    }
    
    /**
     * Shared by runWaktu and checkAlarm, which each assign a new helper and close it in their
     * finally blocks.
     */
    private SolatDB solatdb;
    
    /**
     * Never scheduled on a Timer here; onStartCommand calls run() directly on the current thread.
     */
    private TimerTask notifyTasker = new TimerTask() {
        @Override
        public void run() {
        	runWaktu();
        }
    };
    
	/**
	 * Builds the short notification used for imsak, syuruk and dhuha. Tapping it opens SolatMain
	 * with its parent stack. The place name comes from "city_name" when auto location is on,
	 * otherwise from "tempat".
	 */
	private Notification setNormalNotification(Context context, String waktu) {
    	Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    	
	    Intent resultIntent = new Intent(context, SolatMain.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SolatMain.class);
        stackBuilder.addNextIntent(resultIntent);
        
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_launcher);
	    
	    try {
	    	builder.setLargeIcon(remote_picture);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	   
	    builder.setContentIntent(resultPendingIntent);
	    
	    boolean flagAuto = settings.getBoolean("preference_auto_location", false);
        String tempat;
        if (flagAuto) {
        	tempat = settings.getString("city_name", "");
        } else {
        	tempat = settings.getString("tempat", "");
        }
        
        String wwaktu = waktu;
        // Isya is shown as "Isyak", so with tempat "Kuala Lumpur" the title reads "Isyak di Kuala
        // Lumpur"; with an empty place it reads "Waktu Isyak".
        if (waktu.toLowerCase().equals("isya")) wwaktu = "Isyak";
        
        if (!tempat.isEmpty()) {
        	builder.setTicker(toDisplayCase(wwaktu) + " di " + tempat);
        	builder.setContentTitle(toDisplayCase(wwaktu) + " di " + tempat);
        } else {
        	builder.setTicker("Waktu " + toDisplayCase(wwaktu));
        	builder.setContentTitle("Waktu " + toDisplayCase(wwaktu));
        }
        
        builder.setContentText(getResources().getString(R.string.app_name));
        return builder.build();
    }
    
    
    /**
     * Builds the expanded notification for the fard times, with Share and Masjid actions and, in
     * mode 0 with azan on, a chosen azan sound. It returns null if build() throws, and
     * sendNotification then falls back to getSimpleNotification. Exceptions from the sound lookup,
     * such as a non-numeric muazzin value, are not caught here and end sendNotification's attempt.
     */
    private Notification setBigTextStyleNotification(Context context, String waktu, String time) {
    	NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
	    
    	notiStyle.setSummaryText(getResources().getString(R.string.app_name));
    	
    	Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    	
    	String wwaktu = waktu;
        if (waktu.toLowerCase().equals("isya")) wwaktu = "Isyak";
        
        boolean is24jam = settings.getBoolean("preference_use_24jam", false);
        String masa = time.toString();
		try {
			// The time is converted for display according to the 24-hour preference; on any
			// failure the raw stored string is shown.
			masa = CariMasjidConstants.Convert24to12(masa, is24jam);
		} catch(Exception e) {
			masa = time.toString();
		}
		
		boolean flagAuto = settings.getBoolean("preference_auto_location", false);
        String tempat;
        if (flagAuto) {
        	tempat = settings.getString("city_name", "");
        } else {
        	tempat = settings.getString("tempat", "");
        }
		
		CharSequence bigText;
		CharSequence bigTextShare;
        if (!tempat.isEmpty()) {
        	notiStyle.setBigContentTitle(toDisplayCase(wwaktu) + " di " + tempat);
        	bigText = "Telah masuk waktu solat fardhu " + toDisplayCase(wwaktu) + " di " + tempat + " dan kawasan yang sewaktu dengannya.";
        	// Only the shared text includes the time in brackets and the hashtag; the expanded
        	// notification body omits both.
        	bigTextShare = "Telah masuk waktu solat fardhu " + toDisplayCase(wwaktu) + " [" + masa + "] di " + tempat + " dan kawasan yang sewaktu dengannya. \n#WaktuSolatMsia";
        } else {
        	notiStyle.setBigContentTitle("Waktu " + toDisplayCase(wwaktu));
        	bigText = "Telah masuk waktu solat fardhu " + toDisplayCase(wwaktu) + " dan kawasan yang sewaktu dengannya.";
        	bigTextShare = "Telah masuk waktu solat fardhu " + toDisplayCase(wwaktu) + " [" + masa + "] dan kawasan yang sewaktu dengannya. \n#WaktuSolatMsia";
        }
        
        notiStyle.bigText(bigText);
        
        Intent resultIntent = new Intent(context, SolatMain.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SolatMain.class);
        stackBuilder.addNextIntent(resultIntent);
        
        Intent itnMasjid = new Intent(context, MainActivity.class);
        itnMasjid.putExtra("sourceActivity","Notification");
        itnMasjid.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This and the share PendingIntent both use request code 0 with FLAG_UPDATE_CURRENT; they
        // stay distinct because their intents target different components.
        PendingIntent masjidPendingIntent = PendingIntent.getActivity(context, 0, itnMasjid, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    /*
         * Share action
         */
	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (!tempat.isEmpty()) {
        	shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, toDisplayCase(wwaktu) + " di " + tempat);
        } else {
        	shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Waktu " + toDisplayCase(wwaktu));
        }
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, bigTextShare);
        
        // Wrapping the share in a chooser lets the user pick the app each time.
        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0, Intent.createChooser(shareIntent, "Share via"), PendingIntent.FLAG_UPDATE_CURRENT);
        
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
	    builder.setSmallIcon(R.drawable.ic_launcher);
	    builder.setWhen(System.currentTimeMillis());
	    builder.setPriority(128);
	    
	    try {
	    	builder.setLargeIcon(remote_picture);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	   
	    builder.setContentIntent(resultPendingIntent);
	    
	    /*
         * ACTION
         */
        builder.addAction(R.drawable.ic_action_share_white, "Share", sharePendingIntent);
        builder.addAction(R.drawable.mosque_img_white, "Masjid", masjidPendingIntent);
	    
	    if (!tempat.isEmpty()) {
        	builder.setTicker(toDisplayCase(wwaktu) + " di " + tempat);
        	builder.setContentTitle(toDisplayCase(wwaktu) + " di " + tempat);
        } else {
        	builder.setTicker("Waktu " + toDisplayCase(wwaktu));
        	builder.setContentTitle("Waktu " + toDisplayCase(wwaktu));
        }
  
	    // Same Friday zohor rule as in sendNotification, repeated because this builder decides the
	    // notification sound on its own.
	    boolean isAzan = Prefs.getAzan(settings, waktu);
	    
        /*
         * Handle Zohor Friday 
         */
        if (CariMasjidConstants.getDayName().toLowerCase().equals("jumaat") && waktu.toLowerCase().equals("zohor")) {
        	boolean azanFridayOff = settings.getBoolean("preference_silent_friday", false);
        	if (azanFridayOff) {
        		isAzan = false;
        	}	
        }
        
        
        int notiType = PrefsMenu.getNotiType(settings);
        if (notiType == 0 && isAzan) {
        	
        	Uri soundUri;
    		
    		String azanTitle = settings.getString("azan_" + waktu + "_path_title", "Default");
        	String azanPath = settings.getString("azan_" + waktu + "_path", "");
        	
        	String azanFull = Prefs.getAzanType(settings, waktu);
        	int muazzin = Integer.parseInt(Prefs.getMuazzin(settings, waktu));
        	// With the "Default" title, a built-in sound is picked: the subuh or regular full
        	// azan, or the short one. A custom title uses the stored path only if that file exists
        	// and is a regular file, and otherwise falls back to the same built-in choice.
        	if (azanTitle.equals("Default")) {
        		if (azanFull.equals("full_azan")) {
        			if (waktu.equals("subuh")) {
        				soundUri = getMuazzinSubuh(muazzin);
        			} else {
        				soundUri = getMuazzin(muazzin);
        			}
        		} else {
        			soundUri = getMuazzinShort(muazzin);
    			}
        	} else {
    			if (!azanPath.isEmpty()) {
        			File f = new File(azanPath); 
        			if (f.exists() && f.isFile()) {
        				soundUri = Uri.parse(azanPath);
        			} else {
        				if (azanFull.equals("full_azan")) {
                			if (waktu.equals("subuh")) {
                				soundUri = getMuazzinSubuh(muazzin);
                			} else {
                				soundUri = getMuazzin(muazzin);
                			}
                		} else {
                			soundUri = getMuazzinShort(muazzin);
            			}
        			}
        			
    			} else {
    				if (azanFull.equals("full_azan")) {
            			if (waktu.equals("subuh")) {
            				soundUri = getMuazzinSubuh(muazzin);
            			} else {
            				soundUri = getMuazzin(muazzin);
            			}
            		} else {
            			soundUri = getMuazzinShort(muazzin);
        			}
    			}
			}
        	
        	builder.setSound(soundUri);
            
        }
        
        builder.setContentText(getResources().getString(R.string.app_name));
        builder.setStyle(notiStyle);
        
        Notification not = null;
        try {
        	not = builder.build();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return not;
    }
	
	/**
	 * Builds an android.resource URI naming a raw resource of this package by its numeric id;
	 * getMuazzin and getMuazzinSubuh do the same with their own ids.
	 */
	private Uri getMuazzinShort(int val) {
		return Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099648");
	}
	
	private Uri getMuazzin(int val) {
		return Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649");
	}
	
	private Uri getMuazzinSubuh(int val) {
		return Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099650");
	}
    
    @SuppressWarnings("deprecation")
	private Notification getSimpleNotification(String wwaktu, boolean isAzan, Context ctx) {
    	
    	if (settings==null) {
    		settings = NotificationService.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	}
    	
    	String waktu = wwaktu;
    	if (wwaktu.toLowerCase().equals("isya")) waktu = "Isyak";
    	
    	boolean flagAuto = settings.getBoolean("preference_auto_location", false);
        String tempat;
        if (flagAuto) {
        	tempat = settings.getString("city_name", "");
        } else {
        	tempat = settings.getString("tempat", "");
        }
        
        String tickerTitle;
        if (!tempat.isEmpty()) {
        	tickerTitle = toDisplayCase(waktu) + " di " + tempat;
        } else {
        	tickerTitle = "Waktu " + toDisplayCase(waktu);
        }
        // This first object only supplies its "when" timestamp to the builder that follows.
        Notification notification = new Notification(R.drawable.ic_launcher, tickerTitle,System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, SolatMain.class), 0 );
        
        notification = new Notification.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setTicker(tickerTitle)
                .setWhen(notification.when).setContentTitle(tickerTitle)
                .setContentText(getResources().getString(R.string.app_name)).setContentIntent(contentIntent).build();
        
        int notiType = PrefsMenu.getNotiType(settings);
        if (notiType == 0 && isAzan) {
    		
        	// The starting value is replaced in every branch below.
        	Uri soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649");
    		String azanTitle = settings.getString("azan_" + waktu + "_path_title", "Default");
        	String azanPath = settings.getString("azan_" + waktu + "_path", "");
        	
        	String azanFull = Prefs.getAzanType(settings, waktu);
        	if (azanTitle.equals("Default")) {
        		if (azanFull.equals("full_azan")) {
        			if (waktu.equals("subuh")) {
        				soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099650");
        			} else {
        				soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649");
        			}
        		} else {
        			soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099648");
    			}
        	} else {
    			if (!azanPath.isEmpty()) {
        			File f = new File(azanPath); 
        			if (f.exists() && f.isFile()) {
        				soundUri = Uri.parse(azanPath);
        			} else {
        				if (azanFull.equals("full_azan")) {
                			if (waktu.equals("subuh")) {
                				soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099650");
                			} else {
                				soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649");
                			}
                		} else {
                			soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099648");
            			}
        			}
        			
    			} else {
    				if (azanFull.equals("full_azan")) {
            			if (waktu.equals("subuh")) {
            				soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099650");
            			} else {
            				soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649");
            			}
            		} else {
            			soundUri = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099648");
        			}
    			}
			}
        	notification.sound = soundUri;
        }
        
        return notification;
    }
    
    /**
     * Posts the reminder at most once per time until sendNotification clears
     * "alarm_<waktu>_triggered" when that time arrives. Only the previous reminder is cancelled,
     * so a prayer notification still showing stays.
     */
    private void sendNotificationAlarm(String waktu, String time, String realTime, int offset) {
    	
    	if (settings==null) {
    		settings = NotificationService.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	}
 		
 		boolean isTriggered = settings.getBoolean("alarm_"+waktu+"_triggered", false);
 		if (!isTriggered) { 
 			
 	        
 	        try {
 	        	NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 	 	    	
 	        	mNM.cancel(NOTIFICATION_ALARM);
 	        	
 	        	Context ctx = getApplicationContext();
 	        	
 	            Notification noti = setBigTextStyleNotificationAlarm(ctx, waktu, time, realTime, offset);
 	            noti.defaults = Notification.DEFAULT_LIGHTS;
 				
        		String ringtoneTitle = PrefsReminder.getRingtoneTitle(settings, waktu);
		        String ringtonePath = PrefsReminder.getRingtonePath(settings, waktu);
		        // The "Default" title uses the system default sound; any other title uses the
		        // stored path parsed as a URI.
		        if (ringtoneTitle.equals("Default")) {
		        	noti.defaults |= Notification.DEFAULT_SOUND;
		        } else {
		        	noti.sound = Uri.parse(ringtonePath);
		        }
 				
        		// Reminders always vibrate, unlike prayer notifications, which follow the per-time
        		// vibrate setting.
        		noti.defaults |= Notification.DEFAULT_VIBRATE;
    			
        		/*
    	         * ==================================
    	         * MAIN
    	         * ==================================
    		     */
    	        noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    	        
    	        mNM.notify(NOTIFICATION_ALARM, noti);
    	        
    	        /*
    	         * Trigger Notification
    	         */
    	        settings.edit().putBoolean("alarm_"+waktu+"_triggered", true).commit();
    	        
    	        /*
        		 * Cancel Timer
        		 * Delete notification after 5 minutes
        		 */
        		cdTimerAlarm = new CountDownTimer(300000, 1000) {
        		    @Override
        		    public void onTick(long millisUntilFinished) {
        		    }
        		    
        		    @Override
        		    public void onFinish() {
        		    	try {
	        		    	NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        		    	mNM.cancel(NOTIFICATION_ALARM);
        		    	} catch (Exception e) {
        		    		System.out.println(e.getMessage());
        		    	}
        		    }
        		}.start();
        		
 	        } catch (Exception e) {
 	        	e.printStackTrace();
 	        }
 			
 		}
    }
    
    
    /**
     * The title shows the prayer time, not the reminder time, converted with the 12-hour setting
     * forced. The body depends on the name: "10 minutes to Imsak" for imsak and syuruk, a fixed
     * line for dhuha, and "10 minutes to Zohor prayer." for the rest; isya appears as "Isyak".
     */
    private Notification setBigTextStyleNotificationAlarm(Context context, String waktu, String time, String realTime, int offset) {
    	NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
	    
    	notiStyle.setSummaryText(getResources().getString(R.string.app_name));
    	
    	Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    	
    	String wwaktu = waktu;
        if (waktu.toLowerCase().equals("isya")) wwaktu = "Isyak";
        notiStyle.setBigContentTitle("Reminder : " + toDisplayCase(wwaktu) + " at " + CariMasjidConstants.Convert24to12(realTime, false));
		
		CharSequence bigText;

        if (wwaktu.trim().toLowerCase().equals("imsak") || 
        		wwaktu.trim().toLowerCase().equals("syuruk")) {
            	bigText = offset + " minutes to " + toDisplayCase(wwaktu);
        } else if (wwaktu.trim().toLowerCase().equals("dhuha")) {
        		bigText = "Reminder to perform " + toDisplayCase(wwaktu) + " prayer.";
        } else {
            	bigText = offset + " minutes to " + toDisplayCase(wwaktu) + " prayer.";
        }
        
        notiStyle.bigText(bigText);
        
        Intent resultIntent = new Intent(context, SolatMain.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SolatMain.class);
        stackBuilder.addNextIntent(resultIntent);
        
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
	    builder.setSmallIcon(R.drawable.ic_launcher);
	    builder.setWhen(System.currentTimeMillis());
	    builder.setPriority(128);
	    
	    try {
	    	builder.setLargeIcon(remote_picture);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	   
	    builder.setContentIntent(resultPendingIntent);
	    
	    builder.setTicker("Reminder : " + toDisplayCase(wwaktu) + " at " + CariMasjidConstants.Convert24to12(realTime, false));
	    builder.setContentTitle("Reminder : " + toDisplayCase(wwaktu) + " at " + CariMasjidConstants.Convert24to12(realTime, false));
	    
        builder.setContentText(getResources().getString(R.string.app_name));
        builder.setStyle(notiStyle);
        
        return builder.build();
    }
    
	/**
	 * Upper-cases the first character and each character after a space, apostrophe, hyphen or
	 * slash, and lower-cases all others. For example, "zohor" becomes "Zohor" and "ABC-def"
	 * becomes "Abc-Def"; an empty string gives "".
	 */
	public String toDisplayCase(String s) {
        final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized
        StringBuilder sb = new StringBuilder();
        boolean capNext = true;
        for (char c : s.toCharArray()) {
            c = (capNext)
                    ? Character.toUpperCase(c)
                    : Character.toLowerCase(c);
            sb.append(c);
            capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
        }
        return sb.toString();
    }
    
    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. getNetworkInfo
     * returns null for a network type the device lacks, and the resulting exception is caught,
     * leaving that state null and counted as not connected.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (conMan != null) {
            NetworkInfo.State mobile = null, wifi = null;
            boolean isMobile = false, isWifi = false;
            try {
                mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }
            catch (Exception e) {
            }
            try {
                wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }
            catch (Exception e) {
            }

            if (mobile != null && mobile == NetworkInfo.State.CONNECTED) {
                isMobile = true;
            }
            if (wifi != null && wifi == NetworkInfo.State.CONNECTED) {
                isWifi = true;
            }

            if (isMobile || isWifi)
                result = true;
        }
        return result;
    }
      
    /**
     * Pushes fresh views to the eight home-screen widget providers on a background thread, so
     * sendNotification and runWaktu do not wait for them. An exception from one provider skips the
     * providers after it.
     */
    private class UpdateWidgetTask extends AsyncTask<Void, Void, Void> {
    	
        /**
         * The service instance supplies the context for AppWidgetManager, the ComponentNames, and
         * the last three view builds.
         */
        NotificationService context;

        public UpdateWidgetTask(NotificationService context) {
            this.context = context;
        }
        @Override
        protected Void doInBackground(Void... params) {
        	try {
	        	AppWidgetManager mgr = AppWidgetManager.getInstance(context);
	            ComponentName me = new ComponentName(context, SolatWidget.class);
	            mgr.updateAppWidget(me, SolatWidget.updateview(NotificationService.this.getApplicationContext()));
	            
	            me = new ComponentName(context, SolatWidget2.class);
	            mgr.updateAppWidget(me, SolatWidget2.updateview(NotificationService.this.getApplicationContext()));
	            
	            me = new ComponentName(context, SolatWidget3.class);
	            mgr.updateAppWidget(me, SolatWidget3.updateview(NotificationService.this.getApplicationContext()));
	            
	            me = new ComponentName(context, SolatWidget4.class);
	            mgr.updateAppWidget(me, SolatWidget4.updateview(NotificationService.this.getApplicationContext()));
	            
	            me = new ComponentName(context, SolatWidget5.class);
	            mgr.updateAppWidget(me, SolatWidget5.updateview(NotificationService.this.getApplicationContext()));
	            
	            me = new ComponentName(context, SolatWidget6.class);
	            mgr.updateAppWidget(me, SolatWidget6.updateview(context));
	            
	            me = new ComponentName(context, SolatWidget7.class);
	            mgr.updateAppWidget(me, SolatWidget7.updateview(context));
	            
	            me = new ComponentName(context, SolatWidget8.class);
	            mgr.updateAppWidget(me, SolatWidget8.updateview(context));
		    } catch(Exception e) {
		    	e.printStackTrace();
		    }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


}
