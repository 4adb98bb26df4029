/*
 * Shows reminder settings for eight prayer times: for each, a list that picks a reminder offset
 * and a ringtone picker. onCreate styles the header and list and loads the XML. It then fills
 * every list's summary and value, and every ringtone's summary, from the shared "MyPrefsFile"
 * store. Two listeners save changes back to that store under the preference key plus "_desc" and
 * "_value", and both return false. Static getters read the saved offset, ringtone path and title
 * for a given prayer name.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

public class PrefsReminder extends PreferenceActivity {

	/**
	 * Static, so it is shared by every instance; the list listener overwrites it on each change
	 * and reads it only within that same call.
	 */
	private static String remVal = "0";
	private SharedPreferences settings;
	private ListPreference mRemZohorList;
	private ListPreference mRemAsarList;
	private ListPreference mRemMaghribList;
	private ListPreference mRemIsyakList;
	private ListPreference mRemImsakList;
	private ListPreference mRemSubuhList;
	private RingtonePreference mRemImsakRingtone;
	private RingtonePreference mRemSubuhRingtone;
	private RingtonePreference mRemSyurukRingtone;
	private RingtonePreference mRemDhuhaRingtone;
	private RingtonePreference mRemZohorRingtone;
	private RingtonePreference mRemAsarRingtone;
	private RingtonePreference mRemMaghribRingtone;
	private RingtonePreference mRemIsyakRingtone;
	private ListPreference mRemSyurukList;
	private ListPreference mRemDhuhaList;
	private Button btnBack;
	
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
		btn.setText("Reminders");
		// With the flags set to exactly DISPLAY_SHOW_CUSTOM, only the custom header shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		String headerColor = settings.getString("preference_theme_value", "");
		
		try
		{
			// Colouring and list styling share one try, so a failure in the colouring skips the
			// list styling as well.
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerScreenLayout, headerColor);
			
			getListView().setBackgroundColor(Color.rgb(255, 255, 255));
			
			ListView list = getListView();
			list.setDivider(new ColorDrawable(0xFFCCCCCC));
			// Density truncated to int, e.g. 1.5 becomes a 1 px divider.
			list.setDividerHeight((int)getResources().getDisplayMetrics().density);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Must precede the lookups below, which return null for keys that are not loaded.
		addPreferencesFromResource(R.xml.settings_reminders);
		
		// REMINDER LIST - START
		mRemImsakList = (ListPreference)findPreference(R.string.imsak_reminder);
		// Every lookup below casts without a check, so each key must exist in the XML with the
		// matching preference type.
		mRemImsakList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		// Summary and value are restored from MyPrefsFile, where the listener saves them. With
		// nothing saved, the list shows "Disabled" and selects "0".
		mRemImsakList.setSummary(settings.getString("reminder_imsak_desc", "Disabled"));
		mRemImsakList.setValue(settings.getString("reminder_imsak_value", "0"));
		
		mRemSubuhList = (ListPreference)findPreference(R.string.subuh_reminder);
		mRemSubuhList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mRemSubuhList.setSummary(settings.getString("reminder_subuh_desc", "Disabled"));
		mRemSubuhList.setValue(settings.getString("reminder_subuh_value", "0"));
		
		mRemSyurukList = (ListPreference)findPreference(R.string.syuruk_reminder);
		mRemSyurukList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mRemSyurukList.setSummary(settings.getString("reminder_syuruk_desc", "Disabled"));
		mRemSyurukList.setValue(settings.getString("reminder_syuruk_value", "0"));
		
		mRemDhuhaList = (ListPreference)findPreference(R.string.dhuha_reminder);
		mRemDhuhaList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mRemDhuhaList.setSummary(settings.getString("reminder_dhuha_desc", "Disabled"));
		mRemDhuhaList.setValue(settings.getString("reminder_dhuha_value", "0"));
		
		mRemZohorList = (ListPreference)findPreference(R.string.zohor_reminder);
		mRemZohorList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mRemZohorList.setSummary(settings.getString("reminder_zohor_desc", "Disabled"));
		mRemZohorList.setValue(settings.getString("reminder_zohor_value", "0"));
		
		mRemAsarList = (ListPreference)findPreference(R.string.asar_reminder);
		mRemAsarList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mRemAsarList.setSummary(settings.getString("reminder_asar_desc", "Disabled"));
		mRemAsarList.setValue(settings.getString("reminder_asar_value", "0"));
		
		mRemMaghribList = (ListPreference)findPreference(R.string.maghrib_reminder);
		mRemMaghribList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mRemMaghribList.setSummary(settings.getString("reminder_maghrib_desc", "Disabled"));
		mRemMaghribList.setValue(settings.getString("reminder_maghrib_value", "0"));
		
		mRemIsyakList = (ListPreference)findPreference(R.string.isya_reminder);
		mRemIsyakList.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mRemIsyakList.setSummary(settings.getString("reminder_isya_desc", "Disabled"));
		mRemIsyakList.setValue(settings.getString("reminder_isya_value", "0"));
		// REMINDER LIST - END
		
		// REMINDER RINGTONE - START
		mRemImsakRingtone = (RingtonePreference)findPreference(R.string.imsak_reminder_ringtone);
		mRemImsakRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		// Only the summary is restored here; the picker is not given the saved path.
		mRemImsakRingtone.setSummary(settings.getString("imsak_reminder_ringtone_desc", "Default"));
		
		mRemSubuhRingtone = (RingtonePreference)findPreference(R.string.subuh_reminder_ringtone);
		mRemSubuhRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		mRemSubuhRingtone.setSummary(settings.getString("subuh_reminder_ringtone_desc", "Default"));
		
		mRemSyurukRingtone = (RingtonePreference)findPreference(R.string.syuruk_reminder_ringtone);
		mRemSyurukRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		mRemSyurukRingtone.setSummary(settings.getString("syuruk_reminder_ringtone_desc", "Default"));
		
		mRemDhuhaRingtone = (RingtonePreference)findPreference(R.string.dhuha_reminder_ringtone);
		mRemDhuhaRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		mRemDhuhaRingtone.setSummary(settings.getString("dhuha_reminder_ringtone_desc", "Default"));
		
		mRemZohorRingtone = (RingtonePreference)findPreference(R.string.zohor_reminder_ringtone);
		mRemZohorRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		mRemZohorRingtone.setSummary(settings.getString("zohor_reminder_ringtone_desc", "Default"));
		
		mRemAsarRingtone = (RingtonePreference)findPreference(R.string.asar_reminder_ringtone);
		mRemAsarRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		mRemAsarRingtone.setSummary(settings.getString("asar_reminder_ringtone_desc", "Default"));
		
		mRemMaghribRingtone = (RingtonePreference)findPreference(R.string.maghrib_reminder_ringtone);
		mRemMaghribRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		mRemMaghribRingtone.setSummary(settings.getString("maghrib_reminder_ringtone_desc", "Default"));
		
		mRemIsyakRingtone = (RingtonePreference)findPreference(R.string.isya_reminder_ringtone);
		mRemIsyakRingtone.setOnPreferenceChangeListener(mOnRingtonePreferenceChangeListener);
		mRemIsyakRingtone.setSummary(settings.getString("isya_reminder_ringtone_desc", "Default"));
		// REMINDER RINGTONE - END
	}

	private Preference.OnPreferenceChangeListener mOnRingtonePreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			RingtonePreference ringtonepreference = (RingtonePreference)preference;
			
			String ringtonePath = (String)newValue;
			
			// The string from the picker is kept as-is for saving; it is parsed only to look up a
			// title.
			Uri uri = Uri.parse(ringtonePath);
			
			Ringtone r = RingtoneManager.getRingtone(PrefsReminder.this, uri);
			
			// A ringtone that cannot be opened still keeps the choice, titled "Unknown".
			String title = r != null ? r.getTitle(PrefsReminder.this) : "Unknown";
			
			// Any title containing "default" in any letter case becomes plain "Default", e.g.
			// "Default ringtone (Chime)" becomes "Default".
			if (title.toLowerCase().contains("default")) title = "Default";
					
			ringtonepreference.setSummary(title);
			
			// getRingtonePath and getRingtoneTitle read waktu + "_reminder_ringtone_value" and
			// "_desc". They line up with these writes when the key is, for example,
			// "subuh_reminder_ringtone".
			settings.edit().putString(ringtonepreference.getKey() + "_desc", title).commit();
			settings.edit().putString(ringtonepreference.getKey() + "_value", ringtonePath).commit();
			
			// Returning false means the preference does not persist newValue itself; the chosen
			// path is kept in MyPrefsFile instead.
			return false;
		}
	};
	
	private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference mRemList = (ListPreference)preference;
			
			// Maps the chosen value back to its position so the entry label at the same index can
			// be shown.
			int idx = mRemList.findIndexOfValue((String)newValue);
			
			// The value is taken from getEntryValues at that index, so it equals newValue.
			remVal = (String)mRemList.getEntryValues()[idx];
			
			mRemList.setValue(remVal);
			
			// Value "0" means no reminder and shows "Disabled"; any other value shows the entry
			// label at the same index.
			mRemList.setSummary(remVal.equals("0") ? "Disabled" : (String)mRemList.getEntries()[idx]);
			
			// The same summary text is saved so onCreate can show it next time without the list.
			settings.edit().putString(preference.getKey() + "_desc", remVal.equals("0") ? "Disabled" : (String)mRemList.getEntries()[idx]).commit();
			
			// getReminderValue parses this string with Integer.parseInt, so every entry value in
			// the XML must be a decimal integer.
			settings.edit().putString(preference.getKey() + "_value", remVal).commit();
			
			// setValue above has already updated the list's selection, so returning false only
			// stops the framework from applying newValue again.
			return false;
		}
	};
	
	/**
	 * Resolves a string resource id to its key and uses the inherited String lookup.
	 */
	private Preference findPreference(int id) {
		
		return findPreference(getString(id));
	}

	public static int getReminderValue(SharedPreferences settings, String waktu) {
		// For example, waktu "zohor" reads "reminder_zohor_value". With nothing saved, the default
		// "0" parses to 0. A non-numeric stored string makes parseInt throw NumberFormatException.
		return Integer.parseInt(settings.getString("reminder_" + waktu + "_value", "0"));
	}

	public static String getRingtonePath(SharedPreferences settings, String waktu) {
		
		// Returns "0" when no ringtone was picked for that prayer, so callers get "0" rather than
		// a URI string.
		return settings.getString(waktu + "_reminder_ringtone_value", "0");
	}
	
	public static String getRingtoneTitle(SharedPreferences settings, String waktu) {
		// Falls back to "Default", the same text the screen shows before any ringtone is picked.
		return settings.getString(waktu + "_reminder_ringtone_desc", "Default");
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
