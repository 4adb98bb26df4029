/*
 * Callback that receives the fetched photo list, plus onError from ErrorListener.
 */
package com.pelrivex.waktusolatlite.foursquare;

import java.util.ArrayList;

public interface FoursquarePhotosResquestListener extends ErrorListener{
    public void onPhotosFetched(ArrayList<Photo> photos);
}
