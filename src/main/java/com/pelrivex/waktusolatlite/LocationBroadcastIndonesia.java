/*
 * Chooses the nearest Indonesian prayer-time zone for a geocoded Address and device Location,
 * stores that choice in the "MyPrefsFile" SharedPreferences, and makes sure the local waktusolat
 * table has today's row for the zone, downloading the current month when it does not. getLocation
 * turns the address's province into a local name with validateState and finds it in
 * CariMasjidConstants.negeri_indonesia, first by exact match and then by substring. One of the two
 * handleLocationNull overloads then scans the zone coordinate tables for the closest point and
 * passes the winner to handleResult. handleResult either saves the zone from local data and
 * refreshes SolatMain.mThis, or starts a JadualSolat download when a network is up. The settings
 * field is assigned in getLocation and must be set before the search and handleResult run.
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
 * One shared object is reached through getInstance, so the settings field set by one getLocation
 * call is still there for later calls and for JadualSolat.
 */
public class LocationBroadcastIndonesia {

	private static final String TAG = "LocationBroadcastIndonesia";

	private CityResquestListener listener;
	private static LocationBroadcastIndonesia instance;
	private boolean running;
	/**
	 * Assigned in getLocation only when the address has a country name; both search overloads and
	 * handleResult read it without checking for null.
	 */
	private SharedPreferences settings;

	private DecimalFormat dec = new DecimalFormat("####.0000000");

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LocationBroadcastIndonesia getInstance() {
		if (instance == null)
			instance = new LocationBroadcastIndonesia();
		return instance;
	}

