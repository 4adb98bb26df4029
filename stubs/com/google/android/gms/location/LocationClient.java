// Stand-in for Google Play services' LocationClient (not served by any registry here). The app
// only declares a field of this type, so the class is bare.
package com.google.android.gms.location;

public class LocationClient {
}
