/*
 * Turns a Location into an Address on a background thread and hands it to a listener on the UI
 * thread. doInBackground first asks the platform Geocoder, in English, for one address at
 * coordinates rounded to seven decimals. Only when that yields nothing and Wi-Fi or mobile data
 * reports connected does it query the Google geocoding web service, reading the JSON through
 * executeHttpGet and building an Address from the first result that has address components.
 * Failures in either step are printed rather than thrown, so the task can finish with null, which
 * onPostExecute still passes to the listener.
 */
package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityRequest extends AsyncTask<String, String, Address> {

    /**
     * Seven decimal places with a dot in every locale, so 3.139003 formats as "3.1390030".
     */
    DecimalFormat dec = new DecimalFormat("#.0000000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    /**
     * Context, location and listener come from the constructor and are used by both the background
     * work and the callback.
     */
    Context ctx;
    Location loc;
    private CityResquestListener listener;

    public CityRequest(Context ctx, Location loc, CityResquestListener listener) {
        this.ctx = ctx;
        this.loc = loc;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Address doInBackground(String... params) {
        Address returnedAddress = null;
        Geocoder gcd = null;

        // When the device has no geocoding backend this is false, the platform lookup is skipped
        // and only the web fallback can supply an address.
        if (Geocoder.isPresent()) {
            try {
                gcd = new Geocoder(ctx, Locale.ENGLISH);
                // Formatting and re-parsing rounds each coordinate to seven decimals, e.g.
                // 3.13900349 becomes 3.1390035; the English symbols keep a dot, so parseDouble
                // does not fail in locales that use a comma.
                List<Address> addresses = gcd.getFromLocation(Double.parseDouble(dec.format(loc.getLatitude())), Double.parseDouble(dec.format(loc.getLongitude())), 1);
                if (addresses.size() > 0) {
                    returnedAddress = addresses.get(0);
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (returnedAddress == null) {
            /*
             * fall back to the Google Maps geocoding service if Geocoder
             * couldn't find the city name for the location
             */
            if (isNetworkAvailable(ctx)) {
                returnedAddress = fetchCityNameUsingGoogleMap();
            }
        }

        return returnedAddress;
    }

    /**
     * True when either the mobile or the Wi-Fi network reports CONNECTED; a missing service, a
     * type with no network info, or any exception while reading a state leaves that type counted
     * as disconnected. Other network types are not checked, so Ethernet alone gives false.
     */
    private boolean isNetworkAvailable(Context ctx) {
        boolean mobile = false;
        boolean wifi = false;
        ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan != null) {
            State mobileState = null;
            State wifiState = null;

            try {
                mobileState = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            } catch (Exception ex) {

            }

            try {
                wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            } catch (Exception ex) {

            }

            if (mobileState != null) {
                mobile = mobileState == State.CONNECTED;
            }

            if (wifiState != null) {
                wifi = wifiState == State.CONNECTED;
            }

        }
        if (wifi || mobile) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for a null location, on any exception such as a network failure or malformed
     * JSON, or when no result has address_components; otherwise returns an Address built from the
     * first result that has them.
     */
    private Address fetchCityNameUsingGoogleMap() {

        if (loc == null) {

            return null;

        } else {

			/*
             * fetch json string from google map
			 */
            String googleMapUrl = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + dec.format(loc.getLatitude()) + ","
                    + dec.format(loc.getLongitude()) + "&sensor=false&language=en";

            try {

                JSONObject googleMapResponse = executeHttpGet(googleMapUrl);

                Address returnedAddress = new Address(Locale.getDefault());

                // A response without a "results" key throws here and lands in the catch below,
                // giving null.
                JSONArray results = (JSONArray) googleMapResponse.get("results");

                for (int rs = 0; rs < results.length(); rs++) {
                    JSONObject result = results.getJSONObject(rs);

                    if (result.has("address_components")) {
                        JSONArray addressComponents = result.getJSONArray("address_components");

                        String street = null;
                        String city = null;
                        String state = null;
                        String country = null;
                        String poBox = null;
                        String cityFalse = null;

                        for (int ac = 0; ac < addressComponents.length(); ac++) {

                            JSONObject addressComponent = addressComponents.getJSONObject(ac);

                            if (addressComponent.has("types")) {
                                JSONArray types = addressComponent.getJSONArray("types");

                                // Only the first entry of each component's types array is
                                // compared, and long_name is preferred over short_name; a later
                                // component with the same first type overwrites an earlier one.
                                if ("administrative_area_level_1".equals(types.getString(0))) {

                                    if (addressComponent.has("long_name")) {
                                        state = addressComponent.optString("long_name");
                                    } else if (addressComponent.has("short_name")) {
                                        state = addressComponent.optString("short_name");
                                    }

                                }

                                if ("locality".equals(types.getString(0))) {
                                    if (addressComponent.has("long_name")) {
                                        city = addressComponent.optString("long_name");
                                    } else if (addressComponent.has("short_name")) {
                                        city = addressComponent.optString("short_name");
                                    }

                                }

                                if ("sublocality".equals(types.getString(0))) {
                                    if (addressComponent.has("long_name")) {
                                        cityFalse = addressComponent.optString("long_name");
                                    } else if (addressComponent.has("short_name")) {
                                        cityFalse = addressComponent.optString("short_name");
                                    }

                                }

                                if ("country".equals(types.getString(0))) {

                                    if (addressComponent.has("long_name")) {
                                        country = addressComponent.optString("long_name");
                                    } else if (addressComponent.has("short_name")) {
                                        country = addressComponent.optString("short_name");
                                    }

                                }
                                if ("postal_code".equals(types.getString(0))) {

                                    if (addressComponent.has("long_name")) {
                                        poBox = addressComponent.optString("long_name");
                                    } else if (addressComponent.has("short_name")) {
                                        poBox = addressComponent.optString("short_name");
                                    }

                                }
                                if ("route".equals(types.getString(0))) {

                                    if (addressComponent.has("long_name")) {
                                        street = addressComponent.optString("long_name");
                                    } else if (addressComponent.has("short_name")) {
                                        street = addressComponent.optString("short_name");
                                    }
                                }

                            }
                        }

                        if (cityFalse != null) {
                            returnedAddress.setAddressLine(0, "");
                            returnedAddress.setAddressLine(1, cityFalse);
                            returnedAddress.setAddressLine(2, "");
                        }

                        if (state != null)
                            returnedAddress.setAdminArea(state);
                        if (city != null) {
                            returnedAddress.setLocality(city);
                        }
                        if (country != null)
                            returnedAddress.setCountryName(country);
                        if (poBox != null)
                            returnedAddress.setPostalCode(poBox);
                        if (street != null) {
                            returnedAddress.setAddressLine(0, street);
                        }
                        if (city != null && state != null) {
                            returnedAddress.setAddressLine(2, city + ", " + state);
                        }
                        if (city != null && state != null && poBox != null && cityFalse != null) {
                            returnedAddress.setAddressLine(2, poBox + " " + city + ", " + state);
                        }
                        if (cityFalse == null && city != null && state != null) {
                            returnedAddress.setAddressLine(1, city + ", " + state);
                        }

                        // Later results are never read once one with address components has been
                        // parsed.
                        return returnedAddress;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    // fetch google map json string
    private JSONObject executeHttpGet(String uri) throws Exception {

        // Reads the whole body line by line into one string, dropping line breaks, and parses it
        // as a JSONObject; a body that is not JSON throws to the caller. The finally block shuts
        // down this call's own client whether the read succeeds or fails.
        HttpGet req = new HttpGet(uri);
        HttpClient client = new DefaultHttpClient();
        try {

            HttpResponse response = client.execute(req);
            BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();

            String s;

            while ((s = r.readLine()) != null) {

                sb.append(s);

            }

            return new JSONObject(sb.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Runs on the UI thread; with a null listener the result is dropped. Only the three-argument
     * callback is used, and it receives null when no address was found.
     */
    @Override
    protected void onPostExecute(Address address) {
        super.onPostExecute(address);
        if (listener != null) {
            listener.onCityFetched(address, loc,ctx);
        }
    }
}
