/*
 * Stops the azan playback service when its broadcast arrives. It fills an intent for
 * MyMediaPlayerService with the saved play flag, prayer name and that prayer's azan from
 * "MyPrefsFile", then passes it to stopService. Any exception is caught and ignored.
 */
package com.pelrivex.waktusolatlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrivex.waktusolatlite.solat.MyMediaPlayerService;
import com.pelrivex.waktusolatlite.solat.Prefs;

public class AzanBroadcastReceiverA extends BroadcastReceiver {

	public AzanBroadcastReceiverA() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			
			Intent i = new Intent(context, MyMediaPlayerService.class);
			if (settings != null) {
				// Defaults are true and "" when a key is absent. The same prayer name also selects
				// the azan through Prefs.getAzan.
				i.putExtra(MyMediaPlayerService.START_PLAY, settings.getBoolean(MyMediaPlayerService.START_PLAY, true));
				i.putExtra(MyMediaPlayerService.START_WAKTU, settings.getString(MyMediaPlayerService.START_WAKTU, ""));
				i.putExtra(MyMediaPlayerService.START_AZAN, Prefs.getAzan(settings, settings.getString(MyMediaPlayerService.START_WAKTU, "")));
			}
			// stop the azan playback service
			context.stopService(i);
			
		} catch (Exception e) {
		}
	}//END onRecever
	
}
