/*
 * Lazily creates one holder and returns its LocationCache, so every caller after the first shares
 * the same cache object.
 */
package com.pelrivex.waktusolatlite;

public final class LocationCacheUtils {

    private static final String TAG = "LocationCacheUtils";

    final private ILocationCache mCache;

    private static LocationCacheUtils INSTANCE;

    private LocationCacheUtils() {
        mCache = new LocationCache();
    }

    /**
     * Returns the cache itself rather than the holder.
     */
    public static ILocationCache getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new LocationCacheUtils();
        }
        return INSTANCE.mCache;
    }
}
