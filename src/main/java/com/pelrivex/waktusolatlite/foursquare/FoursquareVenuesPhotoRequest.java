/*
 * Fetches up to five photos of one venue from the Foursquare API on a background thread.
 * doInBackground builds the URL from the VenuesCriteria, with getPhotoID supplying the venue id in
 * the path. executeHttpGet downloads and parses the JSON, and each item becomes a Photo.
 * onPostExecute hands the list to onPhotosFetched on the UI thread, and errors go to onError from
 * the background thread. Both callbacks are skipped when no listener was given.
 */
package com.pelrivex.waktusolatlite.foursquare;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FoursquareVenuesPhotoRequest extends AsyncTask<String, Integer, ArrayList<Photo>> {

    private Activity mActivity;
    private FoursquarePhotosResquestListener mListener;
    private VenuesCriteria mCriteria;


    DecimalFormat dec = new DecimalFormat("#.0000000");

    public FoursquareVenuesPhotoRequest(Activity activity, FoursquarePhotosResquestListener listener, VenuesCriteria criteria) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mCriteria = criteria;
    }

    /**
     * Without a listener the task still runs but its result is discarded.
     */
    public FoursquareVenuesPhotoRequest(Activity activity, VenuesCriteria criteria) {
        this.mActivity = activity;
        this.mCriteria = criteria;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Photo> doInBackground(String... params) {
        ArrayList<Photo> photos = new ArrayList<>();
        try {

            String url;
            // A non-empty token authenticates with oauth_token; otherwise client id and secret are
            // sent, and both forms ask for at most five photos.
            if(!TextUtils.isEmpty(mCriteria.getToken())) {
                url = "https://api.foursquare.com/v2/venues/"
                        + mCriteria.getPhotoID()
                        + "/photos?&limit=5"
                        + "&oauth_token="+mCriteria.getToken()
                        + "&v=" + mCriteria.getApiDate();

            }else{
                url = "https://api.foursquare.com/v2/venues/"
                        + mCriteria.getPhotoID()
                        + "/photos?&limit=5"
                        + "&client_id=" + mCriteria.getClientID()
                        + "&client_secret=" + mCriteria.getClientSecret()
                        + "&v=" + mCriteria.getApiDate();

            }

            JSONObject venuesJson = executeHttpGet(url);

            // Only meta.code 200 is parsed; any other code reports meta.errorDetail and returns an
            // empty list.
            int returnCode = Integer.parseInt(venuesJson.getJSONObject("meta").getString("code"));
            if (returnCode == 200) {
                // Photos come from response.photos.items; a missing key throws and is handled by
                // the catch.
                JSONArray json = venuesJson.getJSONObject("response").getJSONObject("photos").getJSONArray("items");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject photo_item = json.getJSONObject(i);
                    String id = photo_item.optString("id");
                    // Width and height stay strings; optString gives an empty string when either
                    // is absent.
                    String width = photo_item.optString("width");
                    String height = photo_item.optString("height");
                    String prefix= photo_item.optString("prefix").replace("\\","");
                    String suffix= photo_item.optString("suffix").replace("\\","");

                    Photo photo = new Photo();
                    photo.setId(id);
                    photo.setWidth(width);
                    photo.setHeight(height);
                    // The full-size URL is prefix, the literal original, then suffix: "a/b/" and
                    // "/c.jpg" give "a/b/original/c.jpg".
                    photo.setUrl(prefix+"original"+suffix);

                    photos.add(photo);
                }
            }else{
                if(mListener!=null) {
                    mListener.onError(venuesJson.getJSONObject("meta").getString("errorDetail"));
                }
            }
        } catch (Exception exp) {
            // Photos added before the failure are kept, so onPhotosFetched may still get a partial
            // list after onError.
            exp.printStackTrace();
            if(mListener!=null) {
                mListener.onError(exp.toString());
            }
        }

        return photos;
    }

    protected void onPostExecute(ArrayList<Photo> photos) {
        if(mListener!=null) {
            mListener.onPhotosFetched(photos);
        }
        super.onPostExecute(photos);
    }

    /**
     * Works like the nearby request's helper: lines are joined without separators, the connection
     * manager is shut down in finally, and exceptions pass to the caller.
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

}
