/*
 * Wraps the platform's LocationListener for one provider named at construction and forwards each
 * non-null fix to the given callback. start() and stop() register and unregister it with the
 * location service, with updates delivered on the context's main thread. When that same provider
 * is re-enabled, it re-registers itself.
 */
package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationListener implements LocationListener {
	private static final String TAG = "MyLocationListener";
	
	private final Context mContext;
    private final String mProvider;
    private final IMyLocationListenerCallback mMyLocationListenerCallback;
	
	public MyLocationListener(Context context, String provider, IMyLocationListenerCallback myLocationListenerCallback)
	{	 
		mContext = context;
        mProvider = provider;
        mMyLocationListenerCallback = myLocationListenerCallback;
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
				if (location != null) 
			    { 
					mMyLocationListenerCallback.onLocationChanged(location);
			    }
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
				
	}
	@Override
	public void onProviderEnabled(String provider)
	{
		// Reacts only to the provider this listener was built for; removing before requesting
		// keeps a single registration instead of stacking two.
		if (provider != null && mProvider.equals(provider)) 
		{
			LocationManager locationmanager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE); 
			if (mProvider != null)
				locationmanager.removeUpdates(this);
			// The 0 ms minimum time and 100 m minimum distance mean updates are limited by
			// movement, not by time.
			locationmanager.requestLocationUpdates(provider, 0, 100, this , mContext.getMainLooper());
		}
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	public void start() 
	{
			LocationManager locationmanager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE); 
	    	locationmanager.requestLocationUpdates(mProvider, 0, 100, this , mContext.getMainLooper());
    }

    public void stop() 
    {
    	LocationManager locationmanager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE); 
    		locationmanager.removeUpdates(this);
    }
    
    /**
     * Implemented by whoever creates the listener, which receives only non-null locations.
     */
    public static interface IMyLocationListenerCallback {
        void onLocationChanged(final Location location);
    }
}
