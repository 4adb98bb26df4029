/*
 * Runs a settings screen for prayer-time alerts, built from R.xml.settings, that mirrors each
 * choice into the private SharedPreferences file MyPrefsFile. onCreate inflates the entries, then
 * init looks each one up, sets its summary from stored state and attaches one of several shared
 * listeners; those listeners and the two audio dialogs are the only code here that writes the
 * file. Picking a custom azan file from the device's audio library disables that time's azan-type
 * list and muazzin choice, and Use Default enables them again. A single MediaPlayer plays
 * previews; it is stopped on pause, on stop and by each dialog button, and released in onDestroy.
 * Static getters read the stored keys back with fallback defaults.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

import java.io.IOException;

/**
 * Every preference field below is filled once in init by a key lookup and cast to
 * CheckBoxPreference or ListPreference; the listeners rely on those casts.
 */
public class Prefs extends PreferenceActivity {

	// PREF azan

	private CheckBoxPreference mChkImsak;
	private CheckBoxPreference mChkSyuruk;
	private CheckBoxPreference mChkDhuha;
	/**
	 * mChkImsak, mChkSyuruk and mChkDhuha take the Sound summary listener, while the prayer
	 * toggles from here on take the Azan one; mChkZohorSilent is the exception and has its own
	 * listener.
	 */
	private CheckBoxPreference mChkSubuh;
	private CheckBoxPreference mChkZohor;
	private CheckBoxPreference mChkZohorSilent;
	private CheckBoxPreference mChkAsar;
	private CheckBoxPreference mChkMaghrib;
	private CheckBoxPreference mChkIsyak;

	/**
	 * Azan-file entries open the audio picker when clicked, and their summary shows the title of
	 * the chosen file.
	 */
	private CheckBoxPreference mChkSubuhAzan;
	private CheckBoxPreference mChkZohorAzan;
	private CheckBoxPreference mChkAsarAzan;
	private CheckBoxPreference mChkMaghribAzan;
	private CheckBoxPreference mChkIsyakAzan;

	private CheckBoxPreference mChkImsakVibrate;
	private CheckBoxPreference mChkSubuhVibrate;
	private CheckBoxPreference mChkSyurukVibrate;
	private CheckBoxPreference mChkDhuhaVibrate;
	private CheckBoxPreference mChkZohorVibrate;
	private CheckBoxPreference mChkAsarVibrate;
	private CheckBoxPreference mChkMaghribVibrate;
	private CheckBoxPreference mChkIsyakVibrate;

	/**
	 * Set by the click listeners just before a dialog opens, so the dialog buttons know which
	 * entry's summary to update; each holds the last clicked entry.
	 */
	private CheckBoxPreference currentChk;
	private CheckBoxPreference currentMuazzinChk;

	/**
	 * Shared preview player, created in onCreate after init; both dialogs play through it, and the
	 * muazzin dialog swaps it for a new instance on each tap.
	 */
	private MediaPlayer mp;

	private Button btnBack;

