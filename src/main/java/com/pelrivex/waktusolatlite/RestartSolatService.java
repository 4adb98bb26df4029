/*
 * Whenever any broadcast arrives, this receiver replaces an inexact hourly alarm that starts
 * SolatService. It uses RTC, so unlike the per-minute one it does not wake a sleeping device.
 */
package com.pelrivex.waktusolatlite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivex.waktusolatlite.solat.SolatService;

import java.util.Calendar;

/**
 * Reschedules the solat service every hour.
 * 
 */
public class RestartSolatService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar currCal = Calendar.getInstance();
		currCal.setTimeInMillis(System.currentTimeMillis());
		currCal.set(Calendar.SECOND, 0);

		AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent svcIntent = new Intent(context, SolatService.class);
		// Request code 6030 identifies this PendingIntent, so cancel removes the previous hourly
		// schedule and the alarm is never registered twice.
		PendingIntent pendingintentsolat = PendingIntent.getService(context,
				6030, svcIntent, 0);
		alarmmanager.cancel(pendingintentsolat);
		alarmmanager.setInexactRepeating(AlarmManager.RTC,
				currCal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
				pendingintentsolat);
		System.out.println("start solat onReceive");
	}

}
