package com.pelrivex.waktusolatlite.solat;

import android.hardware.GeomagneticField;
import android.location.Location;

/**
 * The class allows to calculate the direction of Qiblah
 */
public class Kiblat {

    /**
     * Magnetic declination in degrees from GeomagneticField, positive east.
     */
    private float mDeclination;
    private double mLatitude;
    private double mLongitude;
    private float mQiblahAngle;
    private long mLocationId;

    // Makkah Longitude : 39.826224
    private static final double MAKKAH_LONGITUDE = 39.8262;
    // Makkah Lattitude : 21.422524
    private static final double MAKKAH_LATITUDE = 21.4225;

    /**
     * Create an instance of {@code Qiblah} class with given latitude and
     * longitude of a location.
     *
     * @param latitude  Latitude of a location.
     * @param longitude Longitude of a location.
     */
    public Kiblat(double latitude, double longitude) {

        // Calculate Direction of Qiblah of a Location
        mQiblahAngle = findQiblahAngle(latitude, longitude);
        // The angle is computed from the arguments first; these fields are set afterwards and feed
        // the declination lookup below. That lookup uses altitude 0 and the current clock, so it
        // is fixed when the object is built and never refreshed.
        mLongitude = longitude;
        mLatitude = latitude;

        // Calculate the declination of Magnetic Compass at sea level
        mDeclination = new GeomagneticField(
                (float) mLatitude,
                (float) mLongitude,
                0,
                System.currentTimeMillis()).getDeclination();
    }

    /**
     * Create an instance of {@code Qiblah} class of a specific location. This
     * method will calculate the direction of Qiblah and magnetic declination of
     * the location specified by the given parameter.
     *
     * @param location Instance of {@code Location}.
     */
    public Kiblat(Location location) {
        // Only latitude and longitude are used; a null location throws NullPointerException before
        // anything is computed.
        this(location.getLatitude(), location.getLongitude());

    }

    /**
     * Method to calculate the direction of Qiblah.
     *
     * @param latitude  Latitude of a location.
     * @param longitude Longitude of a location
     * @return Direction of Qiblah of the location in degree. Return 0 if the
     * location is Makkah, Saudi Arabia.
     */
    public float findQiblahAngle(double latitude, double longitude) {

        // Find the qiblah angle and convert the result to degree
        float result = (float) Math.toDegrees(Math.atan2(
                Math.sin(Math.toRadians(MAKKAH_LONGITUDE) - Math.toRadians(longitude)),
                (Math.cos(Math.toRadians(latitude))
                        * Math.tan(Math.toRadians(MAKKAH_LATITUDE)) - Math
                        .sin(Math.toRadians(latitude))
                        * Math.cos(Math.toRadians(MAKKAH_LONGITUDE) - Math
                        .toRadians(longitude)))));

        // Fix it
        result = (float) Utils.fixangle(result);

        return result;
    }

    /**
     * Same bearing formula as findQiblahAngle, but rounded to whole degrees and left in the -180
     * to 180 range of atan2 instead of going through Utils.fixangle. For example, -67.6 comes back
     * as -68. The constructor does not use it.
     */
    public double findQiblahAngle2(double latitude, double longitude) {

        double yQ = Math.PI * MAKKAH_LATITUDE / 180.0; // latitude location
        double xQ = Math.PI * MAKKAH_LONGITUDE / 180.0; // longitude location

        double yP = Math.PI * latitude / 180.0;
        double xP = Math.PI * longitude / 180.0;

        // This factor converts radians to degrees, about 57.2958.
        double r2d = 180.0 / Math.PI;

        // sin ( Long Q - Long P ) :
        double yResult = Math.sin(xQ - xP);
        // cos Lat P * tan Lat Q - sin Lat P * cos ( Long Q - Long P ) :
        double xResult = Math.tan(yQ) * Math.cos(yP) - Math.sin(yP)
                * Math.cos(xQ - xP);

        // Calculate Qibla's direction
        double direction = Math.round(r2d * Math.atan2(yResult, xResult));

        return direction;
    }

    /**
     * @param xCenter Horizontal center
     * @param yCenter Vertical center
     * @param degree  Operational Degree
     * @return Qiblah position in integer array with 0 = x, 1 = y
     */
    public int[] findQiblahPosition(int xCenter, int yCenter, float degree) {

        int result[] = new int[2];
        // Offsets are relative to the centre and scaled by the centre values, not absolute
        // coordinates; the int casts truncate toward zero. Example: when degree equals the qiblah
        // angle the difference is 0, giving x = 0 and y = yCenter.
        double dTemp = Math.toRadians(degree - mQiblahAngle);
        result[0] = (int) (xCenter * Math.sin(dTemp));
        result[1] = (int) (yCenter * Math.cos(dTemp));

        return result;
    }

    /**
     * Return the declination of a location
     */
    public float getDeclination() {
        return mDeclination;
    }

    /**
     * Return the latitude of a location
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Return the longitude of a location
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Return the Qibla angle of a location
     *
     * @return Qibla direction in degree.
     */
    public float getQiblahAngle() {
        return mQiblahAngle;
    }
}
