package com.pelrivex.waktusolatlite.foursquare;

/**
 * Holds the Foursquare OAuth token of the signed-in user; none unless one is set.
 */
public class ExampleTokenStore {

    private static ExampleTokenStore sInstance;
    private String mToken;

    public static ExampleTokenStore get() {
        if (sInstance == null) {
            sInstance = new ExampleTokenStore();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
