/*
 * Relays any broadcast it receives, without checking its action, as two app-defined broadcasts
 * sent in fixed order: the azan-start action first and the prayer-start action second.
 */
package com.pelrivex.waktusolatlite.solat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    private SharedPreferences settings;

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent startAzanIntent= new Intent("com.pelrivex.waktusolatlite.startAzan");
        context.sendBroadcast(startAzanIntent);
        Intent startSolatIntent = new Intent("com.pelrivex.waktusolatlite.startSolat");
        context.sendBroadcast(startSolatIntent);

    }

}
