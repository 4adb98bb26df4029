/*
 * Fetches nearby venues from the Foursquare API on a background thread and passes them to an
 * optional listener. doInBackground builds the request URL from the VenuesCriteria and gets parsed
 * JSON from executeHttpGet. It turns each photo of each venue into a Venue, normalising text with
 * toDisplayCase, then sorts the list by distance. onPostExecute hands the list to onVenuesFetched
 * on the UI thread. onError is called directly from the background thread, and every callback is
 * skipped when the listener is null.
 */
package com.pelrivex.waktusolatlite.foursquare;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FoursquareVenuesNearbyRequest extends AsyncTask<String, Integer, ArrayList<Venue>> {

    private Activity mActivity;
    private FoursquareVenuesResquestListener mListener;
    /**
     * Supplies the token or client credentials, query, location and API version date; only
     * doInBackground reads it.
     */
    private VenuesCriteria mCriteria;


    /**
     * Seven decimal places with a dot in every locale: 3.1 becomes 3.1000000. No integer digit is
     * required, so 0.5 becomes .5000000.
     */
    DecimalFormat dec = new DecimalFormat("#.0000000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public FoursquareVenuesNearbyRequest(Activity activity, FoursquareVenuesResquestListener listener, VenuesCriteria criteria) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mCriteria = criteria;
    }

    /**
     * Leaves mListener null, so the task still runs but its results and errors are dropped.
     */
    public FoursquareVenuesNearbyRequest(Activity activity, VenuesCriteria criteria) {
        this.mActivity = activity;
        this.mCriteria = criteria;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Venue> doInBackground(String... params) {
        ArrayList<Venue> venues = new ArrayList<>();
        try {

            String url ;
            // A non-empty token selects the explore endpoint with oauth_token. Otherwise search is
            // called with client id and secret. The query parameter is added, URL-encoded, only when
            // it is non-null.
            if(!TextUtils.isEmpty(mCriteria.getToken())) {
                // Explore also sends a fixed category filter, limit=30 and venuePhotos=1; the
                // coordinates pass through dec, so 3.139,101.6869 is sent as
                // ll=3.1390000,101.6869000.
                url = "https://api.foursquare.com/v2/venues/explore"
                        + (mCriteria.getQuery() != null ? ("?query=" + URLEncoder.encode(mCriteria.getQuery(), "UTF-8") + "&ll=") : "?ll=")
                        + dec.format(mCriteria.getLocation().getLatitude()) + "," + dec.format(mCriteria.getLocation().getLongitude())
                        + "&limit=30"
                        + "&oauth_token="+mCriteria.getToken()
                        + "&categoryId=4bf58dd8d48988d138941735"
                        + "&venuePhotos=1"
                        + "&v=" + mCriteria.getApiDate();
            }else{
                url = "https://api.foursquare.com/v2/venues/search"
                        + (mCriteria.getQuery() != null ? ("?query=" + URLEncoder.encode(mCriteria.getQuery(), "UTF-8") + "&ll=") : "?ll=")
                        + dec.format(mCriteria.getLocation().getLatitude()) + "," + dec.format(mCriteria.getLocation().getLongitude())
                        + "&limit=30"
                        + "&venuePhotos=1"
                        + "&client_id=" + mCriteria.getClientID()
                        + "&client_secret=" + mCriteria.getClientSecret()
                        + "&v=" + mCriteria.getApiDate();
            }

            // Any network, parse or missing-key failure from here on lands in the catch below.
            JSONObject venuesJson = executeHttpGet(url);

            // meta.code arrives as a string and is parsed; only 200 counts as success, and any
            // other code reports meta.errorDetail and leaves the list empty.
            int returnCode = Integer.parseInt(venuesJson.getJSONObject("meta").getString("code"));
            if (returnCode == 200) {
                // Only the first group of the response is read; any further groups are ignored.
                JSONArray json = venuesJson.getJSONObject("response").getJSONArray("groups").getJSONObject(0).getJSONArray("items");

                for (int i = 0; i < json.length(); i++) {
                    JSONObject c = json.getJSONObject(i);

                    //get venue object from the item
                    JSONObject venueObj = c.getJSONObject("venue");

                    String id   = venueObj.optString("id");
                    String name = venueObj.optString("name");

                    JSONObject location = venueObj.getJSONObject("location");
                    // optString gives an empty string for a missing key, so a missing distance,
                    // lat or lng later makes parseDouble throw, which ends the whole parse in the
                    // catch.
                    String distance = location.optString("distance");
                    String city = location.optString("city");
                    String state = location.optString("state");
                    String country = location.optString("country");
                    String lat = location.optString("lat");
                    String lng = location.optString("lng");

                    String prefix = "";
                    String suffix = "";
                    // Each pass overwrites prefix and suffix, so the icon of the last listed
                    // category wins; with no categories both stay empty.
                    JSONArray category = venueObj.getJSONArray("categories");
                    for (int j = 0; j < category.length(); j++) {
                        JSONObject k = category.getJSONObject(j);

                        JSONObject icon = k.getJSONObject("icon");
                        prefix = icon.optString("prefix").replace("\\", "");
                        suffix = icon.optString("suffix");
                    }


                    // getJSONObject throws when a venue has no photos key, which also stops all
                    // remaining items.
                    JSONObject photo = venueObj.getJSONObject("photos");
                    if (photo != null) {
                        JSONArray photo_group = photo.getJSONArray("groups");
                        for (int jj = 0; jj < photo_group.length(); jj++) {
                            JSONObject photo_group_obj = photo_group.getJSONObject(jj);
                            JSONArray photo_group_items = photo_group_obj.getJSONArray("items");
                            for (int jjj = 0; jjj < photo_group_items.length(); jjj++) {
                                JSONObject photo_group_items_obj = photo_group_items.getJSONObject(jjj);
                                String photo_prefix = photo_group_items_obj.optString("prefix").replace("\\", "");
                                String photo_suffix = photo_group_items_obj.optString("suffix").replace("\\", "");


                                // One Venue is built per photo item, not per venue: a venue with
                                // three photos gives three entries sharing id and name but
                                // differing in imageUrl, and a venue with an empty photo list
                                // gives none.
                                Venue venue = new Venue();
                                venue.setId(id);
                                venue.setName(toDisplayCase(name));
                                venue.setDistance(distance);
                                venue.setDistanceDbl(Double.parseDouble(distance));
                                venue.setCity(toDisplayCase(city));
                                venue.setState(toDisplayCase(state));
                                venue.setCountry(toDisplayCase(country));
                                // The icon URL is prefix, the literal 32, then suffix: prefix
                                // "a/b_" with suffix ".png" gives "a/b_32.png".
                                venue.setIconUrl(prefix + "32" + suffix);
                                venue.setImageUrl(photo_prefix + "original" + photo_suffix);
                                venue.setLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));

                                venues.add(venue);
                            }
                        }
                    }
                }
            }else{
                // This runs on the background thread, and onPostExecute still delivers the empty
                // list afterwards.
                if(mListener!=null) {
                    mListener.onError(venuesJson.getJSONObject("meta").getString("errorDetail"));
                }
            }
        } catch (Exception exp) {
            // Venues parsed before the failure stay in the list, so after onError the listener can
            // still get a partial, sorted list through onVenuesFetched.
            exp.printStackTrace();
            if(mListener!=null) {
                mListener.onError(exp.toString());
            }
        }

        // Sorting runs on every path, including after an exception; ascending distanceDbl puts the
        // nearest venue first.
        Collections.sort(venues,new VenueDistanceComparator());
        return venues;
    }

    /**
     * Runs on the UI thread with the doInBackground result, which is never null.
     */
    protected void onPostExecute(ArrayList<Venue> venues) {
        if(mListener!=null) {
            mListener.onVenuesFetched(venues);
        }
        super.onPostExecute(venues);
    }

    /**
     * Sends a GET and parses the whole body as one JSON object, joining lines without separators.
     * The finally block shuts the connection manager down whether reading or parsing succeeds or
     * throws, and any exception reaches the caller's catch.
     */
    private JSONObject executeHttpGet(String uri) throws Exception {
        HttpGet req = new HttpGet(uri);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(req);
            BufferedReader r = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));

            StringBuilder sb = new StringBuilder();
            String s = null;
            while ((s = r.readLine()) != null) {
                sb.append(s);
            }

            return new JSONObject(sb.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Uppercases the first character and any character after a space, apostrophe, hyphen or slash,
     * and lowercases the rest: "KUALA LUMPUR" gives "Kuala Lumpur" and "o'neil-smith" gives
     * "O'Neil-Smith". An empty string returns empty.
     */
    private String toDisplayCase(String s) {

        final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized

        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        for (char c : s.toCharArray()) {
            c = (capNext)
                    ? Character.toUpperCase(c)
                    : Character.toLowerCase(c);

            sb.append(c);
            // The test uses the character just appended, so after two delimiters in a row the
            // letter after the second is still capitalised.
            capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
        }
        return sb.toString();
    }

}
