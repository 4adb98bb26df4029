/*
 * Holds the last known map position in memory. A null value is ignored, so the last non-null
 * position is kept.
 */
package com.pelrivex.waktusolatlite;

import com.google.android.gms.maps.model.LatLng;

public class LocationCache implements ILocationCache {

    private LatLng mLastKnownLocation;

    @Override
    public LatLng getLastKnownLocation() {
        return mLastKnownLocation;
    }

    @Override
    public void setLastKnownLocation(LatLng latlng) {
        if(latlng != null) {
            mLastKnownLocation = latlng;
        }
    }
}
