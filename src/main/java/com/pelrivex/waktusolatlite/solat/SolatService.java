/*
 * Keeps a local SQLite table of daily prayer times filled for the user's chosen area, and arranges
 * for the service to start again after it is stopped. Every start or bind runs runSolatWaktu,
 * which checks for a row for today and for the first day of next month. When either row is absent
 * and a network is up, it launches one of the per-country AsyncTasks, which downloads a month of
 * times and rewrites the waktusolat table in one transaction. Every few hours a sync task compares
 * a server version number with a stored one to decide whether to refetch. The download tasks share
 * the service's isUpdating flag, set in onPreExecute and cleared in onPostExecute, so a next-month
 * fetch is not started while another is pending.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both a started and a bound service; both entry points lead to runSolatWaktu.
 */
public class SolatService extends Service
{
	public final static String EXTRA_MODE = "com.pelrivex.waktusolatlite.extra.MODE";
	
	/**
	 * Static, so it lives only as long as the process: runSolatWaktu sets it true and
	 * onTaskRemoved sets it false. A new process starts with it false, so an alarm restart
	 * delivered there runs a normal refresh rather than the keep-alive loop.
	 */
	private static boolean IS_RUNNING = false;
		
	/**
	 * Handed to binding clients; through LocalBinder.getService they reach this same service
	 * instance.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Reloaded from the MyPrefsFile preferences at the start of every runSolatWaktu and again
	 * inside SyncWaktuSolat. LocationInfoTask reads it when it posts its result.
	 */
	private SharedPreferences settings;
	/**
	 * Opened per run and closed in runSolatWaktu's finally block; the download tasks each open
	 * their own SolatDB instead of using this one.
	 */
	private SolatDB solatdb;
	
	/**
	 * True from a download task's onPreExecute until its onPostExecute. Only the next-month branch
	 * of runSolatWaktu reads it, and runSolatWaktu's exception paths reset it to false.
	 */
	private boolean isUpdating = false;
	
	private static final String TAG = "waktusolat";

	/**
	 * Binding triggers a refresh before the binder is returned; a failure in the refresh is
	 * printed and does not stop the bind.
	 */
	@Override
	public IBinder onBind(Intent arg0)
	{
		try
		{
			runSolatWaktu();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mBinder;
	}

	/**
	 * The startSolat broadcast goes out on every destroy, including the direct call made from
	 * onTaskRemoved. Any exception here is printed rather than thrown.
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			super.onDestroy();
	
			//restart service
			Intent intent = new Intent(
					"com.pelrivex.waktusolatlite.startSolat");
			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
    /**
     * The keep-alive branch is taken only for an intent carrying ALARM_RESTART_SERVICE_DIED while
     * IS_RUNNING is true. Every other start, including one whose intent lacks the extra, runs a
     * refresh through notifyTasker.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

		try
		{
			if (intent != null && intent.getBooleanExtra("ALARM_RESTART_SERVICE_DIED", false) && IS_RUNNING){
				
				ensureServiceStaysRunning();
			}
			else
				notifyTasker.run();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        // START_STICKY asks the system to recreate the service after it is killed; the intent can
        // then arrive as null, which is why the check above tests for null before reading the
        // extra.
        return START_STICKY;
    }

	/**
	 * Class used for the client Binder.
	 */
	public class LocalBinder extends Binder
	{
		/**
		 * Package-private, so only callers in this package can obtain the service instance through
		 * the binder.
		 */
		SolatService getService()
		{
			// Return this instance so clients can call public methods
			return SolatService.this;
		}
	}
	
    /**
     * onTaskRemoved
     * 
     * <p>
     * calls this method if the task was removed from the running list.
     * schedules a restart of the service and then destroys it.
     * 
     * @param rootIntent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    	
    	// Cleared first so that, if the restart lands while this process is still alive,
    	// onStartCommand runs a refresh instead of the keep-alive loop.
    	IS_RUNNING = false;
    	
		Intent restartService = new Intent(getApplicationContext(),
				getClass());
		restartService.setPackage(getPackageName());
		// Request code 1130 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
		// The restart intent carries no extra, so the restarted service takes the refresh branch
		// of onStartCommand.
		PendingIntent restartServicePI = PendingIntent.getService(
				getApplicationContext(), 1130, restartService,
				PendingIntent.FLAG_ONE_SHOT);

		// Restart the service once it has been killed
		AlarmManager alarmService = (AlarmManager) getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake the device, so the restart fires
		// 1000 ms (one second) later, or at the next wake-up after that.
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000, restartServicePI);

    	// Calling onDestroy directly runs its broadcast; it does not by itself stop the service.
    	this.onDestroy();
        
    }

    /**
     * ensureServiceStaysRunning
     * 
     * <p>
     * keeps the service running by repeatedly scheduling a restart alarm
     */
    private void ensureServiceStaysRunning() {
		// On versions below KITKAT nothing is scheduled and the method returns without effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent restartService = new Intent(this, SolatService.class);
			restartService.putExtra("ALARM_RESTART_SERVICE_DIED", true);
			final AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			// The Handler binds to the calling thread's looper, which is the main thread when
			// reached from onStartCommand. Each message re-arms the alarm 1200000 ms (20 minutes)
			// ahead and queues the next message 120000 ms (2 minutes) later. The PendingIntent is
			// equal every time, so AlarmManager replaces the pending alarm rather than adding
			// another. While the loop runs, the alarm keeps moving forward and fires only after
			// the loop has stopped for 20 minutes, for example when the process dies.
			Handler restartServiceHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					PendingIntent intent = PendingIntent.getService(getApplicationContext(),
							0, restartService, 0);
					alarmMgr.set(AlarmManager.ELAPSED_REALTIME,
							SystemClock.elapsedRealtime() + 1200000, intent);
					sendEmptyMessageDelayed(0, 120000);
				}
			};

