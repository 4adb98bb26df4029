/*
 * Orders venues by ascending numeric distance, used to sort the nearby results.
 */
package com.pelrivex.waktusolatlite.foursquare;

import java.util.Comparator;

public class VenueDistanceComparator implements Comparator<Venue> {

    @Override
    public int compare(Venue lhs, Venue rhs) {
        return lhs.getDistanceDbl().compareTo(rhs.getDistanceDbl());
    }
}
