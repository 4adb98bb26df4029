/*
 * Receives location broadcasts from the Little Fluffy location library, records the fix, and, when
 * automatic location is on and a network is available, starts a CityRequest to turn the fix into
 * an Address. The CityAsync listener passes that Address to doLoc. doLoc stores the country and
 * routes Singapore, Brunei, Indonesia and other countries to their LocationBroadcast singletons.
 * For Malaysia under the JAKIM provider, it matches state and city against the CariMasjidConstants
 * tables to pick a zone and place. It then reuses today's cached row in the SolatDB waktusolat
 * table or starts JadualSolat to download the month. The "MyPrefsFile" preferences carry the
 * chosen zone and place between these steps and to the view refreshed through SolatMain.mThis.
 */
package com.pelrivex.waktusolatlite;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.pelrivex.waktusolatlite.solat.PrefsProvider;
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

public class LocationBroadcastReceiver extends BroadcastReceiver  {

	private static final String TAG = "LocationBroadcastReceiver";
	/**
	 * Replaced with a fresh CityAsync before every lookup started from doTask.
	 */
	private CityResquestListener listener;
	/**
	 * Set to true when a city lookup starts, and back to false when the listener reports an error
	 * or a three-argument result.
	 */
	private boolean running;
	/**
	 * Shared by doLoc and by JadualSolat.onPostExecute, which reopens it only if it is still null.
	 */
	private SharedPreferences settings;

	private DecimalFormat dec = new DecimalFormat("####.0000000");
	private static LocationBroadcastReceiver instance = null;

	/**
	 * Lazily creates one shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static LocationBroadcastReceiver getInstance() {
		if (instance == null) {
			instance = new LocationBroadcastReceiver();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: received location update");

        // The extra key is the library's LocationInfo class name. A missing extra yields null,
        // which doTask handles.
        LocationInfo locationInfo = (LocationInfo)intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
        doTask(context, locationInfo);

	}

	public void getLocation(){

	}

	private void doTask(final Context context, LocationInfo locationInfo) {
        // A null argument is replaced with a LocationInfo built from the context, so the null
        // check below always passes after this line.
        if(locationInfo==null) locationInfo = new LocationInfo(context); //initialize this if it's null
        if(locationInfo!=null){
            Location locc = new Location(locationInfo.lastProvider);
            locc.setLatitude(locationInfo.lastLat);
            locc.setLongitude(locationInfo.lastLong);

            settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            // The formatted time of the last fix is stored on every broadcast, whether or not
            // automatic location is on.
            settings.edit().putString("city_name_update", LocationInfo.formatTimeAndDay(locationInfo.lastLocationUpdateTimestamp, true)).commit();
            final boolean is_auto_location = settings.getBoolean("preference_auto_location", false);
            // Reverse geocoding runs only when the user enabled automatic location; otherwise the
            // fix is recorded and nothing else changes.
            if (is_auto_location) {
                SolatMain.setLoc(locationInfo, context);
                if(context!=null && CariMasjidConstants.isNetworkAvailable(context)){
                    listener = null;
                    listener = new CityAsync();
                    getCityTask(listener, locc, context);
                }
            }
        }
	}
	
	/**
	 * Hands the location and listener to a CityRequest task; the result comes back through the
	 * listener's callbacks, not through a return value.
	 */
	public void getCityTask(CityResquestListener listener, Location loc, Context context) {
		running = true;
		CityRequest request = new CityRequest(context, loc, listener);
		request.execute("");
	}
	
	/**
	 * Only the three-argument onCityFetched acts on the result, because doLoc needs the Context;
	 * the two-argument variant does nothing and leaves running unchanged.
	 */
	public class CityAsync implements CityResquestListener{

		@Override
		public void onError(String errorMsg) {
			running = false;
		}
		@Override
		public void onCityFetched(Address returnedAddress, Location loc) {
			
		}
		@Override
		public void onCityFetched(Address returnedAddress, Location loc,
				Context ctx) {
			running = false;
			if(returnedAddress!=null){
				doLoc(returnedAddress, loc, ctx);
			}			
		}
	}

