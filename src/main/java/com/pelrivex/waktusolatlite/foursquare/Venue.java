/*
 * A mutable holder for one venue's identity, place names, images and position, filled through
 * setters with no validation, so every field starts null. Distance is kept twice, as text in
 * distance and as a number in distanceDbl. Nothing here keeps the two in step, so a caller that
 * sets one and reads the other must set both.
 */
package com.pelrivex.waktusolatlite.foursquare;

import com.google.android.gms.maps.model.LatLng;

/**
 * A venue (mosque) as FoursquareVenuesNearbyRequest reads it; distance in metres.
 */
public class Venue {

    private String id;
    private String name;
    private String distance;
    /**
     * A boxed Double, so it is null until set, and unboxing it before then throws.
     */
    private Double distanceDbl;
    private String city;
    private String state;
    private String country;
    private String iconUrl;
    private String imageUrl;
    private LatLng latLng;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public Double getDistanceDbl() { return distanceDbl; }
    public void setDistanceDbl(Double distanceDbl) { this.distanceDbl = distanceDbl; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public LatLng getLatLng() { return latLng; }
    public void setLatLng(LatLng latLng) { this.latLng = latLng; }
}
