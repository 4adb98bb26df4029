/*
 * Works out the prayer-time zone for a geocoded address in Singapore and keeps that zone's monthly
 * timetable in the local waktusolat table. getLocation saves a display city name and always picks
 * the fixed zone s01. If today's row for that zone is already stored, it writes the zone
 * preferences and refreshes SolatMain. Otherwise, when mobile or Wi-Fi is connected, it starts
 * JadualSolat, which downloads the current month in the background and replaces the zone's rows on
 * the UI thread. JadualSolat then writes the same preferences and refreshes the view, reusing the
 * outer settings field.
 */
package com.pelrivex.waktusolatlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.pelrivex.waktusolatlite.solat.SolatDB;
import com.pelrivex.waktusolatlite.solat.SolatMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is handed out by getInstance. Its settings field is filled in getLocation
 * and later read by JadualSolat.
 */
public class LocationBroadcastSingapore {

    private static final String TAG = "LocationBroadcastReceiver";
    private CityResquestListener listener;
    private boolean running;
    private DecimalFormat dec =  new DecimalFormat("####.0000000");
    private SharedPreferences settings;
    private static LocationBroadcastSingapore instance;

    public static LocationBroadcastSingapore getInstance(){
        if(instance == null){
            instance = new LocationBroadcastSingapore();
        }
        return instance;
    }
    /**
     * Any exception, including a null address, is caught by the outer catch and only printed. In
     * that case no preferences after the failure point are written.
     */
    public void getLocation(Address returnedAddress, Location loc, Context ctx) {
        try{
            String cityName = null;
            String countryName = null;
            String postal = null;

            if(returnedAddress.getLocality() != null){
                cityName = returnedAddress.getLocality().trim();
            }
            if(returnedAddress.getCountryName() != null){
                countryName = returnedAddress.getCountryName().trim();
            }
            if(returnedAddress.getPostalCode() != null){
                postal = returnedAddress.getPostalCode().trim();
            }
            // Removes the postal code from the locality. For example, locality "Singapore 238801"
            // with postal "238801" becomes "Singapore " with its trailing space kept, because
            // trimming happened earlier.
            if (cityName != null && postal != null && cityName.contains(postal)){
                cityName = cityName.replaceAll(postal, "");
            }

            // Falls back to the first address line, then to the literal "Singapore", so city_name
            // is never stored as null here.
            if(cityName == null){
                if(returnedAddress.getAddressLine(0) != null){
                    cityName = returnedAddress.getAddressLine(0);
                }else{
                    cityName = "Singapore";
                }
            }

            settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            settings.edit().putString("city_name", cityName).commit();

            // Singapore uses a single fixed zone
            String negeri_name = "Singapore";
            String kawasan_name = "Singapore";
            String tempat_name = "Singapore";
            String tempat_gps = "1.300052:103.849812";
            String kod_kawasan = "s01";

            int idx_negeri = 0;

            // All four selection indices are reset to 0, in line with the single fixed zone.
            settings.edit().putInt("negeri_idx", idx_negeri).commit();
            settings.edit().putInt("tempat_idx", 0).commit();
            settings.edit().putInt("tempat_gps_idx", 0).commit();
            settings.edit().putInt("kawasan_idx", 0).commit();

            // negeri_name is the constant "Singapore", so this branch is always taken.
            if(!negeri_name.isEmpty() ){
                boolean gotData = false;
                SolatDB solatdb = null;

                // If the query throws, gotData stays false and a download is attempted. The
                // finally block closes the helper either way.
                try{
                    solatdb = new SolatDB(ctx);
                    SQLiteDatabase db = solatdb.getReadableDatabase();

                    // Only today's row counts as cached data, so a month stored earlier is fetched again.
                    Cursor cc = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya," +
                            "tarikh,kawasan,direction from waktusolat where tarikh=? and kawasan=?",
                            new String[] {(String) DateFormat.format("dd-MM-yyyy", new Date()), kod_kawasan});
                    if(cc.getCount() > 0){
                        gotData = true;
                    }else{
                        gotData = false;
                    }
                    cc.close();

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(solatdb != null){
                        solatdb.close();
                    }
                }
                // The zone preferences are written here only when cached data exists. On the
                // download path, onPostExecute writes them after a successful insert.
                if(gotData){

                    settings.edit().putString("kod_kawasan", kod_kawasan).commit();
                    settings.edit().putString("kawasan", kawasan_name).commit();
                    settings.edit().putString("negeri", negeri_name).commit();
                    settings.edit().putString("tempat", tempat_name).commit();
                    settings.edit().putString("tempat_gps", tempat_gps).commit();

                    if(SolatMain.mThis != null){
                        SolatMain.mThis.updateview();
                    }
                }else{
                    // With no connected network nothing more happens, so only city_name and the
                    // indices have changed.
                    if(isNetworkAvailable(ctx)){
                        String[] params = {kod_kawasan, kawasan_name, negeri_name, tempat_name, tempat_gps};
                        JadualSolat jadual = new JadualSolat(ctx);
                        jadual.execute(params);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches one month for one zone. The result is kept in arr between doInBackground and
     * onPostExecute, along with the year and month used to build each row's date.
     */
    private class JadualSolat extends AsyncTask<String, Void, Boolean> {
        private int year;
        private int month;

        private String kod_kawasan;
        private String kawasan_name;
        private String negeri_name;
        private String tempat_name;
        private String tempat_gps;

        private SolatDB solatdb;
        private Context context;
        private JSONArray arr;

        public JadualSolat(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params must hold five entries in the order built in getLocation: zone code, kawasan,
            // negeri, tempat, gps.
            kod_kawasan = params[0];
            kawasan_name = params[1];
            negeri_name = params[2];
            tempat_name = params[3];
            tempat_gps = params[4];

            boolean connected = false;
            HttpURLConnection con = null;
            try{
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so March gives 2 and the request uses bulan=3.
                month = calendar.get(Calendar.MONTH)+1;
                year = calendar.get(Calendar.YEAR);

                String url = "http://www.prayertimes.example/singapore/esolatjson.php?zon=" + kod_kawasan + "&tahun="+year+"&bulan="+month;

                // The response must be a JSON object with a "solat" array. Any failure returns
                // false and leaves arr null, so onPostExecute does nothing.
                JSONObject reader = executeHttpGet(url);
                arr = reader.getJSONArray("solat");

            }catch (MalformedURLException e) {
                Log.d(TAG,"Malformed url exception ",e);
                return false;
            } catch (IOException e) {
                Log.d(TAG,"IO exception ",e);
                return false;
            }catch(JSONException e){
                e.printStackTrace();
                return false;
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }finally {
               if(connected){
                    con.disconnect();
               }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(context != null && arr != null){
                if(success){
                    solatdb = new SolatDB(context);
					SQLiteDatabase db = solatdb.getWritableDatabase();
					try {
						db.beginTransaction();
						// Deletes every stored row for the zone, other months included, inside the
						// transaction. If anything later fails, endTransaction without
						// setTransactionSuccessful rolls the delete back too.
						db.execSQL("delete from waktusolat where kawasan='" + kod_kawasan + "' ");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
                            // Builds the date as the server's date field, then the two-digit
                            // month, then the year. For example, date "07" in month 3 gives
                            // "07-03-" followed by the year. getLocation's dd-MM-yyyy lookup finds
                            // these rows only when the date field arrives as two digits.
                            String tarikh = obj.optString("date")+"-"
                                    +String.format("%02d", month)+"-"
                                    +year;
							String imsak = obj.optString("imsak");
							String subuh = obj.optString("subuh");
							String syuruk = obj.optString("syuruk");
							String zohor = obj.optString("zohor");
							String asar = obj.optString("asar");
							String maghrib = obj.optString("maghrib");
							String isyak = obj.optString("isyak");
							
							// drop the leading digit of two-digit morning hours
							String[] sImsak = imsak.split(":");
							if(sImsak[0].length() == 2 ){
								imsak = sImsak[0].substring(1) + ":" + sImsak[1];
							}
							String[] sSubuh = subuh.split(":");
							if(sSubuh[0].length() == 2){
								subuh = sSubuh[0].substring(1)+":"+sSubuh[1];
							}
							String[] sSyuruk = syuruk.split(":");
							if(sSyuruk[0].length() == 2){
								syuruk = sSyuruk[0].substring(1)+":"+sSyuruk[1];
							}
							// afternoon and evening times come in 12-hour form
							String[] sZohor = zohor.split(":");
							if(sZohor[0].length() == 1){
								zohor = CariMasjidConstants.Convert12to24(zohor);
							}
							String[] sAsar = asar.split(":");
							if(sAsar[0].length() == 1){
								asar = CariMasjidConstants.Convert12to24(asar);
							}
							String[] sMaghrib = maghrib.split(":");
							if(sMaghrib[0].length() == 1){
								maghrib = CariMasjidConstants.Convert12to24(maghrib);
							}
							String[] sIsyak = isyak.split(":");
							if(sIsyak[0].length() == 1){
								isyak = CariMasjidConstants.Convert12to24(isyak);
							}
							ContentValues values = new ContentValues();
							values.put("kawasan",kod_kawasan);
							values.put("tarikh",tarikh);
							values.put("imsak", imsak);
							values.put("subuh", subuh);
							values.put("syuruk" , syuruk);
							values.put("zohor", zohor);
							values.put("asar",asar);
							values.put("maghrib",maghrib);
							values.put("isya", isyak);
							values.put("direction", "");
							// insertOrThrow throws SQLException on failure. That skips
							// setTransactionSuccessful, so the whole batch is rolled back.
							db.insertOrThrow("waktusolat", null, values);
						}
						db.setTransactionSuccessful();
						// settings is normally already set by getLocation before the task starts.
						// This reloads it from the same preferences file if it is not.
						if(settings == null){
							settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
						}
						settings.edit().putString("kod_kawasan", kod_kawasan).commit();
						settings.edit().putString("kawasan", kawasan_name).commit();
						settings.edit().putString("negeri", negeri_name).commit();
						settings.edit().putString("tempat", tempat_name).commit();
						settings.edit().putString("tempat_gps", tempat_gps).commit();
					}catch(SQLException e){
						e.printStackTrace();
					}catch(JSONException e){
						e.printStackTrace();
					}finally{
						if(db != null){
							db.endTransaction();
						}
						if(solatdb != null){
							solatdb.close();
						}
					}
                    // Reached after the finally block even when the insert failed and was rolled
                    // back, so the view refreshes in both cases.
                    if(SolatMain.mThis != null){
                        SolatMain.mThis.updateview();
                    }
                }
            }
        }

        /**
         * Reads the whole body line by line and joins the lines without separators before parsing
         * it as one JSON object. The connection manager is shut down whether or not parsing
         * succeeds, and exceptions pass up to doInBackground.
         */
        private JSONObject executeHttpGet(String URL) throws Exception
        {
            HttpGet request = new HttpGet(URL);
           
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(request);
           
                BufferedReader reader = new BufferedReader(new InputStreamReader (response.getEntity().getContent()));
                String sReadLine = ""; 
                StringBuilder output =new StringBuilder();
                while((sReadLine = reader.readLine()) != null){
                    output.append(sReadLine);
                }
                
                JSONObject json = new JSONObject(output.toString());
                
                return json;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. If
     * getNetworkInfo returns null for a type the device lacks, the exception is swallowed and that
     * state stays null.
     */
    private boolean isNetworkAvailable(Context ctx) {
        boolean mAvailable = false;
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;

        ConnectivityManager conMan = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMan != null) {
            try{
                mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }catch(Exception  e){
            }
            try{
                wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }catch(Exception e){
            }

            if (mobile != null && mobile == NetworkInfo.State.CONNECTED ){
                mAvailable = true;
            }
            if(wifi != null && wifi == NetworkInfo.State.CONNECTED){
                mAvailable = true;
            }
        }
        return mAvailable;
    }
}
