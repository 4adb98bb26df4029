/*
 * Runs the location settings screen of the prayer-time app, where the user picks automatic
 * location or walks a manual chain of state, area and place dialogs, and sets per-provider minute
 * corrections. onCreate loads the preference XML and calls init, which reads the shared
 * "MyPrefsFile" settings. onResume re-reads the selected provider and shows or hides the
 * correction category. The manual dialogs keep the chosen indices in the activity's own
 * preferences and the chosen names in the shared settings, then reInit raises refresh flags and
 * redraws the home-screen widgets. The correction listeners and the static getters build the same
 * "correction_<time>_<provider>_value" keys, so the values they write and read match.
 */
package com.pelrivex.waktusolatlite.solat;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

/**
 * The class registers itself as a click listener only for the manual location screen; its own
 * onPreferenceChange is not attached to any preference here.
 */
public class PrefsLocation extends PreferenceActivity implements
		OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	private Button btnBack;
	private PreferenceScreen mManualLocationScreen;
	private CheckBoxPreference mAutoLocation;

	/**
	 * Stays null until init runs inside onCreate; every other method reads and writes through it.
	 */
	SharedPreferences settings ;
	
	private ListPreference mRemImsakList;
	private ListPreference mRemSubuhList;
	private ListPreference mRemSyurukList;
	private ListPreference mRemDhuhaList;
	private ListPreference mRemZohorList;
	private ListPreference mRemAsarList;
	private ListPreference mRemMaghribList;
	private ListPreference mRemIsyakList;
	private ListPreference mDayLightList;
	private PreferenceCategory myPrefCat;
	LocationInfo locationInfo = null;
	
	// places of the selected area, with their gps values
	 private String[] tempats;
	 private String[] tempats_gps;
	 
	PreferenceScreen providerScreen;
	
	/**
	 * This default is replaced in init and on every onResume by the stored provider; it is the
	 * middle part of each correction key.
	 */
	String key_provider_selected = "key_JAKIM";

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showLocationServicesAlert() {
		
		// The alert shows when either the GPS or the network provider is off, so both must be on
		// to skip it.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)||!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Location Services Not Active");
			builder.setMessage("Please enable Location Services and GPS");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Show location settings when the user acknowledges
									// the alert dialog
								try {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}catch(ActivityNotFoundException anf){
									anf.printStackTrace();
								}
								}
					});
			
			Dialog alertDialog = builder.create();
			// Only the OK button closes it, and OK opens the system location settings; a missing
			// settings activity is caught and printed.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}

	}
	
	/**
	 * Turns a string resource id into the key string and looks it up through the activity's
	 * key-based findPreference.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Preference findPreference(int res) {
		return findPreference(getString(res));
	}

	/**
	 * Needs addPreferencesFromResource to have run already; otherwise findPreference returns null
	 * and the casts below throw.
	 */
	private void init() {
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE); // only this app can read these preferences
		String country = this.settings.getString("country", "malaysia");

		
		mManualLocationScreen = (PreferenceScreen) findPreference(R.string.preference_manual_location);
		mManualLocationScreen.setOnPreferenceClickListener(this);
		
		String negeri = this.settings.getString("negeri", CariMasjidConstants.getDefaultNegeri(country));
		String kawasan = this.settings.getString("kawasan", CariMasjidConstants.getDefaultKawasan(country));
		// The summary uses the stored place name, not the area name, and falls back to the default
		// area when no place was saved.
		String desc = negeri + " - " + this.settings.getString("tempat", CariMasjidConstants.getDefaultKawasan(country));
		
		 mManualLocationScreen.setSummary(desc);
		 
		 boolean autoLocationChecked;
			mAutoLocation = (CheckBoxPreference) findPreference(R.string.preference_follow_me);
			mAutoLocation.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
			// The checkbox state is read under the checkbox's own key, the same key the change
			// listener writes on a toggle.
			autoLocationChecked = this.settings.getBoolean( mAutoLocation.getKey(), false);
			mAutoLocation.setChecked(autoLocationChecked);
			if(autoLocationChecked)
				mManualLocationScreen.setEnabled(false);
			else
				mManualLocationScreen.setEnabled(true);
		 
	
	  // Kept in a field so initCategory can add the category back after a JAKIM selection has
	  // removed it.
	  myPrefCat = (PreferenceCategory) findPreference(R.string.key_correction_category);
	 
	 key_provider_selected = PrefsProvider.getProviderValue(settings);
	 
	 // Any provider other than JAKIM forces automatic location: it turns the flag on, starts the
	 // location library, disables manual picking, and locks the checkbox so it can't be cleared.
	 if(!key_provider_selected.equals(this.getResources().getString(R.string.key_JAKIM))) {
		 if(!autoLocationChecked){ //auto gps location detection
				settings.edit().putBoolean("preference_auto_location", true).commit();  
				LocationLibrary.startAlarmAndListener(getBaseContext());
				mManualLocationScreen.setEnabled(false);
				mAutoLocation.setChecked(true);
		 }
		 mAutoLocation.setEnabled(false);
	 }else{
		 mAutoLocation.setEnabled(true);
	 }
  }
 

	/**
	 * JAKIM hides the correction category. Any other value, including an empty stored provider,
	 * re-adds the cached category when it is missing and reloads the correction lists.
	 */
	private void initCategory() {
		PreferenceScreen preferenceScreenPelarasan = (PreferenceScreen) findPreference("preferenceScreenLocationKey");
		PreferenceCategory mPreferenceCategory = (PreferenceCategory) findPreference(R.string.key_correction_category);
		
		String provider = settings.getString("key_provider_selected", "");
	
		if(provider.equals(getResources().getString(R.string.key_JAKIM))) {
			if(mPreferenceCategory != null)
				preferenceScreenPelarasan.removePreference(mPreferenceCategory);
		}
		else {
			if(mPreferenceCategory == null)
				preferenceScreenPelarasan.addPreference(myPrefCat);
			
			initList();
		
		}

	}

	
	
	/**
	 * Each list gets the correction listener and its saved summary and value for the current
	 * provider. For provider "P", Subuh reads "correction_subuh_P_desc" (default "0 minute") and
	 * "correction_subuh_P_value" (default "0"). The listener builds the key from
	 * preference.getKey(), so the list keys in the XML must be exactly "correction_<time>" for
	 * both sides to match.
	 */
	private void initList() {
		mRemImsakList = (ListPreference) findPreference(R.string.imsak_correction);
		mRemImsakList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemImsakList.setSummary(settings.getString("correction_imsak_"+key_provider_selected+"_desc", "0 minute"));
		mRemImsakList.setValue(settings.getString("correction_imsak_"+key_provider_selected+"_value", "0"));
		
		mRemSubuhList = (ListPreference) findPreference(R.string.subuh_correction);
		mRemSubuhList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemSubuhList.setSummary(settings.getString("correction_subuh_"+key_provider_selected+"_desc", "0 minute"));
		mRemSubuhList.setValue(settings.getString("correction_subuh_"+key_provider_selected+"_value", "0"));	
		
		mRemSyurukList = (ListPreference) findPreference(R.string.syuruk_correction);
		mRemSyurukList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemSyurukList.setSummary(settings.getString("correction_syuruk_"+key_provider_selected+"_desc", "0 minute"));
		mRemSyurukList.setValue(settings.getString("correction_syuruk_"+key_provider_selected+"_value", "0"));
		
		mRemDhuhaList = (ListPreference) findPreference(R.string.dhuha_correction);
		mRemDhuhaList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemDhuhaList.setSummary(settings.getString("correction_dhuha_"+key_provider_selected+"_desc", "0 minute"));
		mRemDhuhaList.setValue(settings.getString("correction_dhuha_"+key_provider_selected+"_value", "0"));
		
		mRemZohorList = (ListPreference) findPreference(R.string.zohor_correction);
		mRemZohorList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemZohorList.setSummary(settings.getString("correction_zohor_"+key_provider_selected+"_desc", "0 minute"));
		mRemZohorList.setValue(settings.getString("correction_zohor_"+key_provider_selected+"_value", "0"));
		
		mRemAsarList = (ListPreference) findPreference(R.string.asar_correction);
		mRemAsarList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemAsarList.setSummary(settings.getString("correction_asar_"+key_provider_selected+"_desc", "0 minute"));
		mRemAsarList.setValue(settings.getString("correction_asar_"+key_provider_selected+"_value", "0"));
		
		mRemMaghribList = (ListPreference) findPreference(R.string.maghrib_correction);
		mRemMaghribList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemMaghribList.setSummary(settings.getString("correction_maghrib_"+key_provider_selected+"_desc", "0 minute"));
		mRemMaghribList.setValue(settings.getString("correction_maghrib_"+key_provider_selected+"_value", "0"));
		
		mRemIsyakList = (ListPreference) findPreference(R.string.isya_correction);
		mRemIsyakList.setOnPreferenceChangeListener(mOnPreferenceCorrectionChangeListener);
		mRemIsyakList.setSummary(settings.getString("correction_isya_"+key_provider_selected+"_desc", "0 minute"));
		mRemIsyakList.setValue(settings.getString("correction_isya_"+key_provider_selected+"_value", "0"));
		
		// Daylight has its own listener, and its summary defaults to "Auto" instead of "0 minute".
		mDayLightList = (ListPreference) findPreference(R.string.daylight_correction);
		mDayLightList.setOnPreferenceChangeListener(mOnPreferenceDaylightChangeListener);
		mDayLightList.setSummary(settings.getString("correction_daylight_"+key_provider_selected+"_desc", "Auto"));
		mDayLightList.setValue(settings.getString("correction_daylight_"+key_provider_selected+"_value", "0"));
		
	}
	
	/**
	 * An empty or JAKIM provider shows the JAKIM title and summary. A non-empty value that matches
	 * none of the known keys leaves the title as it was.
	 */
	private void displayTitleSummary() {
		providerScreen = (PreferenceScreen) findPreference(R.string.key_source_provider_location);
		if(!settings.getString("key_provider_selected", "").isEmpty()){	
			if(!settings.getString("key_provider_selected", "").equals(getResources().getString(R.string.key_JAKIM))){	
				if(settings.getString("key_provider_selected", "").equals(getResources().getString(R.string.key_MWL))){
					providerScreen.setTitle(getResources().getString(R.string.title_provider_MWL));
					providerScreen.setSummary(getResources().getString(R.string.summary_provider_MWL));
				}else if(settings.getString("key_provider_selected", "").equals(getResources().getString(R.string.key_ISNA))){
					providerScreen.setTitle(getResources().getString(R.string.title_provider_ISNA));
					providerScreen.setSummary(getResources().getString(R.string.summary_provider_ISNA));
				}else if(settings.getString("key_provider_selected", "").equals(getResources().getString(R.string.key_EGAS))){
					providerScreen.setTitle(getResources().getString(R.string.title_provider_EGAS));
					providerScreen.setSummary(getResources().getString(R.string.summary_provider_EGAS));
				}else if(settings.getString("key_provider_selected", "").equals(getResources().getString(R.string.key_OAQU))){
					providerScreen.setTitle(getResources().getString(R.string.title_provider_OAQU));
					providerScreen.setSummary(getResources().getString(R.string.summary_provider_OAQU));
				}
				else if(settings.getString("key_provider_selected", "").equals(getResources().getString(R.string.key_UISKS))){
					providerScreen.setTitle(getResources().getString(R.string.title_provider_UISKS));
					providerScreen.setSummary(getResources().getString(R.string.summary_provider_UISKS));
				}
				else if(settings.getString("key_provider_selected", "").equals(getResources().getString(R.string.key_UISKH))){
					providerScreen.setTitle(getResources().getString(R.string.title_provider_UISKH));
					providerScreen.setSummary(getResources().getString(R.string.summary_provider_UISKH));
				}
			}else{
				providerScreen.setTitle(getResources().getString(R.string.title_provider_JAKIM));
				providerScreen.setSummary(getResources().getString(R.string.summary_provider_JAKIM));
			}
		}else{
			providerScreen.setTitle(getResources().getString(R.string.title_provider_JAKIM));
			providerScreen.setSummary(getResources().getString(R.string.summary_provider_JAKIM));

		}

	}
	
	/**
	 * Runs after onCreate and each time the screen returns, so a provider chosen on another screen
	 * takes effect here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			displayTitleSummary(); 
			// Read before initCategory, whose correction lists load under this provider.
			key_provider_selected = PrefsProvider.getProviderValue(settings);
			// Any exception in this block is only printed, so a failure partway leaves the screen
			// partly refreshed.
			initCategory();
			
			 // Reads the stored flag rather than the checkbox. For a non-JAKIM provider it repeats
			 // the forced-auto logic from init.
			 boolean flagAuto = settings.getBoolean("preference_auto_location", false);
			 if(!key_provider_selected.equals(this.getResources().getString(R.string.key_JAKIM))) {
				 if(!flagAuto){ //auto gps location detection
						settings.edit().putBoolean("preference_auto_location", true).commit();  
						LocationLibrary.startAlarmAndListener(getBaseContext());
						mManualLocationScreen.setEnabled(false);
						mAutoLocation.setChecked(true);
				 }
				 mAutoLocation.setEnabled(false);
			 }else{
				 // For JAKIM, a non-empty "task_provider" value starts an automatic location
				 // lookup before the checkbox is unlocked.
				 String task_provider = settings.getString("task_provider","");
				 if(!task_provider.isEmpty()){
					 CariMasjidConstants.getAutoLocation(getApplicationContext());
				 }
				 mAutoLocation.setEnabled(true);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Invoked from onPreferenceClick when the manual location screen is tapped.
	 */
	protected void onClickManualLocation() {
		openNegeriDialog();
	}

	/**
	 * The tapped index goes to selectnegeri, which decides how many more dialogs follow.
	 */
	private void openNegeriDialog() {

		String country = settings.getString("country", "malaysia");
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_negeri_default)
				.setItems(CariMasjidConstants.getDefaultNegeriArray(country), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								PrefsLocation.this.selectnegeri(i);
							}
						}).show();
	}
	 
	 /**
	  * The index is stored as a long in the activity-private preferences, not in "MyPrefsFile".
	  * Indonesia and Brunei skip the area dialog by taking area 0, and Singapore also skips the
	  * place dialog by taking place 0. For Singapore the order matters: selectkawasan(0) fills
	  * tempats before selecttempat(0) reads them.
	  */
	 private void selectnegeri(int position)
	  {
		  
		  String country = this.settings.getString("country", "malaysia");
	      getPreferences(MODE_PRIVATE).edit().putLong("negeri", position).commit();
	      
	      //skip 2nd level
	      if(country.equals("indonesia") || country.equals("brunei")){
	    	  selectkawasan(0);
	    	  openTempatDialog();
	      }else if(country.equals("singapore")){
	    	  selectkawasan(0);
	    	  selecttempat(0);
	      }else
	    	  openKawasanDialog();
	      
	  }
	 /**
	  * The items are the area names for the stored state index; Back reopens the state dialog.
	  */
	 private void openKawasanDialog()
	  {
		 String country = this.settings.getString("country", "malaysia");
		 
	      new AlertDialog.Builder(this)
	      .setTitle(R.string.select_kawasan_default)
	      .setItems(CariMasjidConstants.getDefaultNamaKawasanArray(country)[(int)getPreferences(MODE_PRIVATE).getLong("negeri", 0)], new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface dialoginterface, int i)
	        {
	          PrefsLocation.this.selectkawasan(i);
	        }
	      })
	      .setNeutralButton("Back", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            	  PrefsLocation.this.openNegeriDialog();
                 }
               })
	      .show();  
	  }

	 /**
	  * Uses the stored state index and the given area position to look up the area code, area
	  * name, GPS text and state name. It passes them through Intent extras and reads them back
	  * from the Bundle, then saves each one to the shared settings.
	  */
	 private void selectkawasan(int position)
	  {
		 String country = this.settings.getString("country", "malaysia");
		 
	      getPreferences(MODE_PRIVATE).edit().putLong("kawasan", position).commit();
	      
	      Intent data = new Intent();
	  	  data.putExtra("kod_kawasan", CariMasjidConstants.getDefaultKodKawasanArray(country)[(int)getPreferences(MODE_PRIVATE).getLong("negeri", 0)][position]);
	  	  data.putExtra("kawasan", CariMasjidConstants.getDefaultNamaKawasanArray(country)[(int)getPreferences(MODE_PRIVATE).getLong("negeri", 0)][position]);
	  	  data.putExtra("kawasan_gps", CariMasjidConstants.getDefaultGpsKawasanArray(country)[(int)getPreferences(MODE_PRIVATE).getLong("negeri", 0)][position]);
	  	  data.putExtra("negeri", CariMasjidConstants.getDefaultNegeriArray(country)[(int)getPreferences(MODE_PRIVATE).getLong("negeri", 0)]);
	  	  
	  	  Bundle bd = data.getExtras();
	  	
	  	  String kod_kawasan = bd.getString("kod_kawasan");
	  	  this.settings.edit().putString("kod_kawasan", kod_kawasan).commit();
	  	  
	  	  String kawasan = bd.getString("kawasan");
	  	  this.settings.edit().putString("kawasan", kawasan).commit();
	  	  
	  	  String kawasan_gps = bd.getString("kawasan_gps");	  
	  	  this.settings.edit().putString("kawasan_gps", kawasan_gps).commit();
	  	  
	  	  String negeri = bd.getString("negeri");	  
	  	  this.settings.edit().putString("negeri", negeri).commit();
	  	  
	  	  // An area name may hold several places separated by ", ". For example "A, B" gives two
	  	  // places, and its GPS text must split into the same count in the same order.
	  	  tempats = kawasan.split(", ");
	  	  tempats_gps = kawasan_gps.split(", ");
	  	  
	  	  // Only Malaysia decides here. Several places open the place dialog, while a single place
	  	  // is saved at once as place index 0 and ends the chain. For other countries the caller,
	  	  // selectnegeri, continues the chain.
	  	  if(country.equals("malaysia")){
	  		  if(tempats.length > 1) {
	  			  openTempatDialog();
	  		  } else {
	  			  this.settings.edit().putString("tempat", kawasan).commit();
	  			  this.settings.edit().putString("tempat_gps", kawasan_gps).commit();
	  			  String desc = negeri + " - " + kawasan;
	  			  mManualLocationScreen.setSummary(desc);
	  			  
	  			  this.settings.edit().putInt("negeri_idx", (int)getPreferences(MODE_PRIVATE).getLong("negeri", 0)).commit();
	  		      this.settings.edit().putInt("kawasan_idx", (int)getPreferences(MODE_PRIVATE).getLong("kawasan", 0)).commit();
	  		      this.settings.edit().putInt("tempat_idx", 0).commit();
	  		      this.settings.edit().putInt("tempat_gps_idx", 0).commit();
	  		      
	  		      reInit();
	  		      
	  	  	  }
	  	  }
	  }
	 
	  /**
	   * One position is stored for both the place and its GPS entry, so the two arrays must be the
	   * same length. An index past the end of tempats_gps throws.
	   */
	  private void selecttempat(int position)
	  {
		 String country = this.settings.getString("country", "malaysia");
		  
	      getPreferences(MODE_PRIVATE).edit().putLong("tempat", position).commit();
	      getPreferences(MODE_PRIVATE).edit().putLong("tempat_gps", position).commit();
	  	  Intent data = new Intent();
	  	  data.putExtra("tempat", tempats[(int)getPreferences(MODE_PRIVATE).getLong("tempat", 0)]);
	  	  data.putExtra("tempat_gps", tempats_gps[(int)getPreferences(MODE_PRIVATE).getLong("tempat_gps", 0)]);
	  	  
	  	  Bundle bd = data.getExtras();
	  	  String tempat = bd.getString("tempat");
	  	  String tempat_gps = bd.getString("tempat_gps");
	  	  
	  	  this.settings.edit().putString("tempat", tempat).commit();
	  	  this.settings.edit().putString("tempat_gps", tempat_gps).commit();
	  	
		String negeri = this.settings.getString("negeri", CariMasjidConstants.getDefaultNegeri(country));
		String desc = negeri + " - " + tempat;
		
		  
		mManualLocationScreen.setSummary(desc);
	    // Copies all four chosen indices into the shared settings as ints so other code can
	    // restore the selection by position.
	    this.settings.edit().putInt("negeri_idx", (int)getPreferences(MODE_PRIVATE).getLong("negeri", 0)).commit();
	    this.settings.edit().putInt("kawasan_idx", (int)getPreferences(MODE_PRIVATE).getLong("kawasan", 0)).commit();
	    this.settings.edit().putInt("tempat_idx", (int)getPreferences(MODE_PRIVATE).getLong("tempat", 0)).commit();
	    this.settings.edit().putInt("tempat_gps_idx", (int)getPreferences(MODE_PRIVATE).getLong("tempat_gps", 0)).commit();
	    
	    reInit();
	  }
	  
	  /**
	   * Back returns to the state dialog for the countries that skipped the area step, and to the
	   * area dialog for the others.
	   */
	  private void openTempatDialog() {	
		 String country = this.settings.getString("country", "malaysia");
	      
	      new AlertDialog.Builder(this)
	              .setTitle(R.string.select_tempat_default)
	              .setItems(tempats, new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialoginterface, int i) {
	                      PrefsLocation.this.selecttempat(i);
	                  }
	              })
	              .setNeutralButton("Back", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                	  if(country.equals("indonesia") || country.equals("brunei") || country.equals("singapore"))
	                		  PrefsLocation.this.openNegeriDialog();
	                	  else
	                		  PrefsLocation.this.openKawasanDialog();
	                     }
	                   })
	              .show();
	  }

