/*
 * Callback that receives the distance-sorted venue list, plus onError from ErrorListener.
 */
package com.pelrivex.waktusolatlite.foursquare;

import java.util.ArrayList;

public interface FoursquareVenuesResquestListener extends ErrorListener{
    public void onVenuesFetched(ArrayList<Venue> venues);
}