			// Start the restart service routine loop
			restartServiceHandler.sendEmptyMessageDelayed(0, 0);
		}
    }    
	
	/**
	 * Not scheduled on any Timer; onStartCommand calls run directly, so the refresh runs
	 * synchronously on the thread that delivered the start.
	 */
	private TimerTask notifyTasker = new TimerTask()
	{
		
		public void run()
		{
			runSolatWaktu();
		}
	};

	/**
	 * Runs on the calling thread and only starts background work. It returns as soon as a download
	 * has been launched or found to be needed, so each call tries at most one of three steps, in
	 * this order: the current month, then next month, then the version sync.
	 */
	private void runSolatWaktu()
	{
		IS_RUNNING = true;
		
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		
		try
		{
			//auto locate for world prayer times
			if (CariMasjidConstants.getElapsedHourSvc(settings) >= 2) {
	
				CariMasjidConstants.setElapsedHourSvc(settings);
				boolean asl = settings.getBoolean("preference_auto_location", false);
				if (asl)
					LocationLibrary.forceLocationUpdate(getApplicationContext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// An empty area code means no area has been chosen, and the whole refresh is skipped.
		String kaw = settings.getString("kod_kawasan", "");
		
		// The provider chooses the data source: the JAKIM key selects the per-country downloads
		// and the sync, and any other value selects the world prayer-times path through
		// LocationInfoTask.
		String key_provider_selected = PrefsProvider.getProviderValue(settings);
		
		//if empty sila set lokasi dulu okay
		if (!kaw.isEmpty())
		{
			try
			{
				try
				{
					// Built the same way the download tasks build tarikh, day-month-year with a
					// two-digit month. The lookup matches only when the server's date value is a
					// two-digit day; for example, the 7th of March gives 07-03- followed by the
					// year.
					String curday = (String)DateFormat.format("dd-MM-yyyy", new Date());    
			        
					solatdb = new SolatDB(getApplicationContext()); 
					SQLiteDatabase db = solatdb.getReadableDatabase();
			        
					    
					//current month    
			        Cursor cursorwaktu = db
							.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,direction from waktusolat where tarikh=? and kawasan=?",
									new String[] {curday, kaw});    
			        // Only the row count is used, so the cursor is closed straight away.
			        int count = cursorwaktu.getCount();
			        cursorwaktu.close();
			        // With no row for today, the current month (offset 0) is fetched if a network
			        // is up, and this run ends either way.
			        if (count == 0)
					{    
			        	if(isNetworkAvailable()) {
			        		// The second element is the month offset that doInBackground parses: 0
			        		// for the current month, 1 for the next.
			        		String[] arr = {kaw,"0"};
			        		String country = settings.getString("country","malaysia");
			        		// The country picks the task. The first chain handles singapore and
			        		// brunei and the second handles indonesia and malaysia; any other
			        		// country starts nothing.
			        		if (key_provider_selected.equals(getResources().getString(R.string.key_JAKIM))) {
			        			
			        			if(country.equals("singapore"))
				        			new JadualSolatSingapore(getApplicationContext()).execute(arr);
				        		else if(country.equals("brunei"))
				        			new JadualSolatBrunei(getApplicationContext()).execute(arr);
				        		
				        		if(country.equals("indonesia"))
				        			new JadualSolatIndonesia(getApplicationContext()).execute(arr);
				        		else if(country.equals("malaysia"))
				        			new JadualSolat(getApplicationContext()).execute(arr);
			        		}
			        		else
			        		{
			        			//world prayer times
			        			new LocationInfoTask(getApplicationContext()).execute();
			        		}
			        	}
						return;
					}	
			        				
			        //first day of next month
			        Calendar c = Calendar.getInstance();
			        
			        // Day 1 of next month is the probe date: if that row exists, the whole of next
			        // month is treated as present. Setting day 1 before adding a month keeps the
			        // probe on the first day, and from December the add rolls to January of the
			        // following year.
			        c.setTimeInMillis(System.currentTimeMillis());
			        c.set(Calendar.DATE, 1);
			        c.add(Calendar.MONTH,+1);        
		
					int curmonth = Integer.parseInt((String)DateFormat.format("M", c.getTime()));
					
			        if (curmonth > 12)
			        	return;
			        	        	        
			        try
					{
			        	//next month
			        	String nextmonth = (String)DateFormat.format("dd-MM-yyyy", c.getTime());
				        
				        Cursor cursornext = db
								.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,direction from waktusolat where tarikh=? and kawasan=?",
										new String[] {nextmonth, kaw});
				        int countnext = cursornext.getCount();
				        cursornext.close();
				        // Missing next-month data is fetched only for the JAKIM provider, with a
				        // network, and when no download is pending. The run ends here even if no
				        // fetch is started.
				        if (countnext == 0) {
			        		
				        	if(isNetworkAvailable() && !isUpdating && key_provider_selected.equals(getResources().getString(R.string.key_JAKIM))) {
				        		
				        		// Offset 1 makes the task request next month and delete only that
				        		// month's rows before inserting.
				        		String[] arr = {kaw,"1"};
				        		String country = settings.getString("country","malaysia");
				        		
				        		if(country.equals("singapore"))
				        			new JadualSolatSingapore(getApplicationContext()).execute(arr);
				        		else if(country.equals("brunei"))
				        			new JadualSolatBrunei(getApplicationContext()).execute(arr);
				        		
				        		if(country.equals("indonesia"))
				        			new JadualSolatIndonesia(getApplicationContext()).execute(arr);
				        		else if(country.equals("malaysia"))
				        			new JadualSolat(getApplicationContext()).execute(arr);
				        	}
				        	return;
				        }
					}
					catch(Exception e) {
						e.printStackTrace();
						isUpdating = false;
						return;
					}	        	
				}
				catch (Exception e)
				{
					e.printStackTrace();
					isUpdating = false;
					return;
				}
				
				try{
					//then every 3 hour syncronize to check current update
					if ((CariMasjidConstants.getElapsedHour(settings) > 3) && isNetworkAvailable())
					{
						if(key_provider_selected.equals(getResources().getString(R.string.key_JAKIM)))
			        		new SyncWaktuSolat(getApplicationContext()).execute();
						CariMasjidConstants.setElapsedHour(settings);
					}
				}
				catch(Exception e)
				{
				}
			}
			finally{
				// Runs on every exit from the block above, including the early returns after a
				// download is started.
				solatdb.close();	
			}	
		}
		
	}
		
	 /**
	  * Returns true when network type 0 or type 1 (ConnectivityManager's mobile and Wi-Fi types)
	  * is CONNECTED. Each lookup is wrapped on its own because getNetworkInfo returns null for a
	  * type the device lacks; one shared try would let that exception hide the other type's state.
	  */
	 private boolean isNetworkAvailable() {
         
         boolean isMobile = false;
         boolean isWifi = false;
     	 ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        
         if(conMan != null ){
             NetworkInfo.State mobile = null;
             NetworkInfo.State wifi = null;
 			try
 			{
 				mobile = conMan.getNetworkInfo(0).getState();
 			} catch (Exception e)
 			{
 			}
 			try
 			{
 				wifi = conMan.getNetworkInfo(1).getState();
 			} catch (Exception e)
 			{
 			}
        
             if(mobile != null) {
                 if (mobile == NetworkInfo.State.CONNECTED) {
                     isMobile = true;
                 }
             }
            
             if(wifi != null) {
                 if (wifi == NetworkInfo.State.CONNECTED) {
                     isWifi = true;
                 }
             }
         }
         // Any other network type, such as Ethernet, is not examined, so it counts as unavailable.
         return isMobile || isWifi;
     }
	
	/**
	 * Downloads one month of times for a Singapore area and replaces the matching rows. It is
	 * created with the application context and run once with {area code, month offset}. The
	 * network work happens in doInBackground and the database rewrite in onPostExecute on the main
	 * thread.
	 */
	private class JadualSolatSingapore extends AsyncTask<String, Void, Boolean>

	{
		/**
		 * month and year are set in doInBackground and read in onPostExecute to build tarikh and
		 * the delete filter.
		 */
		private int month;
		private int year;
		/**
		 * Stays null when the download or parse fails, which makes onPostExecute skip the database
		 * work.
		 */
		JSONArray arr;
		private Context context;
		private SolatDB solatdb;
		private int monthOffset;
		private String kod_kawasan;
		
		public JadualSolatSingapore(Context context)
		{
			this.context = context;
			monthOffset = 0;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Set before the background step starts, so runSolatWaktu will not start a next-month
			// fetch in the meantime.
			isUpdating = true;
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			kod_kawasan = params[0];
			monthOffset = Integer.parseInt(params[1]);
			HttpURLConnection con = null;

			try
			{	
				// The month comes from day 1 of this month, or of next month when the offset is
				// positive, so the requested and stored year match the month fetched; with offset
				// 1 in December the request asks for month 1 of the next year.
				Calendar cc = Calendar.getInstance();
				cc.setTimeInMillis(System.currentTimeMillis());
				cc.set(Calendar.DATE, 1);
				if(monthOffset>0)
					cc.add(Calendar.MONTH,+1);
				
				// The M pattern gives the month without padding, e.g. 3 for March, which is what
				// bulan receives.
				int curmonth = Integer.parseInt((String)DateFormat.format("M", cc.getTime()));
				int curyear = Integer.parseInt((String) DateFormat.format("yyyy", cc.getTime()));
				month = curmonth;
				year = curyear;

				String country = "singapore";
				// zon carries the area code, tahun the year and bulan the month number.
				String url = "http://www.solat-data.example/" + country + "/esolatjson.php?zon=" + kod_kawasan + "&tahun=" + year +"&bulan="+ month;
				
				JSONObject json = executeHttpGet(url);
				// getJSONArray throws when the solat key is missing or is not an array; control
				// then goes to the JSONException handler and arr stays null.
				arr = json.getJSONArray("solat");
				
				
			}
			catch (MalformedURLException e)
			{
				Log.d("waktusolat","Malformed url exception ", e);
				
				return false;
				
			}
			catch (IOException e)
			{
				Log.d("waktusolat","IO exception ", e);
				return false;
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			} 
			catch (Exception e)
			{
			e.printStackTrace();
			return false;
			} finally
			{
				if (con != null)
				{
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isok)
		{
			//data update
			if (context != null && arr != null)    
			{					
		        solatdb = new SolatDB(context);		        
		        SQLiteDatabase db;
		        db = solatdb.getWritableDatabase();    
		        
		        try
				{
		        	String paddedMonth;
		        	// Zero-pads the month to match the MM part of tarikh: 3 becomes 03, and 11
		        	// stays 11.
		        	if (Integer.toString(month).length() == 1)    
						paddedMonth = "0" + month;    
					else    
						paddedMonth = Integer.toString(month);  
		        	
		        	// The delete and all inserts share one transaction. If any insert throws,
		        	// setTransactionSuccessful is skipped and endTransaction rolls back, leaving
		        	// the earlier rows in place.
		        	db.beginTransaction();
		        	
		        	// Offset 0 clears every row of the area, so next month's rows go too and a
		        	// later refresh fetches them again. Offset 1 clears only rows whose tarikh has
		        	// this month at characters 4 and 5 (07-03-... gives 03), in any year.
		        	if (monthOffset == 0) 		        		
		        		db.execSQL("delete from waktusolat where kawasan=? ", new Object[] {kod_kawasan});
		        	else  
		        		db.execSQL("delete from waktusolat where kawasan=?"
								+ " and substr(tarikh,4,2) = ? ", new Object[] {kod_kawasan, paddedMonth});
		        	
					for (int i = 0; i < arr.length(); i++)
					{			
						JSONObject objwaktu = arr.getJSONObject(i);
						// The server's date value is used as the day exactly as given; for
						// example, date 07 with month 3 becomes 07-03- followed by the year.
						String tarikh = objwaktu.optString("date") + "-" + String.format("%02d", month) + "-" + year;
						String imsak = (objwaktu.optString("imsak"));
						
						String subuh = (objwaktu.optString("subuh"));
						String zuhur = (objwaktu.optString("zohor"));
						String syuruk = (objwaktu.optString("syuruk"));
						String asar = (objwaktu.optString("asar"));
						String maghrib = (objwaktu.optString("maghrib"));
						String isya = (objwaktu.optString("isyak"));
						
						// This source supplies no direction, so an empty string is stored.
						String direction = "";
					
						
						//drop leading digit of two-digit hour
						String[] imsk = imsak.split(":");
						// For example, 05:40 becomes 5:40; a one-digit hour is left as it is.
						if (imsk[0].length() == 2)
							imsak = imsk[0].substring(1) + ":" + imsk[1];    
	
						//convert single time
						String[] subh = subuh.split(":");
						if (subh[0].length() == 2)
							subuh = subh[0].substring(1) + ":" + subh[1];    
	
						//drop leading digit of two-digit hour
						String[] syruk = syuruk.split(":");
						if (syruk[0].length() == 2)
							syuruk = syruk[0].substring(1) + ":" + syruk[1];

						//convert 24 hour
	
						String[] zur = zuhur.split(":");
						// A one-digit hour such as 1:15 is passed through
						// CariMasjidConstants.Convert12to24; a two-digit hour is stored unchanged.
						if (zur[0].length() == 1)
							zuhur = CariMasjidConstants.Convert12to24(zuhur);
	
						//convert 24 hour
						String[] asr = asar.split(":");
						if (asr[0].length() == 1)
							asar = CariMasjidConstants.Convert12to24(asar);
	
						//convert to 24 hour
						String[] mgr = maghrib.split(":");
	
						if (mgr[0].length() == 1)
							maghrib = CariMasjidConstants.Convert12to24(maghrib);
	
						//convert to 24 hour
						String[] isa = isya.split(":");
	
						if (isa[0].length() == 1)
							isya = CariMasjidConstants.Convert12to24(isya);
	
						ContentValues values = new ContentValues();
						
						values.put("kawasan", kod_kawasan);
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						values.put("zohor", zuhur);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", isya);
						values.put("direction", direction);
	
						// insertOrThrow throws SQLException when an insert fails, and that skips
						// setTransactionSuccessful so the transaction rolls back.
						db.insertOrThrow("waktusolat", null, values);
					}		
					
					db.setTransactionSuccessful();		
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}

				catch (JSONException e)
				{
					e.printStackTrace();
				}
				finally {
					if (db != null)
						db.endTransaction();
					
					if (solatdb != null)				
						solatdb.close();
				}
			}
			// Reset after success and after failure, so later runs can fetch again.
			isUpdating = false;
		}

		/**
		 * Reads the whole response body line by line into one string and parses it as a JSON
		 * object; readLine drops the line breaks, which JSON does not need. The status code is not
		 * inspected, so a body that is not JSON ends in a JSONException. The client's connection
		 * manager is shut down in finally on every path.
		 */
		private JSONObject executeHttpGet(String uri) throws Exception
	     {
	        HttpGet request = new HttpGet(uri);
	        HttpClient httpclient = new DefaultHttpClient();
	        try {
	            HttpResponse response = httpclient.execute(request);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    
	            String line = "";
	            StringBuilder total = new StringBuilder();
	            while ((line = reader.readLine()) != null) {
	                total.append(line);
	            }		
	            return new JSONObject(total.toString());
	        } finally {
	            httpclient.getConnectionManager().shutdown();
	        }
	    }
	}
	
	/**
	 * Same flow as JadualSolatSingapore, with brunei in the path, an extra dhuha value and no
	 * direction column written.
	 */
	private class JadualSolatBrunei extends AsyncTask<String, Void, Boolean>

	{
		private int month;
		private int year;
		JSONArray arr;
		private Context context;
		private SolatDB solatdb;
		private int monthOffset;
		private String kod_kawasan;
		
		public JadualSolatBrunei(Context context)
		{
			this.context = context;
			monthOffset = 0;
		}
		
		@Override
		protected void onPreExecute()
		{
			isUpdating = true;
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			kod_kawasan = params[0];
			monthOffset = Integer.parseInt(params[1]);
			HttpURLConnection con = null;

			try
			{	
				Calendar cc = Calendar.getInstance();
				cc.setTimeInMillis(System.currentTimeMillis());
				cc.set(Calendar.DATE, 1);
				if(monthOffset>0)
					cc.add(Calendar.MONTH,+1);
				
				int curmonth = Integer.parseInt((String)DateFormat.format("M", cc.getTime()));
				int curyear = Integer.parseInt((String) DateFormat.format("yyyy", cc.getTime()));
				month = curmonth;
				year = curyear;

				String country = "brunei";
				String url = "http://www.solat-data.example/" + country + "/esolatjson.php?zon=" + kod_kawasan + "&tahun=" + year +"&bulan="+ month;
				
				JSONObject json = executeHttpGet(url);
				arr = json.getJSONArray("solat");
				
				
			}
			catch (MalformedURLException e)
			{
				Log.d("waktusolat","Malformed url exception ", e);
				
				return false;
				
			}
			catch (IOException e)
			{
				Log.d("waktusolat","IO exception ", e);
				return false;
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			} 
			catch (Exception e)
			{
			e.printStackTrace();
			return false;
			} finally
			{
				if (con != null)
				{
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isok)
		{
			//data update
			if (context != null && arr != null)    
			{					
		        solatdb = new SolatDB(context);		        
		        SQLiteDatabase db;
		        db = solatdb.getWritableDatabase();    
		        
		        try
				{
		        	String paddedMonth;
		        	if (Integer.toString(month).length() == 1)    
						paddedMonth = "0" + month;    
					else    
						paddedMonth = Integer.toString(month);  
		        	
		        	db.beginTransaction();
		        	
		        	if (monthOffset == 0) 		        		
		        		db.execSQL("delete from waktusolat where kawasan=? ", new Object[] {kod_kawasan});
		        	else  
		        		db.execSQL("delete from waktusolat where kawasan=?"
								    + " and substr(tarikh,4,2) = ? ", new Object[] {kod_kawasan, paddedMonth});
		        	
					for (int i = 0; i < arr.length(); i++)
					{			
						JSONObject objwaktu = arr.getJSONObject(i);
						String tarikh = objwaktu.optString("date") + "-" + String.format("%02d", month) + "-" + year;
						String imsak = (objwaktu.optString("imsak"));
						
						String subuh = (objwaktu.optString("subuh"));
						String syuruk = (objwaktu.optString("syuruk"));
						String dhuha = (objwaktu.optString("dhuha"));
						String zuhur = (objwaktu.optString("zohor"));
						String asar = (objwaktu.optString("asar"));
						String maghrib = (objwaktu.optString("maghrib"));
						String isya = (objwaktu.optString("isyak"));
											
						
						//drop leading digit of two-digit hour
						String[] imsk = imsak.split(":");
						if (imsk[0].length() == 2)
							imsak = imsk[0].substring(1) + ":" + imsk[1];    
	
						//convert single time
						String[] subh = subuh.split(":");
						if (subh[0].length() == 2)
							subuh = subh[0].substring(1) + ":" + subh[1];    
	
						//drop leading digit of two-digit hour
						String[] syruk = syuruk.split(":");
						if (syruk[0].length() == 2)
							syuruk = syruk[0].substring(1) + ":" + syruk[1];
						
						//drop leading digit of two-digit hour
						String[] dhaa = dhuha.split(":");
						// For example, 07:15 becomes 7:15, the same shortening used for the
						// morning times above.
						if (dhaa[0].length() == 2)
							dhuha = dhaa[0].substring(1) + ":" + dhaa[1];

						//convert 24 hour
	
						String[] zur = zuhur.split(":");
						if (zur[0].length() == 1)
							zuhur = CariMasjidConstants.Convert12to24(zuhur);
	
						//convert 24 hour
						String[] asr = asar.split(":");
						if (asr[0].length() == 1)
							asar = CariMasjidConstants.Convert12to24(asar);
	
						//convert to 24 hour
						String[] mgr = maghrib.split(":");
	
						if (mgr[0].length() == 1)
							maghrib = CariMasjidConstants.Convert12to24(maghrib);
	
						//convert to 24 hour
						String[] isa = isya.split(":");
	
						if (isa[0].length() == 1)
							isya = CariMasjidConstants.Convert12to24(isya);
	
						ContentValues values = new ContentValues();
						
						values.put("kawasan", kod_kawasan);
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						// dhuha is written as its own column alongside the other times.
						values.put("dhuha", dhuha);
						values.put("zohor", zuhur);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", isya);
	
						db.insertOrThrow("waktusolat", null, values);
					}		
					
					db.setTransactionSuccessful();		
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}

				catch (JSONException e)
				{
					e.printStackTrace();
				}
				finally {
					if (db != null)
						db.endTransaction();
					
					if (solatdb != null)				
						solatdb.close();
				}
			}
			isUpdating = false;
		}

		private JSONObject executeHttpGet(String uri) throws Exception
	     {
	        HttpGet request = new HttpGet(uri);
	        HttpClient httpclient = new DefaultHttpClient();
	        try {
	            HttpResponse response = httpclient.execute(request);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    
	            String line = "";
	            StringBuilder total = new StringBuilder();
	            while ((line = reader.readLine()) != null) {
	                total.append(line);
	            }		
	            return new JSONObject(total.toString());
	        } finally {
	            httpclient.getConnectionManager().shutdown();
	        }
	    }
	}
	
	/**
	 * Same flow as JadualSolatBrunei, with indonesia in the path; it also writes dhuha and no
	 * direction.
	 */
	private class JadualSolatIndonesia extends AsyncTask<String, Void, Boolean>

	{
		private int month;
		private int year;
		JSONArray arr;
		private Context context;
		private SolatDB solatdb;
		private int monthOffset;
		private String kod_kawasan;
		
		public JadualSolatIndonesia(Context context)
		{
			this.context = context;
			monthOffset = 0;
		}
		
		@Override
		protected void onPreExecute()
		{
			isUpdating = true;
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			kod_kawasan = params[0];
			monthOffset = Integer.parseInt(params[1]);
			HttpURLConnection con = null;

			try
			{	
				Calendar cc = Calendar.getInstance();
				cc.setTimeInMillis(System.currentTimeMillis());
				cc.set(Calendar.DATE, 1);
				if(monthOffset>0)
					cc.add(Calendar.MONTH,+1);
				
				int curmonth = Integer.parseInt((String)DateFormat.format("M", cc.getTime()));
				int curyear = Integer.parseInt((String) DateFormat.format("yyyy", cc.getTime()));
				month = curmonth;
				year = curyear;

				String country = "indonesia";
				String url = "http://www.solat-data.example/" + country + "/esolatjson.php?zon=" + kod_kawasan + "&tahun=" + year +"&bulan="+ month;
				
				JSONObject json = executeHttpGet(url);
				
				arr = json.getJSONArray("solat");
				
				
			}
			catch (MalformedURLException e)
			{
				Log.d("waktusolat","Malformed url exception ", e);
				
				return false;
				
			}
			catch (IOException e)
			{
				Log.d("waktusolat","IO exception ", e);
				return false;
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			} 
			catch (Exception e)
			{
			e.printStackTrace();
			return false;
			} finally
			{
				if (con != null)
				{
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isok)
		{
			//data update
			if (context != null && arr != null)    
			{					
		        solatdb = new SolatDB(context);		        
		        SQLiteDatabase db;
		        db = solatdb.getWritableDatabase();    
		        
		        try
				{
		        	String paddedMonth;
		        	if (Integer.toString(month).length() == 1)    
						paddedMonth = "0" + month;    
					else    
						paddedMonth = Integer.toString(month);  
		        	
		        	db.beginTransaction();
		        	
		        	if (monthOffset == 0) 		        		
		        		db.execSQL("delete from waktusolat where kawasan=? ", new Object[] {kod_kawasan});
		        	else  
		        		db.execSQL("delete from waktusolat where kawasan=?"
								    + " and substr(tarikh,4,2) = ? ", new Object[] {kod_kawasan, paddedMonth});
		        	
					for (int i = 0; i < arr.length(); i++)
					{			
						JSONObject objwaktu = arr.getJSONObject(i);
						String tarikh = objwaktu.optString("date") + "-" + String.format("%02d", month) + "-" + year;
						String imsak = (objwaktu.optString("imsak"));
						
						String subuh = (objwaktu.optString("subuh"));
						String syuruk = (objwaktu.optString("syuruk"));
						String dhuha = (objwaktu.optString("dhuha"));
						String zuhur = (objwaktu.optString("zohor"));
						String asar = (objwaktu.optString("asar"));
						String maghrib = (objwaktu.optString("maghrib"));
						String isya = (objwaktu.optString("isyak"));
											
						
						//drop leading digit of two-digit hour
						String[] imsk = imsak.split(":");
						if (imsk[0].length() == 2)
							imsak = imsk[0].substring(1) + ":" + imsk[1];    
	
						//convert single time
						String[] subh = subuh.split(":");
						if (subh[0].length() == 2)
							subuh = subh[0].substring(1) + ":" + subh[1];    
	
						//drop leading digit of two-digit hour
						String[] syruk = syuruk.split(":");
						if (syruk[0].length() == 2)
							syuruk = syruk[0].substring(1) + ":" + syruk[1];
						
						//drop leading digit of two-digit hour
						String[] dhaa = dhuha.split(":");
						// Same shortening as above; for example, 06:50 becomes 6:50.
						if (dhaa[0].length() == 2)
							dhuha = dhaa[0].substring(1) + ":" + dhaa[1];

						//convert 24 hour
	
						String[] zur = zuhur.split(":");
						if (zur[0].length() == 1)
							zuhur = CariMasjidConstants.Convert12to24(zuhur);
	
						//convert 24 hour
						String[] asr = asar.split(":");
						if (asr[0].length() == 1)
							asar = CariMasjidConstants.Convert12to24(asar);
	
						//convert to 24 hour
						String[] mgr = maghrib.split(":");
	
						if (mgr[0].length() == 1)
							maghrib = CariMasjidConstants.Convert12to24(maghrib);
	
						//convert to 24 hour
						String[] isa = isya.split(":");
	
						if (isa[0].length() == 1)
							isya = CariMasjidConstants.Convert12to24(isya);
	
						ContentValues values = new ContentValues();
						
						values.put("kawasan", kod_kawasan);
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						values.put("dhuha", dhuha);
						values.put("zohor", zuhur);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", isya);
	
						db.insertOrThrow("waktusolat", null, values);
					}		
					
					db.setTransactionSuccessful();		
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}

				catch (JSONException e)
				{
					e.printStackTrace();
				}
				finally {
					if (db != null)
						db.endTransaction();
					
					if (solatdb != null)				
						solatdb.close();
				}
			}
			isUpdating = false;
		}

		private JSONObject executeHttpGet(String uri) throws Exception
	     {
	        HttpGet request = new HttpGet(uri);
	        HttpClient httpclient = new DefaultHttpClient();
	        try {
	            HttpResponse response = httpclient.execute(request);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    
	            String line = "";
	            StringBuilder total = new StringBuilder();
	            while ((line = reader.readLine()) != null) {
	                total.append(line);
	            }		
	            return new JSONObject(total.toString());
	        } finally {
	            httpclient.getConnectionManager().shutdown();
	        }
	    }
	}
	
	/**
	 * Malaysian variant: it requests from the server root with an extra source parameter and,
	 * unlike the other tasks, stores a direction value with every row.
	 */
	private class JadualSolat extends AsyncTask<String, Void, Boolean>

	{
		private int month;
		private int year;
		JSONArray arr;
		private Context context;
		private SolatDB solatdb;
		private int monthOffset;
		private String kod_kawasan;
		
		public JadualSolat(Context context)
		{
			this.context = context;
			monthOffset = 0;
		}
		
		@Override
		protected void onPreExecute()
		{
			isUpdating = true;
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			kod_kawasan = params[0];
			monthOffset = Integer.parseInt(params[1]);
			HttpURLConnection con = null;

			try
			{	
				Calendar cc = Calendar.getInstance();
				cc.setTimeInMillis(System.currentTimeMillis());
				cc.set(Calendar.DATE, 1);
				if(monthOffset>0)
					cc.add(Calendar.MONTH,+1);
				
				int curmonth = Integer.parseInt((String)DateFormat.format("M", cc.getTime()));
				int curyear = Integer.parseInt((String) DateFormat.format("yyyy", cc.getTime()));
				month = curmonth;
				year = curyear;


				// Malaysian data comes from the server root rather than a country folder, and
				// source=solatservice is sent with the request.
				String url = "http://www.solat-data.example/esolatjson.php?zon=" + kod_kawasan + "&tahun=" + year +"&bulan="+ month + "&source=solatservice";
				
				JSONObject json = executeHttpGet(url);
				arr = json.getJSONArray("solat");
				
				
			}
			catch (MalformedURLException e)
			{
				Log.d("waktusolat","Malformed url exception ", e);
				
				return false;
				
			}
			catch (IOException e)
			{
				Log.d("waktusolat","IO exception ", e);
				return false;
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			} 
			catch (Exception e)
			{
			e.printStackTrace();
			return false;
			} finally
			{
				if (con != null)
				{
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isok)
		{
			//data update
			if (context != null && arr != null)    
			{					
		        solatdb = new SolatDB(context);		        
		        SQLiteDatabase db;
		        db = solatdb.getWritableDatabase();    
		        
		        try
				{
		        	String paddedMonth;
		        	if (Integer.toString(month).length() == 1)    
						paddedMonth = "0" + month;    
					else    
						paddedMonth = Integer.toString(month);  
		        	
		        	db.beginTransaction();
		        	
		        	if (monthOffset == 0) 		        		
		        		db.execSQL("delete from waktusolat where kawasan=? ", new Object[] {kod_kawasan});
		        	else  
		        		db.execSQL("delete from waktusolat where kawasan=?"
								    + " and substr(tarikh,4,2) = ? ", new Object[] {kod_kawasan, paddedMonth});
		        	
					for (int i = 0; i < arr.length(); i++)
					{			
						JSONObject objwaktu = arr.getJSONObject(i);
						String tarikh = objwaktu.optString("date") + "-" + String.format("%02d", month) + "-" + year;
						String imsak = (objwaktu.optString("imsak"));
						
						String subuh = (objwaktu.optString("subuh"));
						String zuhur = (objwaktu.optString("zohor"));
						String syuruk = (objwaktu.optString("syuruk"));
						String asar = (objwaktu.optString("asar"));
						String maghrib = (objwaktu.optString("maghrib"));
						// Reads the iswak key; optString yields an empty string when a row lacks
						// it, and that empty value is stored unchanged.
						String isya = (objwaktu.optString("iswak"));
						// Each "&#176; " and "&#8242; " becomes ":" and "&#8243;" is removed, so
						// 292&#176; 30&#8242; 15&#8243; becomes 292:30:15.
						String direction = (objwaktu.optString("direction"))
								.replaceAll("&#176; ", ":")
								.replaceAll("&#8242; ", ":")
								.replaceAll("&#8243;", "");
					
						
						//drop leading digit of two-digit hour
						String[] imsk = imsak.split(":");
						if (imsk[0].length() == 2)
							imsak = imsk[0].substring(1) + ":" + imsk[1];    
	
						//convert single time
						String[] subh = subuh.split(":");
						if (subh[0].length() == 2)
							subuh = subh[0].substring(1) + ":" + subh[1];    
	
						//drop leading digit of two-digit hour
						String[] syruk = syuruk.split(":");
						if (syruk[0].length() == 2)
							syuruk = syruk[0].substring(1) + ":" + syruk[1];
	
						//convert 24 hour
	
						String[] zur = zuhur.split(":");
						if (zur[0].length() == 1)
							zuhur = CariMasjidConstants.Convert12to24(zuhur);
	
						//convert 24 hour
						String[] asr = asar.split(":");
						if (asr[0].length() == 1)
							asar = CariMasjidConstants.Convert12to24(asar);
	
						//convert to 24 hour
						String[] mgr = maghrib.split(":");
	
						if (mgr[0].length() == 1)
							maghrib = CariMasjidConstants.Convert12to24(maghrib);
	
						//convert to 24 hour
						String[] isa = isya.split(":");
	
						if (isa[0].length() == 1)
							isya = CariMasjidConstants.Convert12to24(isya);
	
						ContentValues values = new ContentValues();
						
						values.put("kawasan", kod_kawasan);
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						values.put("zohor", zuhur);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", isya);
						values.put("direction", direction);
	
						db.insertOrThrow("waktusolat", null, values);
					}		
					
					db.setTransactionSuccessful();		
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}

				catch (JSONException e)
				{
					e.printStackTrace();
				}
				finally {
					if (db != null)
						db.endTransaction();
					
					if (solatdb != null)				
						solatdb.close();
				}
			}
			isUpdating = false;
		}

		private JSONObject executeHttpGet(String uri) throws Exception
	     {
	        HttpGet request = new HttpGet(uri);
	        HttpClient httpclient = new DefaultHttpClient();
	        try {
	            HttpResponse response = httpclient.execute(request);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    
	            String line = "";
	            StringBuilder total = new StringBuilder();
	            while ((line = reader.readLine()) != null) {
	                total.append(line);
	            }		
	            return new JSONObject(total.toString());
	        } finally {
	            httpclient.getConnectionManager().shutdown();
	        }
	    }
	}
	
	/**
	 * Fetches a data version number for the chosen country. When it is higher than the number
	 * stored for that country, the task refetches the current month and records the new number.
	 */
	private class SyncWaktuSolat extends AsyncTask<Void, Void, String>

	{
		private Context context;
		
		public SyncWaktuSolat(Context context)
		{
			this.context = context;
		}
		
		
		@Override
		protected String doInBackground(Void... arg0)
		{
			String version = "";	
			HttpURLConnection con = null;
			
			try
			{
				// Reassigns the service's shared settings field from the background thread.
				settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				String country = settings.getString("country","malaysia");
				String path = "";
				// Malaysia, and any unrecognised country, uses the server root with no subfolder.
				if(country.equals("singapore"))
					path = "singapore/";
				else if(country.equals("brunei"))
					path = "brunei/";
				else if(country.equals("indonesia"))
					path = "indonesia/";
				
				
				// The value from CariMasjidConstants.getUsername is sent as the user_name query
				// parameter.
				String username = CariMasjidConstants.getUsername(context);
				String url = "http://www.solat-data.example/" + path + "waktusolatlitesync.php?user_name="+username;
				
				JSONObject json = executeHttpGet(url);
				JSONArray arr = json.getJSONArray("solat");
	
				// Each entry overwrites version, so only the last element of the solat array
				// counts; an empty array leaves version empty.
				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject objResults = arr.getJSONObject(i);
	
					version = (objResults.optString("version"));
					
				}          
				version = version.trim();
											
			}
			catch (MalformedURLException e)
			{
				Log.d(TAG,"Malformed url exception ", e);
												
			}
			catch (IOException e)
			{
				Log.d(TAG,"IO exception ", e);
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (con != null)
				{
					con.disconnect();
				}
			}
			
			// Any failure leaves version empty, which onPostExecute treats as no update.
			return version;
		}

		@Override
		protected void onPostExecute(String version)
		{
			//data update
			if (!version.isEmpty())
			{
				// A version that is not numeric makes parseInt throw NumberFormatException.
				int curr = Integer.parseInt(version);
				
				settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				
				if (settings != null)
				{
					String country = settings.getString("country","malaysia");
					// Versions are kept per country under solatdatasync plus the country name,
					// e.g. solatdatasyncbrunei. With 4 stored, a server value of 5 triggers a
					// refetch and a value of 4 does not.
					int value = settings.getInt("solatdatasync" + country, 0);
					if (curr > value)
					{
						
						String kaw = settings.getString("kod_kawasan", "");			
						
						//if empty sila set lokasi dulu okay
						if (!kaw.isEmpty() && isNetworkAvailable())
						{						
							// Offset 0 makes the task replace every row of the area with the
							// current month.
							String[] arr = {kaw,"0"};
														
			        		if(country.equals("singapore"))
			        			new JadualSolatSingapore(getApplicationContext()).execute(arr);
			        		else if(country.equals("brunei"))
			        			new JadualSolatBrunei(getApplicationContext()).execute(arr);
			        		else if(country.equals("indonesia"))
			        			new JadualSolatIndonesia(getApplicationContext()).execute(arr);
			        		else if(country.equals("malaysia"))
			        			new JadualSolat(getApplicationContext()).execute(arr);
			        		
			        		
			        		// The new number is saved as soon as the task is launched, not when it
			        		// completes, so a later sync reporting the same number starts no
			        		// further download.
			        		settings.edit().putInt("solatdatasync" + country, curr).commit();
						}
						
					}
				}
			}
							
		}

		/**
		 * Same body reading, parsing and shutdown as the download tasks' executeHttpGet.
		 */
		private JSONObject executeHttpGet(String uri) throws Exception
	     {
	        HttpGet request = new HttpGet(uri);
	        HttpClient httpclient = new DefaultHttpClient();
	        try {
	            HttpResponse response = httpclient.execute(request);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    
	            String line = "";
	            StringBuilder total = new StringBuilder();
	            while ((line = reader.readLine()) != null) {
	                total.append(line);
	            }		
	            return new JSONObject(total.toString());
	        } finally {
	            httpclient.getConnectionManager().shutdown();
	        }
	    }
	}

	/**
	 * World prayer-times path: reads the location library's last known position off the main
	 * thread. On the main thread it then hands that position, with a value from
	 * CariMasjidConstants.getGmtDst, to CariMasjidConstants.JadualSolatWorld.
	 */
	private class LocationInfoTask extends AsyncTask<Void, Void, Void> {

		LocationInfo locationInfo = null;
		Context context;
		public LocationInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Sets the shared flag like the download tasks, so runSolatWaktu's next-month step
			// waits while this runs.
			isUpdating = true;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// locationInfo starts null, so a newly created task builds a fresh LocationInfo from
			// its context.
			if (locationInfo == null) {
				locationInfo = new LocationInfo(context);
			} else {
				locationInfo.refresh(context);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (locationInfo != null) {
				
				// The Location carries only the provider name and the last latitude and longitude;
				// no time or accuracy is set.
				Location loc = new Location(locationInfo.lastProvider);
				loc.setLatitude(locationInfo.lastLat);
				loc.setLongitude(locationInfo.lastLong);
				
				String[] gmtdst = CariMasjidConstants.getGmtDst();
				
				// gmtdst[2] is passed as JadualSolatWorld's last argument. settings is the
				// service's shared field, loaded by the runSolatWaktu call that launched this
				// task.
				CariMasjidConstants.JadualSolatWorld(context, settings, loc,gmtdst[2]);
				
				// Reset only inside the null check, after the world times have been handed off.
				isUpdating = false;
			}
		}

	}

	
	
}