/**
 * "reset" is committed before the widget task starts. The two flags written after execute may not
 * yet be saved when the background update reads settings.
 */
private void reInit() {
    this.settings.edit().putBoolean("reset", Boolean.valueOf(true)).commit();
    new UpdateWidgetTask(this).execute(new Void[0]);
    
    // force update time
    this.settings.edit().putBoolean("updatetime", true).commit();  

    this.settings.edit().putString("task", "updateJadualByTask").commit();  
}

	/**
	 * Finds the chosen entry, sets the value and summary on the list itself, and saves the entry
	 * text and value under provider-specific keys. It then marks "task_correction" as
	 * "updateCorrection". A value not among the entry values gives index -1, and the array access
	 * throws.
	 */
	private OnPreferenceChangeListener mOnPreferenceCorrectionChangeListener = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			ListPreference lp = (ListPreference) preference;
		     {
		        CharSequence[] entries = lp.getEntries();
		        CharSequence[] entryValues = lp.getEntryValues();
		        int index = lp.findIndexOfValue((String) newValue);
		        String val_selected = (String)entryValues[index]; 
		        lp.setValue(val_selected);
		        lp.setSummary(entries[index]);
		       
		        settings.edit().putString(preference.getKey()+"_"+key_provider_selected+"_desc", (String) entries[index]).commit();
		        settings.edit().putString(preference.getKey()+"_"+key_provider_selected+"_value", val_selected).commit();
		    }
		     
			PrefsLocation.this.settings.edit().putString("task_correction", "updateCorrection").commit();
			// Returning false stops the framework from applying newValue again, since setValue and
			// setSummary were already called above.
			return false;
		}
	};
	
	/**
	 * Works like the correction listener, but value "0" is shown and saved as "Auto". For example,
	 * choosing the entry whose value is "0" stores desc "Auto", while any other value stores its
	 * entry text.
	 */
	private OnPreferenceChangeListener mOnPreferenceDaylightChangeListener = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			ListPreference lp = (ListPreference) preference;
		     {
		        CharSequence[] entries = lp.getEntries();
		        CharSequence[] entryValues = lp.getEntryValues();
		        int index = lp.findIndexOfValue((String) newValue);
		        String val_selected = (String)entryValues[index]; 
		        lp.setValue(val_selected);
		        lp.setSummary((val_selected.equals("0"))?"Auto":entries[index]);
		       
		        settings.edit().putString(preference.getKey()+"_"+key_provider_selected+"_desc", 
		        		(String) ((val_selected.equals("0"))?"Auto":entries[index])).commit();
		        settings.edit().putString(preference.getKey()+"_"+key_provider_selected+"_value", val_selected).commit();
		    }
			PrefsLocation.this.settings.edit().putString("task_correction", "updateDaylight").commit();
			return false;
		}
	};
	
	/**
	 * Closes this screen and returns to the previous activity.
	 */
	public void onBackClick(View v){
		finish();
	}

	/**
	 * Sets up the custom header with its font first, then loads the XML, and only then calls init,
	 * which needs the loaded preferences. Theming errors are caught and printed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.header_screen);
		
		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
		TextView btn = (TextView) actionBar.getCustomView().findViewById(R.id.textLogoHeader);
		btn.setTypeface(myTypeface2);
		btn.setText("Location");
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		addPreferencesFromResource(R.xml.location_preference);
		
		init();
		
		String themeValue = settings.getString("preference_theme_value", "");
		try{
			CariMasjidConstants.changeHeaderColor(actionBar,settings, R.id.headerScreenLayout, themeValue);	
			getListView().setBackgroundColor(Color.rgb(255, 255, 255));
			
			ListView list = getListView();
		    list.setDivider(new ColorDrawable(Color.LTGRAY));
		    // Density converts one density-independent pixel to pixels, so on a density of 2.0 the
		    // divider is 2 px tall.
		    list.setDividerHeight((int) getResources().getDisplayMetrics().density);
		}catch(Exception ex){
			ex.printStackTrace();
		}
        
	}

	/**
	 * Turning the checkbox on disables manual picking, starts the location library and may show
	 * the services alert. Turning it off re-enables manual picking and stops the library. Both
	 * cases save the state under the checkbox key and set "task" to "auto_location".
	 */
	private OnPreferenceChangeListener mOnPreferenceChangeListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String val = newValue.toString();
			// This initial value is always overwritten by one of the two branches below.
			boolean checked = (Boolean.valueOf(val));
			CheckBoxPreference checkPref = (CheckBoxPreference)preference; 
			if (val.equals("true")) {
				checked = true;
				mManualLocationScreen.setEnabled(false);
				
				LocationLibrary.startAlarmAndListener(getBaseContext());
				showLocationServicesAlert();
			}
			else {
				checked = false;
				mManualLocationScreen.setEnabled(true);
				
				LocationLibrary.stopAlarmAndListener(getBaseContext());
			}

			checkPref.setChecked(checked);
			PrefsLocation.this.settings.edit().putBoolean(preference.getKey(), checked).commit();
			PrefsLocation.this.settings.edit().putString("task", "auto_location").commit();
					
			// Returning true lets the framework accept the change as well.
			return true;
		}
	};
	
	/**
	 * Dispatch uses the preference's order, not its key. The manual location screen must keep
	 * order 0 in the XML for a tap to open the dialogs; any other order returns false.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean isHandle = false;
		switch (preference.getOrder()) {
		case 0: onClickManualLocation(); isHandle = true; break; 
		}
		return isHandle;
	}
	
	/**
	 * Rejects every change it receives. The preferences in this class are registered with the
	 * separate listener fields instead.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	/**
	 * Loads the same XML but attaches no listeners and runs no init.
	 */
	public static class MyPreferencLocationeFragment extends PreferenceFragment {
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.location_preference);
	    }
	}
	
	/**
	 * Builds the same key the correction listener writes, using the stored provider. With waktu
	 * "asar" and provider "P", a stored "-2" returns -2. A missing key returns 0, and non-numeric
	 * text throws NumberFormatException.
	 */
	public static int getCorrectionMinute (SharedPreferences settings, String waktu){
		String key_provider_selected = PrefsProvider.getProviderValue(settings);
		return Integer.parseInt(settings.getString("correction_"+waktu+"_"+key_provider_selected+"_value", "0"));
	}
	
	/**
	 * A return of 0 corresponds to the "Auto" entry saved by the daylight listener.
	 */
	public static int getCorrectionDaylight (SharedPreferences settings){
		String key_provider_selected = PrefsProvider.getProviderValue(settings);
		return Integer.parseInt(settings.getString("correction_daylight_"+key_provider_selected+"_value", "0"));
	}
	
	/**
	 * Reads a separate "preference_use_gps" flag with default false; it is not the
	 * automatic-location checkbox key used above.
	 */
	public static boolean getGps (SharedPreferences settings){
		return settings.getBoolean("preference_use_gps", false);
	}
	
	/**
	 * Rebuilds the views of five widget providers in the background and pushes each one to all
	 * instances of that provider through its ComponentName.
	 */
	private class UpdateWidgetTask extends AsyncTask<Void, Void, Void> {
		PrefsLocation context;

	    public UpdateWidgetTask(PrefsLocation context) {
	      this.context = context;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	      AppWidgetManager mgr = AppWidgetManager.getInstance(context);

	      ComponentName me = new ComponentName(context, SolatWidget.class);
	      // The views are built from the application context, while the stored activity is used
	      // only for the widget manager and the component names.
	      mgr.updateAppWidget(me, SolatWidget.updateview(PrefsLocation.this.getApplicationContext()));

	      me = new ComponentName(context, SolatWidget2.class);
	      mgr.updateAppWidget(me, SolatWidget2.updateview(PrefsLocation.this.getApplicationContext()));

	      me = new ComponentName(context, SolatWidget3.class);
	      mgr.updateAppWidget(me, SolatWidget3.updateview(PrefsLocation.this.getApplicationContext()));

	      me = new ComponentName(context, SolatWidget4.class);
	      mgr.updateAppWidget(me, SolatWidget4.updateview(PrefsLocation.this.getApplicationContext()));

	      me = new ComponentName(context, SolatWidget5.class);
	      mgr.updateAppWidget(me, SolatWidget5.updateview(PrefsLocation.this.getApplicationContext()));

	      return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	      super.onPostExecute(result);
	    }
	  }
	

}
