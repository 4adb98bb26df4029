/*
 * Builds the main settings screen from the settings_solat XML and keeps it in step with the
 * "MyPrefsFile" shared preferences. init finds each entry, restores the list summaries and values
 * from stored _desc and _value keys, and attaches listeners. Each change listener commits the
 * chosen value together with a marker string under a task key. Choosing a theme also recolours the
 * header at once. The static getters read the stored 24-hour, anti-clock and notification-type
 * values, so code without this activity can read them straight from a SharedPreferences.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

public class PrefsMenu extends PreferenceActivity
{
	static final int pick_kawasan_request = 0;
	/**
	 * Static and shared by all three list listeners, so it holds whichever list value was chosen
	 * last, across instances.
	 */
	private static String dateVal = "Hijri";
	SharedPreferences settings;
	private CheckBoxPreference mTimeScreen;
	private CheckBoxPreference mAntiCLockScreen;
	private PreferenceScreen mAudioScreen;
	private PreferenceScreen mReminderScreen;
	private PreferenceScreen mRamadhanScreen;
	private PreferenceScreen mLocationScreen;
	private ListPreference mHijriList;
	private ListPreference mNotiTypeList;
	private ListPreference mThemeList;
	private PreferenceScreen mAboutScreen;
	private Preference mWaktuScreen;
	private Preference mShareScreen;
	private Button btnBack;

	private SolatDB solatdb;
	
	/**
	 * commit writes synchronously, so the marker is stored before finish closes the screen.
	 */
	private Preference.OnPreferenceClickListener mOnWaktuPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(Preference preference)
		{
			settings.edit().putString("task", "updateJadualByTask").commit();
			finish();
			
			return true;
		}
	};
	
	private Preference.OnPreferenceClickListener mOnSharePreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(Preference preference)
		{
			onClickShare();
			return true;
		}
	};

	/**
	 * newValue for a CheckBoxPreference is a Boolean, so its toString is "true" or "false".
	 * Returning true lets the framework also keep the checkbox state, and the value is copied
	 * under the key that is24jam reads.
	 */
	private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener()
	{
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			boolean check = false;

			if(newValue.toString().equals("true"))
			{
				check = true;
			}

			mTimeScreen.setChecked(check);
			settings.edit().putBoolean("preference_use_24jam", check).commit();
			settings.edit().putString("task24jam", "updateUse24jam").commit();

			return true;
		}
	};

	/**
	 * Mirrors the 24-hour listener for the anti-clock option; the stored boolean is what
	 * isAntiClock returns.
	 */
	private Preference.OnPreferenceChangeListener mOnAntiClockPreferenceChangeListener = new Preference.OnPreferenceChangeListener()
	{
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			boolean check = false;

			if(newValue.toString().equals("true"))
			{
				check = true;
			}

			mAntiCLockScreen.setChecked(check);
			settings.edit().putBoolean("preference_use_anticlock", check).commit();
			settings.edit().putString("taskAntiClock", "updateUseAntiClock").commit();

			return true;
		}
	};

	/**
	 * Returns false, so the framework does not store the value itself; this handler sets it and
	 * saves key+"_desc" and key+"_value". init reads these back as preference_theme_desc and
	 * preference_theme_value.
	 */
	private Preference.OnPreferenceChangeListener mThemeOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() 
	{  
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{  
			int nIndex = 0;  
			ListPreference cListPref = (ListPreference) preference;  
			// newValue must be one of the entry values; otherwise findIndexOfValue gives -1 and
			// the array read below throws ArrayIndexOutOfBoundsException.
			nIndex = cListPref.findIndexOfValue((String) newValue);  
			dateVal = (String) cListPref.getEntryValues()[nIndex];  
			
			cListPref.setValue(dateVal);  
			cListPref.setSummary(cListPref.getEntries()[nIndex]);

			settings.edit().putString(preference.getKey()+"_desc", (String) cListPref.getEntries()[nIndex]).commit();
			settings.edit().putString(preference.getKey()+"_value", dateVal).commit();
			settings.edit().putString("taskTheme", "updateTheme").commit();

			// Runs after the commits because changeHeaderColor reads preference_theme_desc from
			// settings to pick the button and strip drawables.
			changeHeaderColor(dateVal);

			return false;  
		}  
	};

	private Preference.OnPreferenceChangeListener mHijriOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() 
	{  
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{  
			int nIndex = 0;  
			ListPreference cListPref = (ListPreference) preference;  
			nIndex = cListPref.findIndexOfValue((String) newValue);  
			dateVal = (String) cListPref.getEntryValues()[nIndex];  
			
			cListPref.setValue(dateVal);  
			cListPref.setSummary(cListPref.getEntries()[nIndex]);

			settings.edit().putString(preference.getKey()+"_desc", (String) cListPref.getEntries()[nIndex]).commit();
			settings.edit().putString(preference.getKey()+"_value", dateVal).commit();
			// Writes the same "task" key as the waktu and notification listeners, so only the last
			// of these markers is kept.
			settings.edit().putString("task", "updateHijri").commit();

			return false;  
		}  
	};

	private Preference.OnPreferenceChangeListener mNotiTypeOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() 
	{  
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{  
			int nIndex = 0;  
			ListPreference cListPref = (ListPreference) preference;  
			nIndex = cListPref.findIndexOfValue((String) newValue);  
			dateVal = (String) cListPref.getEntryValues()[nIndex];  
			
			cListPref.setValue(dateVal);  
			cListPref.setSummary(cListPref.getEntries()[nIndex]);

			settings.edit().putString(preference.getKey()+"_desc", (String) cListPref.getEntries()[nIndex]).commit();
			// Stores the entry index as an int rather than the value string. init restores it with
			// Integer.toString, so the selection comes back only when each entry value is the text
			// of its own index.
			settings.edit().putInt(preference.getKey()+"_value", nIndex).commit();
			settings.edit().putString("task", "updateNotiType").commit(); 

			return false;  
		}  
	};

	/**
	 * Inflates the same settings_solat XML but attaches none of the listeners or stored summaries
	 * that init sets up.
	 */
	public static class MyPreferenceMenuFragment extends PreferenceFragment 

	{

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_solat);
		}

	}

	/**
	 * Defaults to false when the key was never written.
	 */
	public static boolean is24jam(SharedPreferences settings)
	{
		return settings.getBoolean("preference_use_24jam", false);
	}

	public static boolean isAntiClock(SharedPreferences settings)
	{
		return settings.getBoolean("preference_use_anticlock", false);
	}

	/**
	 * Returns the stored list index, or 0 (the first entry) when none was saved.
	 */
	public static int getNotiType(SharedPreferences settings)
	{
		return settings.getInt("preference_noti_type_value", 0);
	}

	private Preference findPreference(int resId)
	{
		return findPreference(getString(resId));
	}

	private void init()
	{
		// The same file name as PrefsAbout.PREFS_NAME, so the theme values chosen here are the
		// ones the About screen reads.
		settings = getSharedPreferences("MyPrefsFile",MODE_PRIVATE); 
		mAudioScreen = (PreferenceScreen) findPreference(R.string.preference_audio);
		mReminderScreen = (PreferenceScreen) findPreference(R.string.preference_reminder);
		mRamadhanScreen = (PreferenceScreen) findPreference(R.string.preference_ramadhan_alert);
		mLocationScreen = (PreferenceScreen) findPreference(R.string.preference_location);
		mTimeScreen = (CheckBoxPreference) findPreference(R.string.preference_use_24jam);
		mTimeScreen.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		mAntiCLockScreen = (CheckBoxPreference) findPreference(R.string.preference_use_anticlock);
		mAntiCLockScreen.setOnPreferenceChangeListener(mOnAntiClockPreferenceChangeListener);
		mHijriList = (ListPreference) findPreference(R.string.preference_hijri_offset);
		mHijriList.setOnPreferenceChangeListener(mHijriOnPreferenceChangeListener);
		mHijriList.setSummary(settings.getString("preference_hijri_offset_desc", "No offset"));
		// The fallback value "0" pairs with the "No offset" summary shown above.
		mHijriList.setValue(settings.getString("preference_hijri_offset_value", "0"));
		mNotiTypeList = (ListPreference) findPreference(R.string.preference_noti_type);
		mNotiTypeList.setOnPreferenceChangeListener(mNotiTypeOnPreferenceChangeListener);
		mNotiTypeList.setSummary(settings.getString("preference_noti_type_desc", "Standard"));
		mNotiTypeList.setValue(Integer.toString(settings.getInt("preference_noti_type_value", 0)));
		mThemeList = (ListPreference) findPreference(R.string.preference_theme);
		mThemeList.setOnPreferenceChangeListener(mThemeOnPreferenceChangeListener);
		mThemeList.setSummary(settings.getString("preference_theme_desc", "Green"));
		// The default colour pairs with the "Green" summary, matching the Green branch in
		// changeHeaderColor.
		mThemeList.setValue(settings.getString("preference_theme_value", "#96AA39"));
		mShareScreen = (Preference) findPreference(R.string.preference_share);
		mShareScreen.setOnPreferenceClickListener(mOnSharePreferenceClickListener);
		mWaktuScreen = (Preference) findPreference(R.string.preference_waktu);
		mWaktuScreen.setOnPreferenceClickListener(mOnWaktuPreferenceClickListener);
		mAboutScreen = (PreferenceScreen) findPreference(R.string.preference_about_key);
	}

	/**
	 * Sends the app name as subject and a store link as text through a chooser. Any failure only
	 * prints a stack trace, so the screen stays open.
	 */
	protected void onClickShare()
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.waktusolatlite");
			startActivity(Intent.createChooser(i, "Share via..."));
		}
		catch(ActivityNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
		}
	}

	public void onBackClick(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.header_screen);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
		// Looked up through the activity after DISPLAY_SHOW_CUSTOM has been set on the custom
		// header.
		TextView btn = (TextView) findViewById(R.id.textLogoHeader);
		btn.setTypeface(myTypeface2);

		// Must come before init so that the preference lookups find inflated entries.
		addPreferencesFromResource(R.xml.settings_solat);

		init();

		String headerColor = settings.getString("preference_theme_value", "");

		try
		{
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerScreenLayout, headerColor);
			
			getListView().setBackgroundColor(Color.rgb(255,255,255));

			ListView list = getListView();
			list.setDivider(new ColorDrawable(Color.LTGRAY));
			list.setDividerHeight((int) getResources().getDisplayMetrics().density);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Colours the header layout from a colour string such as "#96AA39" and picks the button and
	 * strip drawables by the stored theme name. Color.parseColor throws IllegalArgumentException
	 * on a string it cannot parse. An empty colour changes nothing, and a name that matches no
	 * branch leaves the button and strip backgrounds as they were.
	 */
	private void changeHeaderColor(String newColor)
	{
		if(!newColor.isEmpty())
		{
			View v = getActionBar().getCustomView();

			if(v != null)
			{
				FrameLayout fl = (FrameLayout) v.findViewById(R.id.headerScreenLayout);
				if(fl != null)
					fl.setBackgroundColor(Color.parseColor(newColor));

				// Read from settings rather than passed in, so callers must commit
				// preference_theme_desc first.
				String headerColorName = settings.getString("preference_theme_desc", "");

				btnBack = (Button)v.findViewById(R.id.buttonInfo);
				if(btnBack != null)
				{
					if(!headerColorName.isEmpty())
					{
						if(headerColorName.equals("Green"))
							btnBack.setBackgroundResource(R.drawable.standard_button);
						else if(headerColorName.equals("Red"))
							btnBack.setBackgroundResource(R.drawable.standard_button_red);
						else if(headerColorName.equals("Orange"))
							btnBack.setBackgroundResource(R.drawable.standard_button_orange);
						else if(headerColorName.equals("Blue"))
							btnBack.setBackgroundResource(R.drawable.standard_button_blue);
						else if(headerColorName.equals("Violet"))
							btnBack.setBackgroundResource(R.drawable.standard_button_violet);
						else if(headerColorName.equals("Grey"))
							btnBack.setBackgroundResource(R.drawable.standard_button_grey);
						else if(headerColorName.equals("Pink"))
							btnBack.setBackgroundResource(R.drawable.standard_button_pink);
						else if(headerColorName.equals("Yellow"))
							btnBack.setBackgroundResource(R.drawable.standard_button_yellow);
					}
				}

				// Unlike the button, there is no empty-name check here; an empty name simply
				// matches no branch.
				ImageView img = (ImageView) v.findViewById(R.id.bottom_action_bar_info_divider1);
				if(img != null)
				{
					if(headerColorName.equals("Green"))
						img.setBackgroundResource(R.color.header_background_strip);
					else if(headerColorName.equals("Red"))
						img.setBackgroundResource(R.color.header_background_red_strip);
					else if(headerColorName.equals("Orange"))
						img.setBackgroundResource(R.color.header_background_orange_strip);
					else if(headerColorName.equals("Blue"))
						img.setBackgroundResource(R.color.header_background_blue_strip);
					else if(headerColorName.equals("Violet"))
						img.setBackgroundResource(R.color.header_background_violet_strip);
					else if(headerColorName.equals("Grey"))
						img.setBackgroundResource(R.color.header_background_grey_strip);
					else if(headerColorName.equals("Pink"))
						img.setBackgroundResource(R.color.header_background_pink_strip);
					else if(headerColorName.equals("Yellow"))
						img.setBackgroundResource(R.color.header_background_yellow_strip);
				}
			}

		}
	}
}
