/*
 * Turns a reverse-geocoded address and a GPS fix into a Brunei prayer-time zone, and keeps the
 * app's saved zone and its timetable in step. getLocation maps the address's admin area to a
 * district index. It then picks a zone and place in that district by matching the city or
 * sub-admin name against CariMasjidConstants' comma-separated place lists. If nothing matches, it
 * falls back to the nearest listed coordinate. The choice goes to the "MyPrefsFile" preferences;
 * if the zone changed and the waktusolat table has no row for today, a JadualSolat task downloads
 * the month and only then saves the zone.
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

public class LocationBroadcastBrunei  {
	private static final String TAG = "LocationBroadcastBrunei";
	static private LocationBroadcastBrunei instance;
	private SharedPreferences settings;
	private CityResquestListener listener;
	private boolean running;
	private DecimalFormat dec = new DecimalFormat("####.0000000");
	
	/**
	 * Lazily creates one shared instance, so every caller and every JadualSolat task it starts use
	 * the same settings field.
	 */
	static public LocationBroadcastBrunei getInstance() {
		if (instance == null) {
			instance = new LocationBroadcastBrunei();
		}
		return instance;
	}

	/**
	 * Returns nothing and swallows every exception, so a failure leaves the preferences partly
	 * updated, up to whichever write was last reached.
	 */
	public void getLocation(Address returnedAddress, Location loc, Context ctx) {
		try {
			String cityName = returnedAddress.getLocality() != null ? returnedAddress.getLocality().trim() : null;
			String stateName = returnedAddress.getAdminArea() != null ? validateLocation(returnedAddress.getAdminArea().trim()) : null;
			String subStateName = returnedAddress.getSubAdminArea() != null ? validateLocation(returnedAddress.getSubAdminArea().trim()) : null;
			String countryName = returnedAddress.getCountryName() != null ? returnedAddress.getCountryName().trim() : null;
			String postal = returnedAddress.getPostalCode() != null ? returnedAddress.getPostalCode().trim() : null;
			// Nothing at all is saved unless the geocoder gave both a country and an admin area.
			if (countryName != null && stateName != null && countryName != null) {
				if (cityName!=null && postal!=null) {
					// Removes a postcode that the geocoder put into the locality, for example
					// "1234 Town" with postal "1234" becomes " Town"; the leading space is trimmed
					// at the zone step.
					if (cityName.contains(postal)) {
						cityName = cityName.replaceAll(postal, "");
					}
				}
				if (cityName==null) {
					// With no locality, the city becomes the last address line visited, index
					// getMaxAddressLineIndex()-1; when that index is 0 or less the loop does not
					// run and the city stays null.
					for(int i=0; i<returnedAddress.getMaxAddressLineIndex(); i++)
						cityName = returnedAddress.getAddressLine(i);
				}
				settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				// city_name is saved before any district or zone matching, so it changes even when
				// no zone is found.
				settings.edit().putString("city_name", cityName).commit();
				
				//cuba check negeri
				String kod_kawasan = "";
				String negeri_name = "";
				String kawasan_name = "";
				String tempat_name = "";
				String tempat_gps = "";
				int idx_negeri = 0;
				
				
				// The dash-joined "brunei-muara" test runs first and the loose "brunei"/"muara"
				// test runs last. An area name that contains "brunei" alongside "belait",
				// "temburong" or "tutong" therefore still maps to that district.
				if (stateName!=null&& stateName.trim().length()>0) {
					if (stateName.trim().toLowerCase().contains("brunei-muara")) {
						//brunei muara
						idx_negeri = 0;
						negeri_name = CariMasjidConstants.negeri_brunei[idx_negeri];
						kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][0];
					} else if (stateName.trim().toLowerCase().contains("belait")) {
						//belait
						idx_negeri = 1;
						negeri_name = CariMasjidConstants.negeri_brunei[idx_negeri];
						kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][0];
					} else if (stateName.trim().toLowerCase().contains("temburong")) {
						//temburong
						idx_negeri = 2;
						negeri_name = CariMasjidConstants.negeri_brunei[idx_negeri];
						kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][0];
					} else if (stateName.trim().toLowerCase().contains("tutong")) {
						//tutong
						idx_negeri = 3;
						negeri_name = CariMasjidConstants.negeri_brunei[idx_negeri];
						kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][0];
					} else if (stateName.trim().toLowerCase().contains("brunei") || stateName.trim().toLowerCase().contains("muara")) {
						//brunei muara
						idx_negeri = 0;
						negeri_name = CariMasjidConstants.negeri_brunei[idx_negeri];
						kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][0];
					} else {
						// The final fallback is an exact, case-sensitive match; if nothing
						// matches, idx_negeri stays 0 and negeri_name stays empty, which skips the
						// zone step below.
						for (int i=0; i<CariMasjidConstants.negeri_brunei.length; i++) {
							if (CariMasjidConstants.negeri_brunei[i].equals(stateName)) {
								idx_negeri = i;
								negeri_name = CariMasjidConstants.negeri_brunei[idx_negeri];
								break;
							}
						}
					}
					// negeri_idx is written whenever the area name is non-empty, so an unmatched
					// area stores 0.
					settings.edit().putInt("negeri_idx", idx_negeri).commit();
				}
				
				
				///cuba check zon
				if (!negeri_name.isEmpty() && cityName !=null && cityName.trim().length()>0) {
					String[] zon = CariMasjidConstants.nama_kawasan_brunei[idx_negeri];
					String[] zon_gps1 = CariMasjidConstants.gps_kawasan_brunei[idx_negeri];
					for (int j=0; j<zon.length; j++) {
						// nama_kawasan_brunei and gps_kawasan_brunei are parallel: entry j of each
						// splits at commas into place names and coordinates with the same indices.
						String[] kawasan = zon[j].split(",");
						String[] kawasan_gps1 = zon_gps1[j].split(",");
						// A zone listing a single place is taken at once, without comparing any
						// names, so the first such zone in the list wins over any later
						// multi-place zone.
						if (kawasan.length ==1) {
							kawasan_name = zon[j];
							tempat_name = kawasan[0].trim();
							tempat_gps = kawasan_gps1[0].trim();
							kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][j];
							
							settings.edit().putInt("tempat_idx", 0).commit();
							settings.edit().putInt("tempat_gps_idx", 0).commit();
							settings.edit().putInt("kawasan_idx", j).commit();
							break;
						} else {
							cityName = cityName.trim().toLowerCase();
							// The search key is the lower-cased sub-admin area when there is one,
							// otherwise the lower-cased city; cityName is overwritten, so later
							// zones search with the same key.
							if (subStateName!=null && subStateName.length()>0) {
								cityName = subStateName.trim().toLowerCase();
							}
							boolean found = false;
							// A place matches when its lower-cased name contains the key, so the
							// key "abc" matches a place named "ABC Tengah"; the first match in
							// list order is kept.
							for (int k=0; k<kawasan.length; k++) {
								//find matching city name
								if (kawasan[k].trim().toLowerCase().contains(cityName)) {
									kawasan_name = zon[j];
									tempat_name = kawasan[k].trim();
									tempat_gps = kawasan_gps1[k].trim();
									kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][j];
									
									settings.edit().putInt("tempat_idx", k).commit();
									settings.edit().putInt("tempat_gps_idx", k).commit();
									settings.edit().putInt("kawasan_idx", j).commit();
									found = true;
									break;
								}
							}
							if (found) {
								break;
							}
						}
					}

					// When no place name matched the city, the nearest listed place of the district
					// is chosen by distance.
					if (kawasan_name.isEmpty() && tempat_name.isEmpty()) {
						//choose gps location based on distance
						String[] zon_gps = CariMasjidConstants.gps_kawasan_brunei[idx_negeri];
						String[] zon_name = CariMasjidConstants.nama_kawasan_brunei[idx_negeri];
						// minDistance 0 means no candidate yet, so the first parsed place is
						// always taken and later ones replace it only when strictly closer, in
						// metres from Location.distanceTo.
						float minDistance = 0;
						for (int j=0; j<zon_gps.length; j++) {
							String[] kawasan_gps = zon_gps[j].split(",");
							String[] kawasan_zon = zon_name[j].split(",");
							for (int k=0; k<kawasan_gps.length; k++) {
								// Coordinates are stored as "lat:lon"; an entry that does not
								// split into exactly two parts is skipped.
								String[] gps = kawasan_gps[k].trim().split(":");
								if (gps.length==2) {
									Location loc_dest = new Location(kawasan_zon[k].trim());
									loc_dest.setLatitude(Double.parseDouble(gps[0]));
									loc_dest.setLongitude(Double.parseDouble(gps[1]));

									float distance = loc.distanceTo(loc_dest);
									if (minDistance==0) {
										minDistance = distance;
										kawasan_name = zon_name[j];
										tempat_name = kawasan_zon[k].trim();
										tempat_gps = kawasan_gps[k].trim();
										kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][j];
										
										settings.edit().putInt("tempat_idx", k).commit();
										settings.edit().putInt("tempat_gps_idx", k).commit();
										settings.edit().putInt("kawasan_idx", j).commit();
									} else if (distance<minDistance) {
										minDistance = distance;
										kawasan_name = zon_name[j];
										tempat_name = kawasan_zon[k].trim();
										tempat_gps = kawasan_gps[k].trim();
										kod_kawasan = CariMasjidConstants.kod_kawasan_brunei[idx_negeri][j];
										
										settings.edit().putInt("tempat_idx", k).commit();
										settings.edit().putInt("tempat_gps_idx", k).commit();
										settings.edit().putInt("kawasan_idx", j).commit();
									}
								}
							}
						}
					}
					
					
					// The chosen zone is compared with the saved one to decide between a full zone
					// switch and a place-only update.
					String kod_kawasan_x = settings.getString("kod_kawasan", "");
					String tempat_x = settings.getString("tempat", "");
					if (!kod_kawasan.isEmpty()) {
						if (!kod_kawasan_x.equals(kod_kawasan)) {
							//if different zon
							SolatDB solatdb = null;
							boolean hasData=false;
							try {
								solatdb = new SolatDB(ctx);
								SQLiteDatabase db = solatdb.getReadableDatabase();
								// Only today's row counts as data, so a month stored earlier is fetched again.
								Cursor c = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan from waktusolat where tarikh=? and kawasan=?", new String[] {(String) DateFormat.format("dd-MM-yyyy", new Date()), kod_kawasan});
								if (c.getCount()>0) {
									hasData = true;
								}
								c.close();
							} catch (Exception localException) {
								localException.printStackTrace();
							} finally {
								if (solatdb!=null)	solatdb.close();
							}
							// The zone's timetable already holds today, so the new zone is saved
							// straight away with no download.
							if (hasData) {
								settings.edit().putString("kod_kawasan", kod_kawasan).commit();
								settings.edit().putString("kawasan", kawasan_name).commit();
								settings.edit().putString("negeri", negeri_name).commit();
								settings.edit().putString("tempat", tempat_name).commit();
								settings.edit().putString("tempat_gps", tempat_gps).commit();
								
								if (SolatMain.mThis != null) {
									SolatMain.mThis.updateview();
								}
							} else { 
								//dont have data, get from internet
								if (isNetworkAvailable(ctx)) {
									new JadualSolat(ctx).execute(kod_kawasan, kawasan_name, negeri_name, tempat_name, tempat_gps);
								}
							}
						} else if (!tempat_x.isEmpty()) {
							if (!tempat_x.equals(tempat_name) && !tempat_name.isEmpty()) {
								settings.edit().putString("tempat", tempat_name).commit();
								settings.edit().putString("tempat_gps", tempat_gps).commit();
							}
							if (SolatMain.mThis != null) {
								SolatMain.mThis.updateview();
							}
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps long Malaysian federal territory and Penang names to short forms by case-insensitive
	 * substring; any other name is returned unchanged.
	 */
	protected String validateLocation(String location) {
		if (location.toLowerCase().contains("federal territory of kuala lumpur")) {
			location = "Kuala Lumpur";
		} else if (location.toLowerCase().contains("federal territory of putrajaya")) {
			location = "Putrajaya";
		} else if (location.toLowerCase().contains("federal territory of labuan")) {
			location = "Labuan";
		} else if (location.toLowerCase().contains("pulau pinang") || location.toLowerCase().contains("penang")) {
			location = "Pulau Pinang";
		}
		return location;
	}
	
	/**
	 * Reports true only when the mobile or the Wi-Fi network is in the CONNECTED state; other
	 * network types are not checked.
	 */
	private boolean isNetworkAvailable(Context ctx) {
		boolean mAvailable = false;
		boolean isMobile = false;
		boolean isWifi = false;
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			//detect network
			NetworkInfo.State mobile = null;
			NetworkInfo.State wifi= null;
			try {
				// The catch also covers a null NetworkInfo, which leaves that state null and
				// counted as not connected.
				mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			} catch (Exception e) {}
			try {
				wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			} catch (Exception e) {}
			
			if (mobile != null && mobile==NetworkInfo.State.CONNECTED) {
				isMobile= true;
			}
			if (wifi != null && wifi==NetworkInfo.State.CONNECTED) {
				isWifi= true;
			}
		}
		if (isWifi || isMobile) {
			mAvailable = true;
		}
		return mAvailable;
	}
	
	/**
	 * Downloads one month of times for a zone off the UI thread, then stores it and saves the zone
	 * on the UI thread; the outer instance's settings field is shared.
	 */
	private class JadualSolat extends AsyncTask<String, Void, Boolean> {
		private String kod_kawasan;
		private JSONArray arr;
		private SolatDB solatdb;
		private Context context;
		private String kawasan_name;
		private String negeri_name;
		private String tempat_name;
		private String tempat_gps;
		private int month;
		private int year;
		
		public JadualSolat(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(String... params) {
			// Arguments must come in this order: zone code, zone name, district name, place name,
			// place coordinates.
			kod_kawasan = params[0];
			kawasan_name = params[1];
			negeri_name = params[2]; 
			tempat_name = params[3]; 
			tempat_gps = params[4];
			HttpURLConnection con = null;
			try {
				Calendar c = Calendar.getInstance();
	        	// Calendar months are 0-based, so 1 is added; month and year are kept in fields
	        	// because onPostExecute needs them to build each row's date.
	        	month = c.get(Calendar.MONTH)+1;
	        	year = c.get(Calendar.YEAR);
				String url="http://www.prayertimes.example/brunei/esolatjson.php?zon="+kod_kawasan+"&tahun="+year+"&bulan="+month;
				JSONObject o = executeHttpGet(url);
				// The response must be a JSON object with a "solat" array, one element per day;
				// otherwise a JSONException makes the task report false.
				arr = o.getJSONArray("solat");
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url exception ",e);
				return false;
			} catch (IOException e) {
				Log.d(TAG, "IO exception ",e);
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (con!=null) con.disconnect();
			}
			return true;
		}
		
	    @Override
		protected void onPostExecute(Boolean result) {
	    	// Runs on the UI thread after the download, so the inserts and preference writes
	    	// happen there.
	    	if (context!=null) {
				//bersihkan data lama
	    		if (arr!=null && result) {
	    			solatdb = new SolatDB(context);
	    			SQLiteDatabase db = solatdb.getWritableDatabase();
	    			try {
						// The delete and the inserts share one transaction, so an insert failure
						// rolls back the delete too and the zone keeps its old rows.
						db.beginTransaction();
						// Removes every stored month for this zone, not just the downloaded one,
						// so the table holds at most one month per zone.
						db.execSQL("delete from waktusolat where kawasan='"+kod_kawasan+"' ");
						//simpan data baru
						for (int i=0; i<arr.length(); i++) {
							JSONObject ja = arr.getJSONObject(i);
							// Builds the row date from the day string, for example "05" in month 3
							// gives "05-03-" followed by the year; getLocation's lookup only finds
							// rows whose day is two digits.
							String tarikh = ja.optString("date")+"-"+String.format("%02d", month)+"-"+year;
							String imsak = ja.optString("imsak");
							String subuh = ja.optString("subuh");
							String syuruk = ja.optString("syuruk");
							String dhuha = ja.optString("dhuha");
							String zohor = ja.optString("zohor");
							String asar = ja.optString("asar");
							String maghrib = ja.optString("maghrib");
							String isyak = ja.optString("isyak");
							
							// For imsak, subuh, syuruk and dhuha, a two-character hour loses its
							// first character, so "05:10" is stored as "5:10".
							String sp[] = imsak.split(":");
							if (sp[0].length()==2) {
								imsak = sp[0].substring(1)+":"+sp[1];
							}
							sp = subuh.split(":");
							if (sp[0].length()==2) {
								subuh = sp[0].substring(1)+":"+sp[1];
							}
							sp = syuruk.split(":");
							if (sp[0].length()==2) {
								syuruk = sp[0].substring(1)+":"+sp[1];
							}
							sp = dhuha.split(":");
							if (sp[0].length()==2) {
								dhuha = sp[0].substring(1)+":"+sp[1];
							}
							// For the afternoon and evening times, a one-character hour such as
							// "1:15" is passed through CariMasjidConstants.Convert12to24 before
							// storing.
							if (zohor.split(":")[0].length()==1) {
								zohor = CariMasjidConstants.Convert12to24(zohor);
							}
							if (asar.split(":")[0].length()==1) {
								asar = CariMasjidConstants.Convert12to24(asar);
							}
							if (maghrib.split(":")[0].length()==1) {
								maghrib = CariMasjidConstants.Convert12to24(maghrib);
							}
							if (isyak.split(":")[0].length()==1) {
								isyak = CariMasjidConstants.Convert12to24(isyak);
							}
							
							ContentValues values = new ContentValues();
							values.put("kawasan", kod_kawasan);
							values.put("tarikh", tarikh);
							values.put("imsak", imsak);
							values.put("subuh", subuh);
							values.put("syuruk", syuruk);
							values.put("dhuha", dhuha);
							values.put("zohor", zohor);
							values.put("asar", asar);
							values.put("maghrib", maghrib);
							// The JSON key is "isyak", but the table column is "isya", which is
							// what getLocation's query selects.
							values.put("isya", isyak);
							// insertOrThrow raises SQLException on a failed insert, which skips
							// setTransactionSuccessful and the preference writes below.
							db.insertOrThrow("waktusolat", null, values);
						}
						//tanda 
						db.setTransactionSuccessful();
						
						// The settings field belongs to the outer instance and is loaded here if
						// it has not been set.
						if (settings == null) {
							settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
						}
						// The new zone is saved only after every day was inserted, so the
						// preferences never point at a zone whose rows were rolled back.
						settings.edit().putString("kod_kawasan", kod_kawasan).commit();
						settings.edit().putString("kawasan", kawasan_name).commit();
						settings.edit().putString("negeri", negeri_name).commit(); 
						settings.edit().putString("tempat", tempat_name).commit();
						settings.edit().putString("tempat_gps", tempat_gps).commit();
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (db!=null) { 
							db.endTransaction();
						}
						if(solatdb != null) { 
							solatdb.close(); 
						}
					}
	    			
	    			// The view is refreshed after any stored result, even when the transaction was
	    			// rolled back.
	    			if (SolatMain.mThis != null) {
						SolatMain.mThis.updateview();
					}
	    		}
	    	}
	    }

		/**
		 * Sends a GET request, joins the body's lines with no separators and parses the result as
		 * one JSON object; any network or parse error is thrown to the caller.
		 */
		private JSONObject executeHttpGet(String uri) throws Exception {
			HttpGet req = new HttpGet(uri);     
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(req);
				BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));

				String result;
				StringBuilder sb = new StringBuilder();
				while((result = in.readLine())!=null){
					sb.append(result);
				}        
				return new JSONObject(sb.toString());
			} finally {
				// The client's connection manager is shut down whether the parse succeeds or
				// throws, since each call creates a new client.
				client.getConnectionManager().shutdown();
			}
		}
	}
}