	/**
	 * Reads the trimmed address parts and picks a zone only when a country name is present. With
	 * no state, sub-state or city it searches every province; with a non-empty state it searches
	 * only the matched province. If the state is empty or matches no province while city or
	 * sub-state is known, nothing is chosen or stored. Any exception, including one from the
	 * tables, is caught and printed here, so callers get no signal of failure.
	 */
	public void getLocation(Address returnedAddress, Location loc, Context ctx) {
		try {

			String cityName = null;
			String stateName = null;
			String subState = null;
			String countryName = null;
			String postalCode = null;

			if (returnedAddress.getLocality() != null)
				cityName = returnedAddress.getLocality().trim();

			if (returnedAddress.getAdminArea() != null) {
				// Geocoders may return English province names, so they are mapped to the local
				// spelling before being compared with the province table.
				stateName = validateState(returnedAddress.getAdminArea().trim());
			}

			if (returnedAddress.getSubAdminArea() != null)
				subState = returnedAddress.getSubAdminArea().trim();

			if (returnedAddress.getCountryName() != null) {
				countryName = returnedAddress.getCountryName().trim();
			}

			if (returnedAddress.getPostalCode() != null)
				postalCode = returnedAddress.getPostalCode().trim();

			if (countryName != null) {
				settings = ctx.getSharedPreferences("MyPrefsFile",
						Context.MODE_PRIVATE);
				// All three parts missing means the province is unknown, so the nationwide
				// nearest-point search is used instead.
				if (stateName == null && subState == null && cityName == null) {
					handleLocationNull(ctx, loc);
				} else {
					// Example: "West Java" becomes "Jawa Barat" in validateState and matches here
					// only if negeri_indonesia holds that spelling, compared in lowercase; break
					// keeps the first match.
					if (stateName != null && stateName.trim().length() > 0) {
						int idx_negeri = -1;
						for (int i = 0; i < CariMasjidConstants.negeri_indonesia.length; i++) {
							if (CariMasjidConstants.negeri_indonesia[i]
									.toLowerCase().equals(
											stateName.toLowerCase())) {
								idx_negeri = i;
								handleLocationNull(ctx, loc, idx_negeri);
								break;
							}
						}

						// idx_negeri still -1 means the exact pass found nothing, so a looser
						// substring pass is tried with the same lowercased name.
						if (idx_negeri == -1) {
							// The table entry must contain the reported name, so a hypothetical
							// entry "DKI Jakarta" would match a reported "Jakarta", but not the
							// reverse.
							for (int i = 0; i < CariMasjidConstants.negeri_indonesia.length; i++) {
								if (CariMasjidConstants.negeri_indonesia[i]
										.toLowerCase().contains(
												stateName.toLowerCase())) {
									idx_negeri = i;
									handleLocationNull(ctx, loc, idx_negeri);
									break;
								}
							}
						}

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shortens long federal-territory names and both Penang spellings to fixed short names; any
	 * other text is returned unchanged, and a null argument would throw.
	 */
	protected String validateLocation(String location) {
		if (location.toLowerCase()
				.contains("federal territory of kuala lumpur")) {
			location = "Kuala Lumpur";
		} else if (location.toLowerCase().contains(
				"federal territory of putrajaya")) {
			location = "Putrajaya";
		} else if (location.toLowerCase().contains("federal territory of labuan")) {
			location = "Labuan";
		} else if (location.toLowerCase().contains("pulau pinang") || location.toLowerCase().contains("penang")) {
			location = "Pulau Pinang";
		}
		return location;
	}

	/**
	 * Branches are substring tests and the first match wins, so "Central Java" yields "Jawa
	 * Tengah". A new, shorter pattern placed above a longer one could take its matches. Names
	 * matching nothing are returned as given.
	 */
	protected String validateState(String location) {
		if (location.toLowerCase().contains("bangka belitung islands")) {
			location = "Bangka-Belitung";
		} else if (location.toLowerCase().contains("west java")) {
			location = "Jawa Barat";
		} else if (location.toLowerCase().contains("central java")) {
			location = "Jawa Tengah";
		} else if (location.toLowerCase().contains("east java")) {
			location = "Jawa Timur";
		} else if (location.toLowerCase().contains("west kalimantan")) {
			location = "Kalimantan barat";
		} else if (location.toLowerCase().contains("south kalimantan")) {
			location = "Kalimantan Selatan";
		} else if (location.toLowerCase().contains("central kalimantan")) {
			location = "Kalimantan Tengah";
		} else if (location.toLowerCase().contains("east kalimantan")) {
			location = "Kalimantan Timur";
		} else if (location.toLowerCase().contains("north maluku")) {
			location = "Maluku Utara";
		} else if (location.toLowerCase().contains("west nusa tenggara")) {
			location = "Nusa Tenggara Barat";
		} else if (location.toLowerCase().contains("east nusa tenggara")) {
			location = "Nusa Tenggara Timur";
		} else if (location.toLowerCase().contains("west papua")) {
			location = "Papua Barat";
		} else if (location.toLowerCase().contains("south sulawesi")) {
			location = "Sulawesi Selatan";
		} else if (location.toLowerCase().contains("central sulawesi")) {
			location = "Sulawesi Tengah";
		} else if (location.toLowerCase().contains("south east sulawesi")) {
			location = "Sulawesi Tenggara";
		} else if (location.toLowerCase().contains("north sulawesi")) {
			location = "Sulawesi Utara";
		} else if (location.toLowerCase().contains("west sulawesi")) {
			location = "Sulawesi Barat";			
		} else if (location.toLowerCase().contains("west sumatra")) {
			location = "Sumatera Barat";
		} else if (location.toLowerCase().contains("south sumatra")) {
			location = "Sumatera Selatan";
		} else if (location.toLowerCase().contains("north sumatra")) {
			location = "Sumatera Utara";
		} else if (location.toLowerCase().contains("special capital region of jakarta")) {
			location = "Jakarta";
		} else if (location.toLowerCase().contains("jakarta raya")) {
			location = "Jakarta";			
		}
		return location;
	}

	/**
	 * Finds the nearest point within one province. gps_kawasan_indonesia[idx][j] holds "lat:lon"
	 * points separated by ", ", and nama_kawasan_indonesia[idx][j] holds the matching place names
	 * separated by ",", in the same order; kod_kawasan_indonesia[idx][j] is that zone's code. If
	 * no point parses, kod_kawasan stays empty and handleResult does nothing.
	 */
	private void handleLocationNull(Context ctx, Location loc, int idx_negeri) {

		String negeri_name = "";
		String kawasan_name = "";

		String tempat_name = "";
		String tempat_gps = "";
		String kod_kawasan = "";

		float minDistance = 0;

		String[] zon_gps = CariMasjidConstants.gps_kawasan_indonesia[idx_negeri];
		String[] zon_name = CariMasjidConstants.nama_kawasan_indonesia[idx_negeri];

		for (int j = 0; j < zon_gps.length; j++) {

			// The same index k is used for both lists, so a zone needs at least as many names as
			// points; otherwise indexing throws and the exception is caught in getLocation.
			String[] kawasan_gps = zon_gps[j].split(", ");
			String kawasan_zon[] = zon_name[j].split(",");

			for (int k = 0; k < kawasan_gps.length; k++) {

				// Entries that do not split into exactly latitude and longitude are skipped; a
				// part that is not a number makes parseDouble throw.
				String arr[] = kawasan_gps[k].trim().split(":");
				if (arr.length == 2) {

					// The place name only fills the provider label; distanceTo uses the
					// coordinates alone.
					Location loc_dest = new Location(kawasan_zon[k].trim());
					loc_dest.setLatitude(Double.parseDouble(arr[0]));
					loc_dest.setLongitude(Double.parseDouble(arr[1]));

					// distanceTo gives the distance in metres as a float.
					float distance = loc.distanceTo(loc_dest);

					// minDistance starts at 0, so the first parsed point is always taken. Example:
					// distances 1200, 800, 950 leave the point at 800 m chosen.
					if (minDistance == 0) {
						minDistance = distance;
						kawasan_name = zon_name[j];
						tempat_name = kawasan_zon[k].trim();
						tempat_gps = kawasan_gps[k].trim();
						kod_kawasan = CariMasjidConstants.kod_kawasan_indonesia[idx_negeri][j];
						negeri_name = CariMasjidConstants.negeri_indonesia[idx_negeri];
						// The indices are written each time a closer point is found, so after the
						// loop the stored indices belong to the final winner.
						settings.edit().putInt("negeri_idx", idx_negeri)
								.commit();
						settings.edit().putInt("tempat_idx", k).commit();
						settings.edit().putInt("tempat_gps_idx", k).commit();
						settings.edit().putInt("kawasan_idx", j).commit();

					} else if (distance < minDistance) {
						minDistance = distance;
						kawasan_name = zon_name[j];
						tempat_name = kawasan_zon[k].trim();
						tempat_gps = kawasan_gps[k].trim();
						kod_kawasan = CariMasjidConstants.kod_kawasan_indonesia[idx_negeri][j];
						negeri_name = CariMasjidConstants.negeri_indonesia[idx_negeri];
						settings.edit().putInt("negeri_idx", idx_negeri)
								.commit();
						settings.edit().putInt("tempat_idx", k).commit();
						settings.edit().putInt("tempat_gps_idx", k).commit();
						settings.edit().putInt("kawasan_idx", j).commit();
					}

				}

			}

		}
		
		handleResult(ctx, kod_kawasan, kawasan_name, negeri_name, tempat_name, tempat_gps);

	}

	/**
	 * Same nearest-point search, run over every province; the closest point overall wins and its
	 * own province index is stored.
	 */
	private void handleLocationNull(Context ctx, Location loc) {
		String negeri_name = "";
		String kawasan_name = "";

		String tempat_name = "";
		String tempat_gps = "";
		String kod_kawasan = ""; //with zone id

		float minDistance = 0;

		for (int i = 0; i < CariMasjidConstants.negeri_indonesia.length; i++) {

			int idx_negeri = i;

			String[] zon_gps = CariMasjidConstants.gps_kawasan_indonesia[idx_negeri];
			String[] zon_name = CariMasjidConstants.nama_kawasan_indonesia[idx_negeri];

			for (int j = 0; j < zon_gps.length; j++) {

				String[] kawasan_gps = zon_gps[j].split(", ");
				String kawasan_zon[] = zon_name[j].split(",");

				for (int k = 0; k < kawasan_gps.length; k++) {

					String arr[] = kawasan_gps[k].trim().split(":");
					if (arr.length == 2) {

						Location loc_dest = new Location(kawasan_zon[k].trim());
						loc_dest.setLatitude(Double.parseDouble(arr[0]));
						loc_dest.setLongitude(Double.parseDouble(arr[1]));

						float distance = loc.distanceTo(loc_dest);

						if (minDistance == 0) {
							minDistance = distance;
							kawasan_name = zon_name[j];
							tempat_name = kawasan_zon[k].trim();
							tempat_gps = kawasan_gps[k].trim();
							kod_kawasan = CariMasjidConstants.kod_kawasan_indonesia[idx_negeri][j];
							negeri_name = CariMasjidConstants.negeri_indonesia[idx_negeri];
							settings.edit().putInt("negeri_idx", idx_negeri)
									.commit();
							settings.edit().putInt("tempat_idx", k).commit();
							settings.edit().putInt("tempat_gps_idx", k)
									.commit();
							settings.edit().putInt("kawasan_idx", j).commit();

						} else if (distance < minDistance) {
							minDistance = distance;
							kawasan_name = zon_name[j];
							tempat_name = kawasan_zon[k].trim();
							tempat_gps = kawasan_gps[k].trim();
							kod_kawasan = CariMasjidConstants.kod_kawasan_indonesia[idx_negeri][j];
							negeri_name = CariMasjidConstants.negeri_indonesia[idx_negeri];
							settings.edit().putInt("negeri_idx", idx_negeri)
									.commit();
							settings.edit().putInt("tempat_idx", k).commit();
							settings.edit().putInt("tempat_gps_idx", k)
									.commit();
							settings.edit().putInt("kawasan_idx", j).commit();
						}

					}

				}

			}

		}

		handleResult(ctx, kod_kawasan, kawasan_name, negeri_name, tempat_name, tempat_gps);
	}
	
	/**
	 * Chooses between using stored timetable rows and downloading new ones. An empty kod_kawasan
	 * means no point was found and nothing happens. A zone different from the stored one is
	 * checked in the database; for the same zone, only the place name is updated and the view is
	 * refreshed.
	 */
	private void handleResult(Context ctx, String kod_kawasan, String kawasan_name, String negeri_name,
			String tempat_name, String tempat_gps) {

		String kod_kawasan_x = settings.getString("kod_kawasan", "");
		String tempat_x = settings.getString("tempat", "");

		if (!kod_kawasan.isEmpty()) {

			if (!kod_kawasan_x.equals(kod_kawasan)) {

				SolatDB solatdb = null;
				// Stays false when the query throws, so a database error leads to the download
				// path.
				boolean have_data = false;
				try {
					solatdb = new SolatDB(ctx);
					SQLiteDatabase db = solatdb.getReadableDatabase();

					// Only today's row counts, so a month stored earlier is fetched again.
					String str = "select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan  from waktusolat where tarikh=? and kawasan=?";
					// The date key uses the "dd-MM-yyyy" pattern, which must match the tarikh
					// strings built in onPostExecute.
					Cursor cursorwaktu = db.rawQuery(str, new String[] {(String) DateFormat.format("dd-MM-yyyy", new Date()), kod_kawasan});
					if (cursorwaktu.getCount() > 0) {
						have_data = true;
					} else {
						have_data = false;
					}
					cursorwaktu.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (solatdb != null)
						solatdb.close();
				}

				
				// With no place name nothing is saved, even when the rows exist.
				if (!tempat_name.isEmpty()) {

					
					if (have_data) {
						settings.edit().putString("kod_kawasan", kod_kawasan)
								.commit();
						settings.edit().putString("kawasan", kawasan_name)
								.commit();
						settings.edit().putString("negeri", negeri_name)
								.commit();
						settings.edit().putString("tempat", tempat_name)
								.commit();
						settings.edit().putString("tempat_gps", tempat_gps)
								.commit();

						// city_name receives the same value as tempat.
						settings.edit().putString("city_name", tempat_name)
								.commit();

						// SolatMain.mThis is a static reference and is refreshed only while it is
						// non-null.
						if (SolatMain.mThis != null) {
							SolatMain.mThis.updateview();
						}

					} else {
						// Without a connection nothing is stored and the old zone remains saved,
						// so the next call takes this path again.
						boolean isConnectingToInternet = isNetworkAvailable(ctx);

						if (isConnectingToInternet) {
							// The order matters: doInBackground reads these by position 0 to 4.
							String[] datalist = { kod_kawasan, kawasan_name,
									negeri_name, tempat_name, tempat_gps };

							new JadualSolat(ctx).execute(datalist);

						}

					}
					
				}

			} else {

				// The view is refreshed only when a place was saved before; the name is replaced
				// only when a non-empty new name differs.
				if (!tempat_x.isEmpty()) {

					if (!tempat_x.equals(tempat_name) && !tempat_name.isEmpty()) {
						settings.edit().putString("tempat", tempat_name)
								.commit();
						settings.edit().putString("tempat_gps", tempat_gps)
								.commit();
						settings.edit().putString("city_name", tempat_name)
								.commit();
					}

					if (SolatMain.mThis != null) {
						SolatMain.mThis.updateview();
					}

				}
			}

		}

	}

	/**
	 * Returns true if either the mobile or the Wi-Fi network reports CONNECTED, and false without
	 * a ConnectivityManager. getNetworkInfo can return null for a missing radio type; the
	 * exception from getState is swallowed, so that type counts as down.
	 */
	private boolean isNetworkAvailable(Context ctx) {
		boolean mAvailable = false;
		ConnectivityManager conMan = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// check network connection
		if (conMan != null) {
			android.net.NetworkInfo.State mobile = null;
			android.net.NetworkInfo.State wifi = null;
			try {
				mobile = conMan.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
			} catch (Exception e) {

			}
			try {
				wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState();
			} catch (Exception e) {

			}

			if (mobile != null
					&& mobile == android.net.NetworkInfo.State.CONNECTED) {
				mAvailable = true;
			}
			if (wifi != null && wifi == android.net.NetworkInfo.State.CONNECTED) {
				mAvailable = true;
			}

		}

		return mAvailable;
	}

	/**
	 * Downloads the current month for one zone on a background thread, then onPostExecute replaces
	 * that zone's rows and saves the zone to prefs. The fields carry the parameters and the parsed
	 * array from doInBackground to onPostExecute.
	 */
	private class JadualSolat extends AsyncTask<String, Void, Boolean> {
		private Context context;
		private SolatDB solatdb;
		private JSONArray arr;
		private String kod_kawasan, kawasan_name, negeri_name, tempat_name,
				tempat_gps;
		private int year, month;

		public JadualSolat(Context mContext) {
			this.context = mContext;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {

			kod_kawasan = params[0];
			kawasan_name = params[1];
			negeri_name = params[2];
			tempat_name = params[3];
			tempat_gps = params[4];

			HttpURLConnection con = null;

			boolean isSuccess = false;

			try {

				Calendar c = Calendar.getInstance();
				month = c.get(Calendar.MONTH) + 1;
				year = c.get(Calendar.YEAR);

				// The query sends the zone code, the four-digit year and the 1-based month.
				String url = "http://www.prayertimes.example/indonesia/esolatjson.php?zon="+ kod_kawasan +"&tahun="+year+"&bulan="+month;
				// need +1 because January is zero based

				JSONObject json = executeHttpGet(url);
				// The response must be an object with a "solat" array; if the key is missing,
				// JSONException is thrown and the task returns false.
				JSONArray arr = json.getJSONArray("solat");
				this.arr = arr;

				isSuccess = true;

			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url exception ", e);
				return false;
			} catch (IOException e) {
				Log.d(TAG, "IO exception ", e);
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Writes only when the fetch succeeded and an array was kept.
			if (context != null && arr != null && result) {

				solatdb = new SolatDB(context);
				SQLiteDatabase db = solatdb.getWritableDatabase();
				try {
					// The delete and all inserts share one transaction. If an insert throws,
					// endTransaction runs without setTransactionSuccessful, so the zone's old rows
					// are restored and prefs are not updated.
					db.beginTransaction();
					db.execSQL("delete from waktusolat where kawasan='"
							+ kod_kawasan + "' ");

					int len = arr.length();

					for (int i = 0; i < len; i++) {
						JSONObject row = arr.getJSONObject(i);

						// %02d pads the month, so month 3 becomes "03". The key matches the
						// dd-MM-yyyy lookup only when the server sends a two-digit day.
						String tarikh = row.optString("date") + "-"
								+ String.format("%02d", month) + "-" + year;

						String imsak = row.optString("imsak");
						String subuh = row.optString("subuh");
						String syuruk = row.optString("syuruk");
						String dhuha = row.optString("dhuha");
						String zohor = row.optString("zohor");
						String asar = row.optString("asar");
						String maghrib = row.optString("maghrib");
						String isyak = row.optString("isyak");

						// Properly formatted time

						String spImsak[] = imsak.split(":");
						if (spImsak[0].length() == 2) {
							imsak = spImsak[0].substring(1) + ":" + spImsak[1];
						}

						String spSubuh[] = subuh.split(":");
						if (spSubuh[0].length() == 2) {
							subuh = spSubuh[0].substring(1) + ":" + spSubuh[1];
						}

						String spSyuruk[] = syuruk.split(":");
						if (spSyuruk[0].length() == 2) {
							syuruk = spSyuruk[0].substring(1) + ":"
									+ spSyuruk[1];
						}

						String spDhuha[] = dhuha.split(":");
						if (spDhuha[0].length() == 2) {
							dhuha = spDhuha[0].substring(1) + ":" + spDhuha[1];
						}

						String spZohor[] = zohor.split(":");
						// For the afternoon and evening times, a one-digit hour such as "3:30" is
						// treated as 12-hour and passed to Convert12to24; "15:30" is kept as it
						// is.
						if (spZohor[0].length() == 1) {
							zohor = CariMasjidConstants.Convert12to24(zohor);
						}

						String spAsar[] = asar.split(":");
						if (spAsar[0].length() == 1) {
							asar = CariMasjidConstants.Convert12to24(asar);
						}

						String spMaghrib[] = maghrib.split(":");
						if (spMaghrib[0].length() == 1) {
							maghrib = CariMasjidConstants
									.Convert12to24(maghrib);
						}

						String spIsya[] = isyak.split(":");
						if (spIsya[0].length() == 1) {
							isyak = CariMasjidConstants.Convert12to24(isyak);
						}

						// The JSON key "isyak" is stored in the column "isya", the name
						// handleResult's query reads.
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
						values.put("isya", isyak);

						// insertOrThrow raises SQLException on failure; the exception is caught
						// below, which leads to the rollback.
						db.insertOrThrow("waktusolat", null, values);

					}

					db.setTransactionSuccessful();

					// Reloaded from the task's context when the outer field was never assigned.
					if (settings == null)
						settings = context.getSharedPreferences("MyPrefsFile",
								Context.MODE_PRIVATE);
					settings.edit().putString("kod_kawasan", kod_kawasan)
							.commit();
					settings.edit().putString("kawasan", kawasan_name).commit();
					settings.edit().putString("negeri", negeri_name).commit();
					settings.edit().putString("tempat", tempat_name).commit();
					settings.edit().putString("tempat_gps", tempat_gps)
							.commit();
					settings.edit().putString("city_name", tempat_name).commit();

				} catch (SQLException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (db != null)
						db.endTransaction();
					if (solatdb != null)
						solatdb.close();

				}

				// Runs even if the write failed, after the transaction and database are closed.
				if (SolatMain.mThis != null) {
					SolatMain.mThis.updateview();
				}

			}
		}

		/**
		 * Reads the whole body line by line, joins the lines without separators and parses them as
		 * one JSON object. The status code is not checked, so a body that is not JSON shows up as
		 * a JSONException. The connection manager is shut down in finally whether or not parsing
		 * succeeds.
		 */
		private JSONObject executeHttpGet(String uri) throws Exception {
			HttpGet req = new HttpGet(uri);

			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(req);
				BufferedReader r = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = r.readLine()) != null) {
					sb.append(line);
				}

				return new JSONObject(sb.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

	}

}
