/*
 * Shows the Ramadhan alert screen with two checkboxes and saves each toggle into the shared
 * "MyPrefsFile" store. onCreate builds the custom header, tints it from the stored theme colour
 * and theme name, styles the list, loads the checkbox XML, and attaches one change listener to
 * both boxes. Static getters let other code read each flag, and both default to true when nothing
 * has been saved.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.R;

public class PrefsRamadhan extends PreferenceActivity {

	private CheckBoxPreference mChkTazkirah;
	private CheckBoxPreference mChkBerbuka;
	private Button btnBack;
	private SharedPreferences settings;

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
		btn.setText("Ramadhan Alert");
		// Setting exactly DISPLAY_SHOW_CUSTOM hides the standard title and home, leaving only the
		// custom header.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		String headerColor = settings.getString("preference_theme_value", "");
		
		try
		{	
			// Color.parseColor throws IllegalArgumentException on a malformed stored colour. The
			// try lets the screen still open, but the list styling below is then skipped.
			changeHeaderColor(headerColor);
			
			getListView().setBackgroundColor(Color.rgb(255, 255, 255));
			
			ListView list = getListView();
			list.setDivider(new ColorDrawable(0xFFCCCCCC));
			// Density truncated to int gives the divider height, e.g. 2.0 gives 2 px.
			list.setDividerHeight((int)getResources().getDisplayMetrics().density);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// init looks up the boxes by key, so it must run after this load.
		addPreferencesFromResource(R.xml.settings_ramadhan);

		init();
	}

	/**
	 * Does nothing when the stored colour is empty. Otherwise it paints the header frame with the
	 * parsed colour, then picks a button drawable and a strip colour from the stored theme name. A
	 * name other than Green, Red, Orange, Blue, Violet or Grey leaves both as the layout drew
	 * them.
	 */
	private void changeHeaderColor(String newColor) {
		
		if (!newColor.isEmpty())
		{
    		ActionBar actionBar = getActionBar();
    		
    		View v = actionBar.getCustomView();
    		
    		// getCustomView returns null when no custom view is set; onCreate sets one before this
    		// runs.
    		if (v != null)
    		{
    			FrameLayout frameLayout = (FrameLayout)v.findViewById(R.id.headerScreenLayout);
    			if (frameLayout != null) frameLayout.setBackgroundColor(Color.parseColor(newColor));
    		
    			String headerColorName = settings.getString("preference_theme_desc", "");
    		
    			btnBack = (Button)v.findViewById(R.id.buttonInfo);
    		
    			// The button is only restyled when a theme name is stored. The strip block below
    			// has no such guard, but an empty name matches none of its branches anyway.
    			if (btnBack != null && !headerColorName.isEmpty()) {
    				if (headerColorName.equals("Green")) 
    				{
    					btnBack.setBackgroundResource(R.drawable.standard_button);
    				}
    				else if (headerColorName.equals("Red")) 
    				{	
    					btnBack.setBackgroundResource(R.drawable.standard_button_red);
    				}
    				else if (headerColorName.equals("Orange")) 
    				{	
    					btnBack.setBackgroundResource(R.drawable.standard_button_orange);
    				}
    				else if (headerColorName.equals("Blue")) 
    				{	
    					btnBack.setBackgroundResource(R.drawable.standard_button_blue);
    				}
    				else if (headerColorName.equals("Violet")) 
    				{	
    					btnBack.setBackgroundResource(R.drawable.standard_button_violet);
    				}
    				else if (headerColorName.equals("Grey")) 
    				{	
    					btnBack.setBackgroundResource(R.drawable.standard_button_grey);
    				}
    			}
    		
    			ImageView img = (ImageView)v.findViewById(R.id.bottom_action_bar_info_divider1);
    			if (img != null)
    			{
    				if (headerColorName.equals("Green")) 
    				{
    					img.setBackgroundResource(R.color.header_background_strip);
    				}
    				else if (headerColorName.equals("Red")) 
    				{	
    					img.setBackgroundResource(R.color.header_background_red_strip);
    				}
    				else if (headerColorName.equals("Orange")) 
    				{	
    					img.setBackgroundResource(R.color.header_background_orange_strip);
    				}
    				else if (headerColorName.equals("Blue")) 
    				{	
    					img.setBackgroundResource(R.color.header_background_blue_strip);
    				}
    				else if (headerColorName.equals("Violet")) 
    				{	
    					img.setBackgroundResource(R.color.header_background_violet_strip);
    				}
    				else if (headerColorName.equals("Grey")) 
    				{	
    					img.setBackgroundResource(R.color.header_background_grey_strip);
    				}
    			}
    		}
		}
	}

	private void init() {
		
		// The casts assume the XML declares these keys as checkbox preferences.
		mChkTazkirah = (CheckBoxPreference)findPreference(R.string.preference_tazkirah);
		mChkTazkirah.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		
		mChkBerbuka = (CheckBoxPreference)findPreference(R.string.preference_berbuka);
		mChkBerbuka.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
	}

	private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			// For a CheckBoxPreference newValue is a Boolean, so toString gives "true" or "false";
			// anything else counts as unchecked.
			String newValStr = newValue.toString();
			boolean isChecked = false;
			
			if (newValStr.equals("true")) isChecked = true;
			
			CheckBoxPreference chk = (CheckBoxPreference)preference;
			chk.setChecked(isChecked);
			
			// The flag is stored in MyPrefsFile under the preference's own key. getTazkirahValue
			// and getBerbukaValue read it when those keys are "preference_tazkirah" and
			// "preference_berbuka".
			settings.edit().putBoolean(preference.getKey(), isChecked).commit();
			
			// Returning true also lets the framework apply and persist newValue through the
			// preference's normal path, on top of the copy made above.
			return true;
		}
	};
	
	private Preference findPreference(int id) {
		
		return findPreference(getString(id));
	}

	public static boolean getTazkirahValue(SharedPreferences settings) {
		
		// Defaults to true, so the alert counts as on until the box has been unticked and saved.
		return settings.getBoolean("preference_tazkirah", true);
	}

	public static boolean getBerbukaValue(SharedPreferences settings) {
		
		return settings.getBoolean("preference_berbuka", true);
	}
}
