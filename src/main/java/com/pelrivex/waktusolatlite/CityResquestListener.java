/*
 * Callbacks for a looked-up city address, with and without a Context, plus an error message.
 */
package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.location.Address;
import android.location.Location;

public interface CityResquestListener {
	void onCityFetched(Address address, Location loc);

	void onCityFetched(Address address, Location loc, Context ctx);
    void onError(String message);
}