	private Preference.OnPreferenceClickListener mDialogOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference mCheckBoxPref) {
			// This listener is attached only to CheckBoxPreference entries in init, so the cast
			// holds.
			CheckBoxPreference mChkPref = (CheckBoxPreference) mCheckBoxPref;
			currentChk = mChkPref;
			// The key doubles as the prefix of the stored keys; for example, key azan_subuh gives
			// azan_subuh_path and azan_subuh_path_title.
			openMp3Dialog(mCheckBoxPref.getKey());
			return true;
		}
	};

	private Preference.OnPreferenceClickListener mMuazzinDialogOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference mCheckBoxPref) {
			CheckBoxPreference mChkPref = (CheckBoxPreference) mCheckBoxPref;
			currentMuazzinChk = mChkPref;
			openMuazzinMp3Dialog(mCheckBoxPref.getKey());
			return true;
		}
	};

	/**
	 * Turns the new value into a boolean by its text, so only the string true counts as checked,
	 * and always stores it under the fixed key preference_silent_friday, whatever the entry's own
	 * key is.
	 */
	private Preference.OnPreferenceChangeListener mOnPreferenceSilentChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference mCheckBoxPref, Object val) {
			String Test = val.toString();
			boolean Check = false;
			if (Test.equals("true")) {
				Check = true;
			}
			// Only mChkZohorSilent uses this listener, so the field and the clicked entry are the
			// same object.
			mChkZohorSilent.setChecked(Check);

			settings.edit().putBoolean("preference_silent_friday", Check)
					.commit();
			// Returning true also lets the framework persist the value in its own preferences.
			return true;
		}

	};

	/**
	 * Uses the same text-to-boolean step as the silent listener, but stores the result under the
	 * clicked entry's own key.
	 */
	private Preference.OnPreferenceChangeListener mOnPreferenceMasjidChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference mCheckBoxPref, Object val) {
			String Test = val.toString();
			boolean Check = false;
			if (Test.equals("true")) {
				Check = true;
			}

			CheckBoxPreference mChkPref = (CheckBoxPreference) mCheckBoxPref;

			mChkPref.setChecked(Check);

			settings.edit().putBoolean(mCheckBoxPref.getKey(), Check).commit();
			return true;
		}

	};

	/**
	 * Resolves the picked value to its entry in getEntryValues and keeps it in remVal, then writes
	 * two copies: <key>_desc holds the summary text and <key>_value holds the raw value. Any value
	 * other than full_azan is shown as Short Azan.
	 */
	private Preference.OnPreferenceChangeListener mOnAzanTypePreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference mCheckBoxPref, Object val) {

			ListPreference lstPref = (ListPreference) mCheckBoxPref;

			// Get the index of the value
			CharSequence[] lstPrefEntries = lstPref.getEntryValues();
			int index = lstPref.findIndexOfValue((String) val);
			remVal = (String) lstPrefEntries[index];

			// setValue updates the list itself, because the false return below keeps the framework
			// from doing so.
			lstPref.setValue(remVal);
			lstPref.setSummary(remVal.equals("full_azan") ? "Type : Full Azan"
					: "Type : Short Azan");

			settings.edit()
					.putString(
							mCheckBoxPref.getKey() + "_desc",
							remVal.equals("full_azan") ? "Type : Full Azan"
									: "Type : Short Azan").commit();

			settings.edit().putString(mCheckBoxPref.getKey() + "_value", remVal)
					.commit();

			// Returning false stops the framework from applying the change a second time, since
			// setValue has already applied it.
			return false;
		}

	};

	/**
	 * Last value chosen in any azan-type list; every change overwrites it, so it keeps no state
	 * for a single prayer time.
	 */
	private String remVal = "full_azan";

	/**
	 * Overload that turns a string resource id into its key text before the usual lookup; the
	 * lookup returns null when no entry has that key.
	 */
	private Preference findPreference(int id) {
		return findPreference(getString(id));
	}

	// PREFERENCES REM
	private ListPreference mRemSubuhList;
	private ListPreference mRemZohorList;
	private ListPreference mRemAsarList;
	private ListPreference mRemMaghribList;
	private ListPreference mRemIsyakList;
	/**
	 * Muazzin entries open a list dialog; their stored <key>_value is a row index into
	 * R.array.array_muazzin_entries.
	 */
	private CheckBoxPreference mChkSubuhMuazzin;
	private CheckBoxPreference mChkZohorMuazzin;
	private CheckBoxPreference mChkAsarMuazzin;
	private CheckBoxPreference mChkMaghribMuazzin;
	private CheckBoxPreference mChkIsyakMuazzin;

	/**
	 * Hold the row tapped in the muazzin dialog; selectedMuaazinValue is reset to the stored index
	 * each time that dialog opens.
	 */
	private String selectedMuazzinName;
	private int selectedMuaazinValue;

	/**
	 * Masjid toggles need no summary; their listener only mirrors the value into MyPrefsFile.
	 */
	private CheckBoxPreference mChkSubuhMasjid;
	private CheckBoxPreference mChkZohorMasjid;
	private CheckBoxPreference mChkAsarMasjid;
	private CheckBoxPreference mChkMaghribMasjid;
	private CheckBoxPreference mChkIsyaMasjid;

	/**
	 * Shared by the imsak, syuruk and dhuha toggles. It sets Sound : ON or OFF to match the new
	 * value and copies the value under the entry's key. This listener and the next two differ only
	 * in the summary prefix, which matches the text that validateNoti, validateSound and
	 * validateVibrate set at start-up.
	 */
	private Preference.OnPreferenceChangeListener mNotiOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference mCheckBoxPref, Object val) {
			String Test = val.toString();
			boolean Check = false;
			CheckBoxPreference chkBox;
			if (Test.equals("true")) {
				Check = true;
				chkBox = (CheckBoxPreference) mCheckBoxPref;
				chkBox.setSummary("Sound : ON");
			} else {
				chkBox = (CheckBoxPreference) mCheckBoxPref;
				chkBox.setSummary("Sound : OFF");
			}
			chkBox.setChecked(Check);
			settings.edit().putBoolean(mCheckBoxPref.getKey(), Check).commit();
			return true;
		}

	};

	/**
	 * Same steps as the Sound listener, with the Azan prefix; used by the five prayer toggles.
	 */
	private Preference.OnPreferenceChangeListener mSoundOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference mCheckBoxPref, Object val) {
			String Test = val.toString();
			boolean Check = false;
			CheckBoxPreference chkBox;
			if (Test.equals("true")) {
				Check = true;
				chkBox = (CheckBoxPreference) mCheckBoxPref;
				chkBox.setSummary("Azan : ON");
			} else {
				chkBox = (CheckBoxPreference) mCheckBoxPref;
				chkBox.setSummary("Azan : OFF");
			}
			chkBox.setChecked(Check);
			settings.edit().putBoolean(mCheckBoxPref.getKey(), Check).commit();
			return true;
		}

	};

	/**
	 * Same steps again with the Vibrate prefix; used by all eight vibrate toggles.
	 */
	private Preference.OnPreferenceChangeListener mVibrateOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference mCheckBoxPref, Object val) {
			String Test = val.toString();
			boolean Check = false;
			CheckBoxPreference chkBox;
			if (Test.equals("true")) {
				Check = true;
				chkBox = (CheckBoxPreference) mCheckBoxPref;
				chkBox.setSummary("Vibrate : ON");
			} else {
				chkBox = (CheckBoxPreference) mCheckBoxPref;
				chkBox.setSummary("Vibrate : OFF");
			}
			chkBox.setChecked(Check);
			settings.edit().putBoolean(mCheckBoxPref.getKey(), Check).commit();
			return true;
		}

	};

	/**
	 * The public method with a single View parameter has the shape an android:onClick attribute
	 * needs; it closes the screen.
	 */
	public void onBackClick(View v) {
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// The header layout replaces the title, and DISPLAY_SHOW_CUSTOM below leaves only that
		// custom view showing.
		actionBar.setCustomView(R.layout.header_screen);
		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/Nurkholis.ttf");
		TextView btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.textLogoHeader);
		btn.setTypeface(myTypeface2);
		btn.setText((CharSequence) "Notifications");
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Must come before init, which looks up the entries that this call inflates.
		addPreferencesFromResource(R.xml.settings);
		init();

		// Created after init; the dialogs that use it open only on user input, after onCreate has
		// returned.
		mp = new MediaPlayer();

		// settings is assigned inside init, so this read depends on init having run first.
		String selectedHeaderColor = settings.getString(
				"preference_theme_value", "");

		// Styling errors are printed and ignored, so the screen still opens without the colours.
		try {
			CariMasjidConstants.changeHeaderColor(actionBar, settings,
					R.id.headerScreenLayout, selectedHeaderColor);
			getListView().setBackgroundColor(Color.rgb(255, 255, 255));
			ListView list = getListView();
			list.setDivider(new ColorDrawable(Color.LTGRAY));
			// density converts 1 dp to pixels: 2.0 gives a 2 px divider, and the cast truncates,
			// so 1.5 gives 1 px.
			list.setDividerHeight((int) getResources().getDisplayMetrics().density);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every entry, sets its summary and attaches its listener. Toggle summaries come from
	 * the entry's checked state, while audio, type and muazzin summaries come from MyPrefsFile
	 * with display defaults.
	 */
	private void init() {
		// The change listeners copy every value they get into this file.
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		// Each lookup result is cast without a check, so every key must name an entry of the
		// matching type in R.xml.settings.
		mChkImsak = (CheckBoxPreference) findPreference(R.string.imsak_key);
		validateNoti(mChkImsak);
		mChkImsak
				.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

		mChkSyuruk = (CheckBoxPreference) findPreference(R.string.syuruk_key);
		validateNoti(mChkSyuruk);
		mChkSyuruk
				.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

		mChkDhuha = (CheckBoxPreference) findPreference(R.string.dhuha_key);
		validateNoti(mChkDhuha);
		mChkDhuha
				.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

		mChkSubuh = (CheckBoxPreference) findPreference(R.string.subuh_key);
		validateSound(mChkSubuh);
		mChkSubuh
				.setOnPreferenceChangeListener(mSoundOnPreferenceChangeListener);

		mChkZohor = (CheckBoxPreference) findPreference(R.string.zohor_key);
		validateSound(mChkZohor);
		mChkZohor
				.setOnPreferenceChangeListener(mSoundOnPreferenceChangeListener);

		// This entry gets no summary step; its listener writes the fixed key
		// preference_silent_friday.
		mChkZohorSilent = (CheckBoxPreference) findPreference(R.string.preference_silent_friday);

		mChkZohorSilent
				.setOnPreferenceChangeListener(mOnPreferenceSilentChangeListener);

		mChkAsar = (CheckBoxPreference) findPreference(R.string.asar_key);
		validateSound(mChkAsar);
		mChkAsar.setOnPreferenceChangeListener(mSoundOnPreferenceChangeListener);

		mChkMaghrib = (CheckBoxPreference) findPreference(R.string.maghrib_key);
		validateSound(mChkMaghrib);
		mChkMaghrib
				.setOnPreferenceChangeListener(mSoundOnPreferenceChangeListener);

		mChkIsyak = (CheckBoxPreference) findPreference(R.string.isya_key);
		validateSound(mChkIsyak);
		mChkIsyak
				.setOnPreferenceChangeListener(mSoundOnPreferenceChangeListener);

		// Azan-file entries get a click listener instead of a change listener, so no code here
		// mirrors their checked state; only the dialog buttons write their path keys.
		mChkSubuhAzan = (CheckBoxPreference) findPreference(R.string.subuh_azan_key);
		mChkSubuhAzan
				.setOnPreferenceClickListener(mDialogOnPreferenceClickListener);

		// Shows the stored file title, or Default when no file has been picked.
		mChkSubuhAzan.setSummary("Audio : "
				+ settings.getString("azan_subuh_path_title", "Default"));

		mChkZohorAzan = (CheckBoxPreference) findPreference(R.string.zohor_azan_key);
		mChkZohorAzan
				.setOnPreferenceClickListener(mDialogOnPreferenceClickListener);

		mChkZohorAzan.setSummary("Audio : "
				+ settings.getString("azan_zohor_path_title", "Default"));

		mChkAsarAzan = (CheckBoxPreference) findPreference(R.string.asar_azan_key);
		mChkAsarAzan
				.setOnPreferenceClickListener(mDialogOnPreferenceClickListener);

		mChkAsarAzan.setSummary("Audio : "
				+ settings.getString("azan_asar_path_title", "Default"));

		mChkMaghribAzan = (CheckBoxPreference) findPreference(R.string.maghrib_azan_key);
		mChkMaghribAzan
				.setOnPreferenceClickListener(mDialogOnPreferenceClickListener);

		mChkMaghribAzan.setSummary("Audio : "
				+ settings.getString("azan_maghrib_path_title", "Default"));

		mChkIsyakAzan = (CheckBoxPreference) findPreference(R.string.isya_azan_key);
		mChkIsyakAzan
				.setOnPreferenceClickListener(mDialogOnPreferenceClickListener);

		mChkIsyakAzan.setSummary("Audio : "
				+ settings.getString("azan_isya_path_title", "Default"));

		mChkImsakVibrate = (CheckBoxPreference) findPreference(R.string.imsak_vibrate_key);
		validateVibrate(mChkImsakVibrate);
		mChkImsakVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		mChkSubuhVibrate = (CheckBoxPreference) findPreference(R.string.subuh_vibrate_key);
		validateVibrate(mChkSubuhVibrate);
		mChkSubuhVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		mChkSyurukVibrate = (CheckBoxPreference) findPreference(R.string.syuruk_vibrate_key);
		validateVibrate(mChkSyurukVibrate);
		mChkSyurukVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		mChkDhuhaVibrate = (CheckBoxPreference) findPreference(R.string.dhuha_vibrate_key);
		validateVibrate(mChkDhuhaVibrate);
		mChkDhuhaVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		mChkZohorVibrate = (CheckBoxPreference) findPreference(R.string.zohor_vibrate_key);
		validateVibrate(mChkZohorVibrate);
		mChkZohorVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		mChkAsarVibrate = (CheckBoxPreference) findPreference(R.string.asar_vibrate_key);
		validateVibrate(mChkAsarVibrate);
		mChkAsarVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		mChkMaghribVibrate = (CheckBoxPreference) findPreference(R.string.maghrib_vibrate_key);
		validateVibrate(mChkMaghribVibrate);
		mChkMaghribVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		mChkIsyakVibrate = (CheckBoxPreference) findPreference(R.string.isya_vibrate_key);
		validateVibrate(mChkIsyakVibrate);
		mChkIsyakVibrate
				.setOnPreferenceChangeListener(mVibrateOnPreferenceChangeListener);

		// The summary falls back to the first muazzin name when no description is stored.
		// validateMuazzinType then disables the entry if a custom file is set for this time.
		mChkSubuhMuazzin = (CheckBoxPreference) findPreference(R.string.preference_azan_subuh_muazzin_chk_key);
		mChkSubuhMuazzin
				.setOnPreferenceClickListener(mMuazzinDialogOnPreferenceClickListener);
		mChkSubuhMuazzin.setSummary(settings.getString(
				"preference_azan_subuh_muazzin_chk_key_desc", getMuazzin(0)));
		validateMuazzinType(mChkSubuhMuazzin, "subuh");

		mChkZohorMuazzin = (CheckBoxPreference) findPreference(R.string.preference_azan_zohor_muazzin_chk_key);
		mChkZohorMuazzin
				.setOnPreferenceClickListener(mMuazzinDialogOnPreferenceClickListener);
		mChkZohorMuazzin.setSummary(settings.getString(
				"preference_azan_zohor_muazzin_chk_key_desc", getMuazzin(0)));
		validateMuazzinType(mChkZohorMuazzin, "zohor");

		mChkAsarMuazzin = (CheckBoxPreference) findPreference(R.string.preference_azan_asar_muazzin_chk_key);
		mChkAsarMuazzin
				.setOnPreferenceClickListener(mMuazzinDialogOnPreferenceClickListener);
		mChkAsarMuazzin.setSummary(settings.getString(
				"preference_azan_asar_muazzin_chk_key_desc", getMuazzin(0)));
		validateMuazzinType(mChkAsarMuazzin, "asar");

		mChkMaghribMuazzin = (CheckBoxPreference) findPreference(R.string.preference_azan_maghrib_muazzin_chk_key);
		mChkMaghribMuazzin
				.setOnPreferenceClickListener(mMuazzinDialogOnPreferenceClickListener);
		mChkMaghribMuazzin.setSummary(settings.getString(
				"preference_azan_maghrib_muazzin_chk_key_desc", getMuazzin(0)));
		validateMuazzinType(mChkMaghribMuazzin, "maghrib");

		mChkIsyakMuazzin = (CheckBoxPreference) findPreference(R.string.preference_azan_isya_muazzin_chk_key);
		mChkIsyakMuazzin
				.setOnPreferenceClickListener(mMuazzinDialogOnPreferenceClickListener);
		mChkIsyakMuazzin.setSummary(settings.getString(
				"preference_azan_isya_muazzin_chk_key_desc", getMuazzin(0)));
		validateMuazzinType(mChkIsyakMuazzin, "isya");

		// Both the summary and the list's value are restored from MyPrefsFile, with full_azan as
		// the default, before validateAzanType disables the list when a custom file is active.
		mRemSubuhList = (ListPreference) findPreference(R.string.preference_azan_subuh_type_key);
		mRemSubuhList
				.setOnPreferenceChangeListener(mOnAzanTypePreferenceChangeListener);

		mRemSubuhList
				.setSummary(settings.getString(
						"preference_azan_subuh_type_key_desc",
						"Type : Full Azan"));
		mRemSubuhList.setValue(settings.getString(
				"preference_azan_subuh_type_key_value", "full_azan"));
		validateAzanType(mRemSubuhList, "subuh");

		mRemZohorList = (ListPreference) findPreference(R.string.preference_azan_zohor_type_key);
		mRemZohorList
				.setOnPreferenceChangeListener(mOnAzanTypePreferenceChangeListener);
		mRemZohorList
				.setSummary(settings.getString(
						"preference_azan_zohor_type_key_desc",
						"Type : Full Azan"));
		mRemZohorList.setValue(settings.getString(
				"preference_azan_zohor_type_key_value", "full_azan"));
		validateAzanType(mRemZohorList, "zohor");

		mRemAsarList = (ListPreference) findPreference(R.string.preference_azan_asar_type_key);
		mRemAsarList
				.setOnPreferenceChangeListener(mOnAzanTypePreferenceChangeListener);
		mRemAsarList.setSummary(settings.getString(
				"preference_azan_asar_type_key_desc", "Type : Full Azan"));
		mRemAsarList.setValue(settings.getString(
				"preference_azan_asar_type_key_value", "full_azan"));
		validateAzanType(mRemAsarList, "asar");

		mRemMaghribList = (ListPreference) findPreference(R.string.preference_azan_maghrib_type_key);
		mRemMaghribList
				.setOnPreferenceChangeListener(mOnAzanTypePreferenceChangeListener);
		mRemMaghribList.setSummary(settings.getString(
				"preference_azan_maghrib_type_key_desc", "Type : Full Azan"));
		mRemMaghribList.setValue(settings.getString(
				"preference_azan_maghrib_type_key_value", "full_azan"));
		validateAzanType(mRemMaghribList, "maghrib");

		mRemIsyakList = (ListPreference) findPreference(R.string.preference_azan_isya_type_key);
		mRemIsyakList
				.setOnPreferenceChangeListener(mOnAzanTypePreferenceChangeListener);
		mRemIsyakList.setSummary(settings.getString(
				"preference_azan_isya_type_key_desc", "Type : Full Azan"));
		mRemIsyakList.setValue(settings.getString(
				"preference_azan_isya_type_key_value", "full_azan"));
		validateAzanType(mRemIsyakList, "isya");

		mChkSubuhMasjid = (CheckBoxPreference) findPreference(R.string.preference_masjid_subuh_key);
		mChkSubuhMasjid
				.setOnPreferenceChangeListener(mOnPreferenceMasjidChangeListener);

		mChkZohorMasjid = (CheckBoxPreference) findPreference(R.string.preference_masjid_zohor_key);
		mChkZohorMasjid
				.setOnPreferenceChangeListener(mOnPreferenceMasjidChangeListener);

		mChkAsarMasjid = (CheckBoxPreference) findPreference(R.string.preference_masjid_asar_key);
		mChkAsarMasjid
				.setOnPreferenceChangeListener(mOnPreferenceMasjidChangeListener);

		mChkMaghribMasjid = (CheckBoxPreference) findPreference(R.string.preference_masjid_maghrib_key);
		mChkMaghribMasjid
				.setOnPreferenceChangeListener(mOnPreferenceMasjidChangeListener);

		mChkIsyaMasjid = (CheckBoxPreference) findPreference(R.string.preference_masjid_isya_key);
		mChkIsyaMasjid
				.setOnPreferenceChangeListener(mOnPreferenceMasjidChangeListener);

	}

	/**
	 * Enabled only while azan_<waktu>_path_title is unset or still Default. For example, waktu
	 * subuh with a stored title of Track1 disables the entry. This matches what ToggleAzanType
	 * does after the file dialog closes.
	 */
	private void validateMuazzinType(CheckBoxPreference lst, String waktu) {
		if (settings.getString(("azan_" + waktu) + "_path_title", "Default")
				.equals("Default")) {
			lst.setEnabled(true);
		} else {
			lst.setEnabled(false);
		}

	}

	/**
	 * Same test as validateMuazzinType, applied to the azan-type list for that time.
	 */
	private void validateAzanType(ListPreference lst, String waktu) {
		if (settings.getString(("azan_" + waktu) + "_path_title", "Default")
				.equals("Default")) {
			lst.setEnabled(true);
		} else {
			lst.setEnabled(false);
		}

	}

	/**
	 * Called only from init; the change listeners set the same text on later changes.
	 */
	private void validateNoti(CheckBoxPreference chkBox) {
		if (chkBox.isChecked()) {
			chkBox.setSummary("Sound : ON");
		} else {
			chkBox.setSummary("Sound : OFF");
		}
	}

	private void validateSound(CheckBoxPreference chkBox) {
		if (chkBox.isChecked()) {
			chkBox.setSummary("Azan : ON");
		} else {
			chkBox.setSummary("Azan : OFF");
		}
	}

	private void validateVibrate(CheckBoxPreference chkBox) {
		if (chkBox.isChecked()) {
			chkBox.setSummary("Vibrate : ON");
		} else {
			chkBox.setSummary("Vibrate : OFF");
		}
	}

	/**
	 * Shared between openMp3Dialog and its row listener: the open audio cursor and the path and
	 * title of the last tapped row.
	 */
	Cursor mCursor = null;
	String mPath;
	String mTitle;

	/**
	 * Queries the external audio library and shows it as a single-choice list that plays each
	 * tapped row; on OK it stores the last tapped path and title under keys prefixed with waktu,
	 * which is the clicked entry's key.
	 */
	private void openMp3Dialog(final String waktu) {

		// Rows are sorted by title, and the dialog below lists them in the same cursor order. That
		// is why the clicked index can be used directly as the cursor position. The previous
		// dialog's cursor is closed first, and no file is chosen until a row is tapped.
		if (mCursor != null)
			mCursor.close();
		mPath = null;
		mTitle = null;
		// A null projection returns every column, so both DATA and TITLE are present for the row
		// listener.
		mCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE);

		// custom dialog
		mp3Dialog = new AlertDialog.Builder(this)
				.setTitle("Azan File")

				.setSingleChoiceItems(mCursor, -1,
						MediaStore.Audio.Media.TITLE,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mCursor.moveToPosition(which);
								// DATA is the file path passed to setDataSource, and TITLE is the
								// text the summary shows.
								mPath = mCursor.getString(mCursor
										.getColumnIndex(MediaStore.Audio.Media.DATA));
								mTitle = mCursor.getString(mCursor
										.getColumnIndex(MediaStore.Audio.Media.TITLE));

								try {
									// reset returns the player to idle so a new source can be set
									// even while a preview is playing; prepare blocks until the
									// file is ready to start.
									mp.reset();
									mp.setDataSource(mPath);
									mp.prepare();
									mp.start();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						})

				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Every button calls stopMusic, so a preview never outlives the dialog.
						stopMusic();
						// OK with no row tapped keeps the stored choice.
						if (mPath != null) {
							settings.edit().putString(waktu + "_path", mPath)
									.commit();
							settings.edit().putString(waktu + "_path_title", mTitle)
									.commit();
							currentChk.setSummary("Audio : " + mTitle);
							// A custom file disables the type list and the muazzin choice for this
							// time.
							ToggleAzanType(waktu, false);
						}
						dialog.dismiss();
						// Clearing the field drops the reference to the dismissed dialog.
						mp3Dialog = null;
					}
				})

				.setNeutralButton("Use Default",
						new DialogInterface.OnClickListener() {
							// Writes the literal Default to both keys, which is the value
							// validateAzanType and validateMuazzinType test for, and enables the
							// two entries again.
							public void onClick(DialogInterface dialog, int id) {
								stopMusic();
								settings.edit()
										.putString(waktu + "_path", "Default")
										.commit();
								settings.edit()
										.putString(waktu + "_path_title",
												"Default").commit();
								currentChk.setSummary("Audio : Default");
								ToggleAzanType(waktu, true);
								dialog.dismiss();
								mp3Dialog = null;

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							// Cancel stores nothing, so the earlier choice and summary stay.
							public void onClick(DialogInterface dialog, int id) {
								stopMusic();
								dialog.dismiss();
								mp3Dialog = null;

							}
						}).create();

		mp3Dialog.show();
	}

	/**
	 * waktu here is the muazzin entry's key, so the index is read from <key>_value, the same key
	 * that OK writes. The stored index, 0 when unset, preselects a row; a stored 3 checks row 3.
	 */
	private void openMuazzinMp3Dialog(final String waktu) {

		String selectedMuazzin = settings.getString(waktu + "_value", "0");
		int intSelectedMuazzin = Integer.parseInt(selectedMuazzin);
		// OK without a tap saves the checked row, not an index left from another dialog.
		selectedMuaazinValue = intSelectedMuazzin;

		muazzinMp3Dialog = new AlertDialog.Builder(this)
				.setTitle("Select muazzin")

				.setSingleChoiceItems(
						getResources().getStringArray(
								R.array.array_muazzin_entries),
						intSelectedMuazzin,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Every tap plays the same URI, so rows differ only in the index
								// and name that get saved.
								selectedMuazzinName = getResources()
										.getStringArray(
												R.array.array_muazzin_entries)[which];
								selectedMuaazinValue = which;
								// Accessing the raw mp3 file
								Uri soundUri = Uri
										.parse("android.resource://com.pelrivex.waktusolatlite/2131099648");
								try {
									// create returns a new player that is already prepared, so
									// this one replaces the player released here.
									mp.release();
									mp = MediaPlayer.create(Prefs.this,
											soundUri);
									mp.start(); // no need to call prepare();
												// create() does that for you
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}

						})

				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						stopMusic();

						// Stores both the display text and the index. The static getMuazzin reads
						// the _value copy back when the key has the form
						// preference_azan_<waktu>_muazzin_chk_key.
						settings.edit().putString(
								currentMuazzinChk.getKey() + "_desc",
								getMuazzin(selectedMuaazinValue)).commit();

						settings.edit().putString(
								(currentMuazzinChk.getKey() + "_value"),
								Integer.toString(selectedMuaazinValue))
								.commit();

						currentMuazzinChk
								.setSummary(getMuazzin(selectedMuaazinValue));

						dialog.dismiss();
						muazzinMp3Dialog = null;

					}
				})

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							// Cancel only stops the preview; the stored index and summary stay
							// unchanged.
							public void onClick(DialogInterface dialog, int id) {
								stopMusic();
								dialog.dismiss();
								muazzinMp3Dialog = null;

							}
						}).create();

		muazzinMp3Dialog.show();
	}

	/**
	 * Each field is set while its dialog is open and cleared by the dialog's buttons.
	 */
	private AlertDialog mp3Dialog;
	private AlertDialog muazzinMp3Dialog;

	/**
	 * waktu is the azan-file entry's key. Only the five azan_<time> keys match, and any other key
	 * changes nothing. Both entries of a time change together, the same pairing that
	 * validateAzanType and validateMuazzinType use.
	 */
	private void ToggleAzanType(String waktu, boolean isEnabled) {

		if (waktu.equals("azan_subuh")) {
			mRemSubuhList.setEnabled(isEnabled);
			mChkSubuhMuazzin.setEnabled(isEnabled);
		} else if (waktu.equals("azan_zohor")) {
			mRemZohorList.setEnabled(isEnabled);
			mChkZohorMuazzin.setEnabled(isEnabled);
		} else if (waktu.equals("azan_asar")) {
			mRemAsarList.setEnabled(isEnabled);
			mChkAsarMuazzin.setEnabled(isEnabled);
		} else if (waktu.equals("azan_maghrib")) {
			mRemMaghribList.setEnabled(isEnabled);
			mChkMaghribMuazzin.setEnabled(isEnabled);
		} else if (waktu.equals("azan_isya")) {
			mRemIsyakList.setEnabled(isEnabled);
			mChkIsyakMuazzin.setEnabled(isEnabled);
		}

	}

	/**
	 * Stops the shared preview; called by every dialog button and by onPause and onStop.
	 */
	private void stopMusic() {
		if (mp != null) {
			mp.stop();
		}

	}

	/**
	 * Stops any preview when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopMusic();
	}

	/**
	 * Releases the player and closes the last audio cursor, because nothing here uses them after
	 * this point.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null)
			mp.release();
		if (mCursor != null)
			mCursor.close();
	}

	/**
	 * Handle to MyPrefsFile, assigned at the start of init; every listener and dialog button
	 * writes through it.
	 */
	SharedPreferences settings;

	/**
	 * Reads preference_masjid_<waktu>_key and returns true when it is unset; waktu subuh reads
	 * preference_masjid_subuh_key. The preferences arrive as a parameter, so no instance of this
	 * activity is needed.
	 */
	public static boolean getDisplayMasjid(SharedPreferences settings,
			String waktu) {
		return settings.getBoolean("preference_masjid_" + waktu + "_key", true);
	}

	/**
	 * Returns the raw list value, or full_azan when unset; this is the _value copy the type
	 * listener writes, such as preference_azan_zohor_type_key_value for waktu zohor.
	 */
	public static String getAzanType(SharedPreferences settings, String waktu) {
		return settings.getString("preference_azan_" + waktu
				+ "_type_key_value", "full_azan");
	}

	/**
	 * Returns the muazzin row index as text, 0 when unset, so the caller has to parse it.
	 */
	public static String getMuazzin(SharedPreferences settings, String waktu) {
		return settings.getString(("preference_azan_" + waktu)
				+ "_muazzin_chk_key_value", "0");
	}

	/**
	 * Builds the summary text from a row index; 0 gives Muazzin : followed by the first entry of
	 * R.array.array_muazzin_entries.
	 */
	private String getMuazzin(int item) {
		return "Muazzin : "
				+ getResources().getStringArray(R.array.array_muazzin_entries)[item];
	}

	/**
	 * Reads <waktu>_key and returns true when it is unset; the caller supplies the whole prefix.
	 */
	public static boolean getAzan(SharedPreferences settings, String waktu) {
		return settings.getBoolean(waktu + "_key", true);
	}

	/**
	 * Reads <waktu>_vibrate and returns true when it is unset.
	 */
	public static boolean getAzanVibrate(SharedPreferences settings,
			String waktu) {
		return settings.getBoolean(waktu + "_vibrate", true);
	}

}
