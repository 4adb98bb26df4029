/*
 * A mutable bag of request inputs: the search centre as an android Location, the query text, the
 * client id and secret, the API date string, an OAuth token and a photo id. Nothing here checks
 * them, and each getter returns null until its setter has run.
 */
package com.pelrivex.waktusolatlite.foursquare;

import android.location.Location;

/**
 * What a venues or photos request asks for, and with which credentials.
 */
public class VenuesCriteria {

    private Location location;
    private String query;
    private String clientID;
    private String clientSecret;
    private String apiDate;
    private String token;
    private String photoID;

    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public String getClientID() { return clientID; }
    public void setClientID(String clientID) { this.clientID = clientID; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
    public String getApiDate() { return apiDate; }
    public void setApiDate(String apiDate) { this.apiDate = apiDate; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getPhotoID() { return photoID; }
    public void setPhotoID(String photoID) { this.photoID = photoID; }
}