	/**
	 * Each check is a case-insensitive substring test, and the first match wins. For example,
	 * "Federal Territory of Kuala Lumpur" becomes "Kuala Lumpur" and "Penang" becomes "Pulau
	 * Pinang". Names that match nothing come back unchanged, and a null argument would throw, so
	 * callers check for null first.
	 */
	protected String validateLocation(String location) {
		if(location.toLowerCase().contains("federal territory of kuala lumpur")){
			location= "Kuala Lumpur";
		}else if(location.toLowerCase().contains("federal territory of putrajaya")){
			location= "Putrajaya";
		}else if(location.toLowerCase().contains("federal territory of labuan")){
			location= "Labuan";
		}else if(location.toLowerCase().contains("pulau pinang") || location.toLowerCase().contains("penang")){
			location= "Pulau Pinang";
		}else if(location.toLowerCase().contains("malacca")){
			location= "Melaka";
		}
		return location;
	}
	
	public void doLoc(Address returnedAddress, Location loc, Context ctx){	
		try{					
				settings  = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				final String cityName = returnedAddress.getLocality()!=null?returnedAddress.getLocality().trim():null;
				// The state name goes through validateLocation so that the exact comparisons
				// against "Kuala Lumpur", "Labuan" and "Pulau Pinang" below can match.
				final String stateName =  returnedAddress.getAdminArea()!=null?validateLocation(returnedAddress.getAdminArea().trim()):null;
				final String countryName =  returnedAddress.getCountryName()!=null?returnedAddress.getCountryName().trim():null;
				final String postal = returnedAddress.getPostalCode()!=null?returnedAddress.getPostalCode().trim():null;
				
				// Without a country name nothing is stored and no handler is called.
				if(countryName!=null){												
					// When the selected provider is JAKIM, Singapore, Brunei and Indonesia go to
					// their own handlers and Malaysia uses the table lookup below. Every other
					// case goes to LocationBroadcastWorld.
					final String key_provider_selected = PrefsProvider.getProviderValue(settings);
					if(countryName.toLowerCase().equals("singapore")){				
						settings.edit().putString("country", "singapore").commit();
						if(key_provider_selected.equals(ctx.getResources().getString(R.string.key_JAKIM))){		
							LocationBroadcastSingapore.getInstance().getLocation(returnedAddress, loc, ctx);
						}else{		
							LocationBroadcastWorld.getInstance().getLocation(returnedAddress, loc, ctx);
						}
	
					}else if(countryName.toLowerCase().equals("brunei")){
						settings.edit().putString("country", "brunei").commit();
						if(key_provider_selected.equals(ctx.getResources().getString(R.string.key_JAKIM))){
							LocationBroadcastBrunei.getInstance().getLocation(returnedAddress, loc, ctx);
						}else{
							LocationBroadcastWorld.getInstance().getLocation(returnedAddress, loc, ctx);
						}
	
					}else if(countryName.toLowerCase().equals("indonesia")){
						settings.edit().putString("country", "indonesia").commit();
						if(key_provider_selected.equals(ctx.getResources().getString(R.string.key_JAKIM))){
							LocationBroadcastIndonesia.getInstance().getLocation(returnedAddress, loc, ctx);
						}else{
							LocationBroadcastWorld.getInstance().getLocation(returnedAddress, loc, ctx);
						}
					
					}else if(countryName.toLowerCase().equals("malaysia")){					
						settings.edit().putString("country", "malaysia").commit();
						if(!key_provider_selected.equals(ctx.getResources().getString(R.string.key_JAKIM))){			
							LocationBroadcastWorld.getInstance().getLocation(returnedAddress, loc, ctx);
						}else 
							try{
								String cityName_used = cityName;
								if(cityName!=null && (cityName.equals("Malacca") || cityName.equals("Melaka"))){
									cityName_used = "Bandar Melaka";
								}
								// Removes a postcode embedded in the locality. With postal
								// "40000", "Shah Alam 40000" becomes "Shah Alam " before it is
								// stored.
								if(cityName_used!=null && postal!=null && cityName_used.contains(postal)){
									cityName_used = cityName_used.replaceAll(postal, "");
								}
								settings.edit().putString("city_name", cityName_used).commit();
								
								String kod_kawasan="";
								String negeri_name = ""; String kawasan_name = ""; String tempat_name = ""; String tempat_gps = "";
								// Index 11 is the default, so negeri_idx is stored as 11 when the
								// state matches no entry; negeri_name then stays empty and the
								// zone search below is skipped.
								int idx_negeri = 11;												
								
								if(stateName!=null && stateName.trim().length()>0){
									if (stateName.equals("Kuala Lumpur") || stateName.equals("Putrajaya") || stateName.equals("Selangor")) {
										idx_negeri = 11;
										negeri_name = CariMasjidConstants.negeri[idx_negeri];
									} else if (stateName.equals("Labuan")) {
										idx_negeri = 13;
										negeri_name = CariMasjidConstants.negeri[idx_negeri];
									} else if (stateName.equals("Pulau Pinang") || stateName.equals("Penang")) {
										idx_negeri = 8;
										negeri_name = CariMasjidConstants.negeri[idx_negeri];
									} else {
										for (int i = 0; i < CariMasjidConstants.negeri.length; i++) {
											if (CariMasjidConstants.negeri[i].equals(stateName)) {
												idx_negeri = i;
												negeri_name = CariMasjidConstants.negeri[idx_negeri];
												break;
											}
										}
									}
									settings.edit().putInt("negeri_idx",idx_negeri).commit();
								}
								
								
								if(!negeri_name.isEmpty()  && cityName_used!=null && cityName_used.trim().length()>0){
									// nama_kawasan and gps_kawasan are parallel by state and zone.
									// Each zone string lists comma-separated places, and the GPS
									// string at the same position lists their coordinates in the
									// same order.
									final String[] zon = CariMasjidConstants.nama_kawasan[idx_negeri];
									final String[] zon_gps1 = CariMasjidConstants.gps_kawasan[idx_negeri];												
									outerloop:
									for (int j = 0; j < zon.length; j++) {
										String[] kawasan = zon[j].split(",");
										String[] kawasan_gps1 = zon_gps1[j].split(", ");
										// A state with exactly one zone holding one place is
										// chosen without comparing names.
										if(kawasan.length==1 && zon.length==1){// only one kawasan in this negeri
											kawasan_name = zon[j];
											tempat_name = kawasan[0].trim();
											tempat_gps = kawasan_gps1[0].trim();
											kod_kawasan = CariMasjidConstants.kod_kawasan[idx_negeri][j];
											settings.edit().putInt("tempat_idx",0).commit();
											settings.edit().putInt("tempat_gps_idx", 0).commit();
											settings.edit().putInt("kawasan_idx", j).commit();										
											break;
										}else{
											for (int k = 0; k < kawasan.length; k++) {
												final String cityLower = cityName_used.toLowerCase();
												// The city name only has to appear inside a place
												// name, ignoring case; the first place found,
												// scanning zones then places in table order, wins.
												if(kawasan[k].trim().toLowerCase().contains(cityLower)) {
													kawasan_name = zon[j];
													tempat_name = kawasan[k].trim();
													tempat_gps = kawasan_gps1[k].trim();
													kod_kawasan = CariMasjidConstants.kod_kawasan[idx_negeri][j];
													settings.edit().putInt("tempat_idx",k).commit();
													settings.edit().putInt("tempat_gps_idx",k).commit();
													settings.edit().putInt("kawasan_idx",j).commit();
													break outerloop;
												}
											}
										}
										
									}
									
									// no name match: fall back to the nearest listed place
									if(kod_kawasan.isEmpty() && kawasan_name.isEmpty() && tempat_name.isEmpty()){								
										// Scans every place of the state and keeps the one nearest
										// the device fix. Each coordinate entry must have the form
										// latitude:longitude, and entries that do not split into
										// two parts are skipped.
										final String[] zon_gps = CariMasjidConstants.gps_kawasan[idx_negeri];
										final String[] zon_name = CariMasjidConstants.nama_kawasan[idx_negeri];
										float minDistance = 0;
										for (int j = 0; j < zon_gps.length; j++) {
											String[] kawasan_gps = zon_gps[j].split(",");
											String[] kawasan_zon = zon_name[j].split(",");
											for (int k = 0; k < kawasan_gps.length; k++) {
												String [] gps = kawasan_gps[k].trim().split(":");
												if(gps.length!=2) continue;
												Location loc_dest = new Location(kawasan_zon[k].trim());
												loc_dest.setLatitude(Double.parseDouble(gps[0]));
												loc_dest.setLongitude(Double.parseDouble(gps[1]));
												// distanceTo returns metres along the earth's
												// surface.
												float distance = loc.distanceTo(loc_dest);
												// A minDistance of 0 marks that no candidate has
												// been taken yet, so the first valid place is always
												// stored. Later places replace it only when strictly
												// closer.
												if(minDistance==0){
													minDistance = distance;
													kawasan_name = zon_name[j];
													tempat_name = kawasan_zon[k].trim();
													tempat_gps = kawasan_gps[k].trim();
													kod_kawasan = CariMasjidConstants.kod_kawasan[idx_negeri][j];
													settings.edit().putInt("tempat_idx",k).commit();
													settings.edit().putInt("tempat_gps_idx",k).commit();
													settings.edit().putInt("kawasan_idx",j).commit();
												}else if(distance < minDistance){
													// if we found something closer, we mark this as the new winner
													minDistance=distance;
													kawasan_name = zon_name[j];
													tempat_name = kawasan_zon[k].trim();
													tempat_gps = kawasan_gps[k].trim();
													kod_kawasan = CariMasjidConstants.kod_kawasan[idx_negeri][j];
													settings.edit().putInt("tempat_idx",k).commit();
													settings.edit().putInt("tempat_gps_idx",k).commit();
													settings.edit().putInt("kawasan_idx",j).commit();
												}											
											}
										}
									}								
									
									//prevent triggering when kod_kawasan/zon is still the same
									String kod_kawasan_x = settings.getString("kod_kawasan", "");
									String tempat_x = settings.getString("tempat", "");
									// An empty zone code means neither matching pass found a
									// place, and none of the zone preferences are touched.
									if(!kod_kawasan.isEmpty()){									
										if(!kod_kawasan_x.equals(kod_kawasan)){
											//different kawasan(zon)									
											
											SolatDB solatdb = null;
											boolean gotData = false;
											try{
												solatdb = new SolatDB(ctx);
												SQLiteDatabase db = solatdb.getReadableDatabase();											
												
												// A zone counts as cached when today's row exists
												// for its code.
												String query = "select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,direction from waktusolat where tarikh=? and kawasan=?";	
												//do JSONRequest if no data is found	
												Cursor cc = db.rawQuery(query, new String[] {(String) DateFormat.format("dd-MM-yyyy", new Date()), kod_kawasan});
												// gotData stays false when the query throws, because
												// the exception is caught above, so a failed lookup
												// leads to a download rather than a cached switch.
												gotData = cc.getCount()>0?true:false;
												cc.close();

											} catch (Exception e) {
												e.printStackTrace();
											}finally{
												if (solatdb != null) {												
													solatdb.close();
												}
											}
											
											//don't update anything as there is no tempat to refer
											 if(tempat_name.isEmpty()){
												// With no place name, doTask runs again with a fresh
												// LocationInfo, which may start another city lookup.
												doTask(ctx, null);
											 }else if(gotData){
												settings.edit().putString("kod_kawasan", kod_kawasan).commit();
												settings.edit().putString("kawasan", kawasan_name).commit();
												settings.edit().putString("negeri", negeri_name).commit();
												settings.edit().putString("tempat", tempat_name).commit();
												settings.edit().putString("tempat_gps", tempat_gps).commit();
												if(SolatMain.mThis!=null) SolatMain.mThis.updateview();
											}else{
												// Without a network nothing is stored, so the stored
												// zone still differs and the next broadcast tries
												// again.
												if(CariMasjidConstants.isNetworkAvailable(ctx)){
													new JadualSolat(ctx).execute(kod_kawasan, kawasan_name, negeri_name, tempat_name, tempat_gps);
												}
											}									
										}else{
											// Same zone: the place name is updated only when a
											// place was stored before, and the view refreshes only
											// in that case.
											if(!tempat_x.isEmpty()){
												if(!tempat_x.equals(tempat_name) && !tempat_name.isEmpty()){
													settings.edit().putString("tempat", tempat_name).commit();
													settings.edit().putString("tempat_gps", tempat_gps).commit();
												}
												if(SolatMain.mThis!=null) SolatMain.mThis.updateview();
											}
										}
									}
								}	
							}catch (Exception e) {							
								e.printStackTrace();
							}
					}else{
						// Any other country is stored in lower case and always handled by
						// LocationBroadcastWorld, whatever the provider.
						settings.edit().putString("country", countryName.toLowerCase()).commit();
						LocationBroadcastWorld.getInstance().getLocation(returnedAddress, loc, ctx);
					}
				}
				
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	 /**
	  * doInBackground downloads the current month for one zone off the main thread. onPostExecute
	  * then, on the main thread, replaces that zone's rows and stores the zone preferences. The
	  * two steps share state through fields: the params copied into the string fields, month, year
	  * and the parsed arr.
	  */
	 private class JadualSolat extends AsyncTask<String, Void, Boolean> {
		 private Context context;
		 private JSONArray arr;
		 private SolatDB solatdb; private int month; private int year;
		 final String PREFS_NAME = "MyPrefsFile";
		 private String kod_kawasan; private String kawasan_name; private String tempat_name;
		 private String tempat_gps; private String negeri_name;
		 
		 public JadualSolat(Context context){
    		 this.context = context;
    	 }
			@Override
    	   	 protected void onPreExecute() {}

			/**
			 * execute(kod_kawasan, kawasan_name, negeri_name, tempat_name, tempat_gps);
		     */	
			@Override
			protected Boolean doInBackground(String... params) {	
				HttpURLConnection con = null;
				// Params must arrive in this order, as passed at the execute call in doLoc; fewer
				// than five throws ArrayIndexOutOfBoundsException.
				kod_kawasan = params[0]; kawasan_name = params[1]; negeri_name = params[2]; tempat_name = params[3]; tempat_gps = params[4];
				boolean isError =false;
				try {
					Calendar c = Calendar.getInstance();
					// Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 value used in
					// the request and in each row's date.
					month = c.get(Calendar.MONTH)+1;
					year = c.get(Calendar.YEAR);
					String url ="http://www.solatdata.example/esolatjson.php?zon="+kod_kawasan+"&tahun="+year+"&bulan="+month;
					JSONObject json = executeHttpGet(url);
					// A missing "solat" array throws JSONException, leaving arr null and the
					// result false.
					arr  = json.getJSONArray("solat");

				} catch (MalformedURLException exception) {
					Log.d(TAG, "Malformed url exception ", exception);
					isError = true;
			    } catch (IOException exception) {
			    	Log.d(TAG, "IO exception ", exception);
			    	isError = true;
			    } catch (JSONException e) {
					 e.printStackTrace();
					 isError = true;
			    }catch(Exception e){
					 e.printStackTrace();
					 isError = true;
				}finally{ 
			        if (con != null){ con.disconnect();  }
				}
				// True only when the request and parsing both finished without an exception.
				return !isError;
			}
			@Override
		    protected void onPostExecute(Boolean result) {
					
				
				if(context!=null){
					// Both conditions are needed, since arr can be null after a failure and result
					// false; in that case nothing is written and the view is not refreshed.
					if(arr!=null && result){
						solatdb = new SolatDB(context);
		        	    SQLiteDatabase db = solatdb.getWritableDatabase();
		        	    try{	
			        	    // The delete and every insert share one transaction, so endTransaction
			        	    // in the finally block rolls all of them back unless
			        	    // setTransactionSuccessful was reached.
			        	    db.beginTransaction();
			        	    //clear old entry
			        	    db.execSQL("delete from waktusolat where kawasan='"+kod_kawasan+"' ");
			        	    for(int i=0;i<arr.length();i++){				
									JSONObject row = arr.getJSONObject(i);		
									// A row with date "07" in month 3 gives "07-03-" plus the
									// year. This matches the dd-MM-yyyy key that doLoc queries
									// only when the server sends a two-digit day.
									String tarikh = row.optString("date")+"-"+String.format("%02d",month)+"-"+year;
									String imsak = row.optString("imsak");
									String subuh = row.optString("subuh");
									String syuruk = row.optString("syuruk");
									String zohor = row.optString("zohor");
									String asar = row.optString("asar");
									String maghrib = row.optString("maghrib");
									// The isya value is read from the "iswak" key of the response.
									String isya = row.optString("iswak");
									// Degree, minute and second entities become colons, so
									// "292&#176; 30&#8242; 15&#8243;" becomes "292:30:15".
									String direction = row.optString("direction").replaceAll("&#176; ", ":")
															 .replaceAll("&#8242; ", ":")
															 .replaceAll("&#8243;", "");
									
									// A two-digit hour loses its first character and anything
									// after the minutes is dropped, so "05:45:00" is stored as
									// "5:45".
									String [] spImsak = imsak.split(":");
									if(spImsak[0].length()==2)
										imsak = spImsak[0].substring(1)+":"+spImsak[1];
									String [] spSubuh = subuh.split(":");
									if(spSubuh[0].length()==2)
										subuh = spSubuh[0].substring(1)+":"+spSubuh[1];
									String [] spSyuruk = syuruk.split(":");
									if(spSyuruk[0].length()==2)
										syuruk = spSyuruk[0].substring(1)+":"+spSyuruk[1];
									// An hour with one digit, as in "1:15", is passed to
									// Convert12to24; two-digit hours are stored as received.
									if(zohor.split(":")[0].length()==1)
										zohor = CariMasjidConstants.Convert12to24(zohor);
									if(asar.split(":")[0].length()==1)
										asar = CariMasjidConstants.Convert12to24(asar);
									if(maghrib.split(":")[0].length()==1)
										maghrib = CariMasjidConstants.Convert12to24(maghrib);		
									if(isya.split(":")[0].length()==1)
										isya = CariMasjidConstants.Convert12to24(isya);
									
									ContentValues values = new ContentValues();
									values.put("kawasan", kod_kawasan);
									values.put("tarikh", tarikh);
									values.put("imsak", imsak);
									values.put("subuh", subuh);
									values.put("syuruk", syuruk);
									values.put("zohor", zohor);
									values.put("asar", asar);
									values.put("maghrib", maghrib);
									values.put("isya", isya);
									values.put("direction", direction);
									
									// insertOrThrow raises SQLException on failure, which is
									// caught below after the transaction has been left unmarked,
									// so the whole month is rolled back.
									db.insertOrThrow("waktusolat", null, values);
								
							}
			        	    db.setTransactionSuccessful();
			        	    //update preferences
			        	    if(settings == null)
				        	    settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);   
		        	    	// These preferences are written before endTransaction commits, and
		        	    	// they stay written even if a caught exception rolled the rows back.
		        	    	settings.edit().putString("kod_kawasan", kod_kawasan).commit();
		        	    	settings.edit().putString("kawasan", kawasan_name).commit();
		        	    	settings.edit().putString("negeri", negeri_name).commit();
		        	    	settings.edit().putString("tempat", tempat_name).commit();
		        	    	settings.edit().putString("tempat_gps", tempat_gps).commit();
			        		
		        	    }catch (SQLException e) {						
							e.printStackTrace();
	        	    	} catch (JSONException e) {
							   e.printStackTrace();
	        	    	}finally {
		        	    	if(db!=null) db.endTransaction();
		        	    	if (solatdb != null) solatdb.close();
	        	    	}
					// Runs after every write attempt, including one rolled back by a caught
					// exception.
					if(SolatMain.mThis!=null)SolatMain.mThis.updateview();
				}
			}
		}
		 
		 /**
		  * Reads the whole body with line breaks dropped and parses it as one JSON object. The
		  * client's connection manager is shut down in finally so each call leaves no open
		  * connections, and any exception reaches doInBackground's handlers.
		  */
		 private JSONObject executeHttpGet(String uri) throws Exception { 
	        	HttpGet req = new HttpGet(uri);	    		
	    		HttpClient client = new DefaultHttpClient();
	    		try {
	    			HttpResponse response = client.execute(req);
	    			BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    			StringBuilder sb = new StringBuilder();
	    			String line;
	    			while ((line = r.readLine())!=null) { sb.append(line); }
	    			return new JSONObject(sb.toString()); 
	    		} finally {
	    			client.getConnectionManager().shutdown();
	    		}
	    	}
	}

}
