/*
 * A plain holder for one venue photo: id, width, height and url are all kept as strings and set
 * one field at a time with no checks, so each is null until set.
 */
package com.pelrivex.waktusolatlite.foursquare;

/**
 * One photo of a venue, as FoursquareVenuesPhotoRequest reads it.
 */
public class Photo {

    private String id;
    private String width;
    private String height;
    private String url;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
