/*
 * Application subclass that, at each process start, turns off LocationLibrary debug output and
 * initialises it with 120000 and 180000 ms timings and the app's package name; a device without
 * location providers only logs the failure. PREFS_NAME names the preferences file the activities
 * open.
 */
package com.pelrivex.waktusolatlite;

import android.app.Application;
import android.util.Log;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

public class WaktuSolatApp extends Application {
	
  public static final String PREFS_NAME = "MyPrefsFile";
  @Override
  public void onCreate() {
    super.onCreate();
    Log.d("WaktuSolatApp", "onCreate()");
    LocationLibrary.showDebugOutput(false);
    try {
    	LocationLibrary.initialiseLibrary(getBaseContext(), 120 * 1000, 180 * 1000, "com.pelrivex.waktusolatlite");
    } catch (UnsupportedOperationException e) {
    	Log.d("WaktuSolatApp", "UnsupportedOperationException thrown - the device doesn't have any location providers");
    }
  }

}
