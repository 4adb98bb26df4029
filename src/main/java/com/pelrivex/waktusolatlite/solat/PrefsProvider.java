/*
 * Shows a screen of seven checkboxes, one per prayer-time source, that behave as a single choice.
 * onCreate styles the header and list, loads the checkbox XML, gathers the boxes into chkArray in
 * a fixed order, and checks the box named by the stored selection. Every tap goes through one
 * listener. It rechecks the boxes, writes the chosen key under two names in the shared
 * "MyPrefsFile" store, and starts a short delay task that closes the screen. getProviderValue lets
 * other code read the selection with the same default.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

public class PrefsProvider extends PreferenceActivity {

	private static String remVal = "0";
	private SharedPreferences settings;
	private Button btnBack;
	private CheckBoxPreference providerJakim;
	private CheckBoxPreference providerMWL;
	private CheckBoxPreference providerISNA;
	private CheckBoxPreference providerEGAS;
	private CheckBoxPreference providerOAQU;
	private CheckBoxPreference providerUISKS;
	private CheckBoxPreference providerUISKH;
	/**
	 * ToggleChecked walks this array, so every one of its seven slots must be filled in onCreate
	 * before ToggleChecked first runs.
	 */
	private CheckBoxPreference[] chkArray = new CheckBoxPreference[7];
	
	public void onBackClick(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.header_screen);
		
		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
		TextView btn = (TextView)actionBar.getCustomView().findViewById(R.id.textLogoHeader);
		btn.setTypeface(myTypeface2);
		btn.setText("Source Provider");
		// Setting exactly DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom
		// header with its retitled text is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// The checkboxes persist to the activity's default preferences file, so the values other
		// screens read are copied here by hand.
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		String headerColor = settings.getString("preference_theme_value", "");
		
		// Header colouring and list styling share one try, so a failure in the colouring also
		// skips the white background and dividers; the preferences below still load.
		try
		{
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerScreenLayout, headerColor);
			
			getListView().setBackgroundColor(Color.rgb(255, 255, 255));
			
			ListView list = getListView();
			list.setDivider(new ColorDrawable(0xFFCCCCCC));
			// Density is pixels per dp, truncated to int: 1.5 gives a 1 px divider and 3.0 gives 3
			// px.
			list.setDividerHeight((int)getResources().getDisplayMetrics().density);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// This must come before the findPreference lookups below, which return null for keys not
		// yet loaded.
		addPreferencesFromResource(R.xml.settings_provider);
		
		providerJakim = (CheckBoxPreference) findPreference(R.string.key_JAKIM);
		providerJakim.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		providerMWL = (CheckBoxPreference) findPreference(R.string.key_MWL);
		providerMWL.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		providerISNA = (CheckBoxPreference) findPreference(R.string.key_ISNA);
		providerISNA.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		providerEGAS = (CheckBoxPreference) findPreference(R.string.key_EGAS);
		providerEGAS.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		providerOAQU = (CheckBoxPreference) findPreference(R.string.key_OAQU);
		providerOAQU.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		providerUISKS = (CheckBoxPreference) findPreference(R.string.key_UISKS);
		providerUISKS.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		providerUISKH = (CheckBoxPreference) findPreference(R.string.key_UISKH);
		providerUISKH.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		chkArray[0] = providerJakim;
		chkArray[1] = providerMWL;
		chkArray[2] = providerISNA;
		chkArray[3] = providerEGAS;
		chkArray[4] = providerOAQU;
		chkArray[5] = providerUISKS;
		chkArray[6] = providerUISKH;
	
		// With nothing stored the default "key_JAKIM" is used. If the key matches no box's key,
		// ToggleChecked leaves every box unchecked.
		String key_provider_selected = getProviderValue(settings);
		ToggleChecked(key_provider_selected); 

	}

	// Checks only the provider with the given key and stores every provider's state
	private void ToggleChecked(String string) {
		
		// For example, a selected key equal to the second box's key checks chkArray[1] and writes
		// true for it and false for the other six, each with its own commit.
		for (int i = 0; i < chkArray.length; i++)
		{
			if (chkArray[i].getKey().equals(string))
			{
				chkArray[i].setChecked(true);
				settings.edit().putBoolean(chkArray[i].getKey(), true).commit();
			}
			else
			{
				chkArray[i].setChecked(false);
				settings.edit().putBoolean(chkArray[i].getKey(), false).commit();
			}
		}
	}

	private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			ToggleChecked(preference.getKey());
			// Both entries get the same key; getProviderValue reads only key_provider_selected.
			settings.edit().putString("task_provider", preference.getKey()).commit();
			settings.edit().putString("key_provider_selected", preference.getKey()).commit();
	
			// finish runs in onPostExecute about 500 ms later, so the new check stays visible
			// until the screen closes.
			new DelayTask().execute();
			
			// ToggleChecked has already set and stored every box, so the framework must not apply
			// newValue (false when the checked box is tapped again).
			return false;
		}
	};
	
	/**
	 * Resolves a string resource id to the preference key and looks it up through the inherited
	 * String overload.
	 */
	private Preference findPreference(int id) {
		
		return findPreference(getString(id));
	}

	public static String getProviderValue(SharedPreferences settings) {
		
		return settings.getString("key_provider_selected", "key_JAKIM");
	}

	// Closes the screen shortly after a provider is picked
	private class DelayTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// If the sleep is interrupted, the trace is printed and onPostExecute still closes
				// the screen.
				Thread.sleep(500);
			}catch (InterruptedException e) { e.printStackTrace(); }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			finish();
		}
		
		@Override
		protected void onProgressUpdate(Void... params){
		}	
	}

	/**
	 * Loads the reminder settings XML into a PreferenceFragment.
	 */
	public static class MyPreferenceReminderFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_reminders);
		}

	}

}
