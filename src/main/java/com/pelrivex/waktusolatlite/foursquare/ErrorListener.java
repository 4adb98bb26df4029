/*
 * Callback contract for reporting a failure as one message string.
 */
package com.pelrivex.waktusolatlite.foursquare;

public interface ErrorListener {
    public void onError(String error);
}
