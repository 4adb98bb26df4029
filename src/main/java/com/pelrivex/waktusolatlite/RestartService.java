/*
 * Whenever any broadcast arrives, this receiver replaces the repeating wake-up alarm that starts
 * NotificationService every 60000 ms. The alarm is anchored to the start of the current minute.
 */
package com.pelrivex.waktusolatlite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivex.waktusolatlite.solat.NotificationService;

import java.util.Calendar;

/**
 * Reschedules the azan notification service every minute.
 * 
 */
public class RestartService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar currCal = Calendar.getInstance();
		currCal.setTimeInMillis(System.currentTimeMillis());
		currCal.set(Calendar.SECOND, 0);

		AlarmManager alarmmanager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent svcIntent = new Intent(context, NotificationService.class);
		// Request code 6130 with the same intent matches any earlier registration, so cancel
		// removes it before setRepeating adds the new one.
		PendingIntent pendingintent = PendingIntent.getService(context,
				6130, svcIntent, 0);
		alarmmanager.cancel(pendingintent);
		alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP,
				currCal.getTimeInMillis(), 60000L,
				pendingintent);
		System.out.println("start azan onReceive");
	}

}
