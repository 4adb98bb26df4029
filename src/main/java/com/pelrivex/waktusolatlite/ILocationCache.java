package com.pelrivex.waktusolatlite;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the last known position that the screens share.
 */
public interface ILocationCache {

    LatLng getLastKnownLocation();

    void setLastKnownLocation(LatLng latlng);
}
