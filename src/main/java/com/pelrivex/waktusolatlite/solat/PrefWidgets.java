/*
 * Shows a preference screen of checkboxes, one for each of eight prayer times, that control what
 * the widgets display. onCreate styles the action bar with a custom header, font and theme
 * colours, loads the preference XML, and then calls init. init opens the MyPrefsFile preferences
 * and attaches one shared change listener to every checkbox. That listener copies each new checked
 * state into MyPrefsFile under the preference's own key. The settings field is set only in init,
 * so init must run before the listener fires or the header colour is read.
 */
package com.pelrivex.waktusolatlite.solat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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

@SuppressLint("NewApi")
public class PrefWidgets extends PreferenceActivity {

    /**
     * One checkbox per prayer time; init looks each one up by its string-resource key.
     */
    private CheckBoxPreference mChkImsak;
    private CheckBoxPreference mChkSubuh;
    private CheckBoxPreference mChkSyuruk;
    private CheckBoxPreference mChkDhuha;
    private CheckBoxPreference mChkZohor;
    private CheckBoxPreference mChkAsar;
    private CheckBoxPreference mChkMaghrib;
    private CheckBoxPreference mChkIsyak;
	private Button btnBack;

    private MediaPlayer mp;
    private String mp3_array[];
    /**
     * MyPrefsFile preferences, assigned in init and read by onCreate, changeHeaderColor and the
     * change listener.
     */
    SharedPreferences settings;
    private AlertDialog mp3Dialog;
    String mPath;
    String mTitle;
    Cursor mCursor = null;


    /**
     * Turns a string resource id into the key string before the framework lookup; the result is
     * null when no preference has that key.
     */
    private Preference findPreference(int i) {
        return findPreference(getString(i));
    }

    private Preference.OnPreferenceChangeListener mNotiOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object obj) {
            // The new value arrives as an Object; comparing its text with "true" maps Boolean true
            // to true and anything else to false.
            boolean value = obj.toString().equals("true") ? true : false;
            CheckBoxPreference chk = (CheckBoxPreference) preference;
            chk.setChecked(value);
            // commit writes synchronously, so the value is stored before the listener returns;
            // returning true also lets the preference framework apply the change.
            settings.edit().putBoolean(preference.getKey() , value).commit();

            return true;
        }
    };

    public void onBackClick(View v) {
        // Closes this screen when invoked as a click handler.
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        // The custom header layout replaces the standard title, and DISPLAY_SHOW_CUSTOM below
        // shows only that layout.
        actionBar.setCustomView( R.layout.header_screen);
        // The font is loaded from the app's assets; if the file is missing, this throws before any
        // preference is set up.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(),"fonts/Nurkholis.ttf");
        TextView btn = (TextView)actionBar.getCustomView().findViewById(R.id.textLogoHeader);
        btn.setTypeface(myTypeface);
        btn.setText("Widgets");

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The preference XML must load before init, because init finds each checkbox in this
        // hierarchy and uses it without a null check.
        addPreferencesFromResource(R.xml.settings_widgets);

        init();

        // The player is created only here and released in onDestroy.
        mp = new MediaPlayer();

        // An empty stored colour leaves the header as the layout defines it.
        String headerColor = settings.getString("preference_theme_value","");

        // Color.parseColor throws IllegalArgumentException for an unrecognised string; the catch
        // keeps the screen open, but the list styling after that call is then skipped.
        try{
            changeHeaderColor(headerColor);
            getListView().setBackgroundColor(Color.rgb(255,255,255));

            ListView list = getListView();
            list.setDivider(new ColorDrawable(Color.LTGRAY));
            // Divider one density-independent pixel thick: density 2.0 gives a 2-pixel line, and
            // 1.5 truncates to 1.
            list.setDividerHeight((int) getResources().getDisplayMetrics().density);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null)
            mp.release();
    }

    private void changeHeaderColor(String newColor){

        if(!newColor.isEmpty()){

            View v = getActionBar().getCustomView();
            if(v != null){
                FrameLayout fl = (FrameLayout) v.findViewById(R.id.headerScreenLayout);
                if(fl != null){

                    fl.setBackgroundColor(Color.parseColor(newColor));
                }

                // The theme name picks matching button and strip drawables. Only Green, Red,
                // Orange, Blue, Violet and Grey are recognised, and any other name leaves both as
                // the layout set them.
                String headerColorName = settings.getString("preference_theme_desc","");
                btnBack = (Button) v.findViewById(R.id.buttonInfo);

                if(btnBack != null){

                    if(!headerColorName.isEmpty()){

                        if(headerColorName.equals("Green")){
                            btnBack.setBackgroundResource(R.drawable.standard_button);
                        }else if(headerColorName.equals("Red")){
                            btnBack.setBackgroundResource(R.drawable.standard_button_red);
                        }
                        else if(headerColorName.equals("Orange")){
                            btnBack.setBackgroundResource(R.drawable.standard_button_orange);
                        }
                        else if(headerColorName.equals("Blue")){
                            btnBack.setBackgroundResource(R.drawable.standard_button_blue);
                        }
                        else if(headerColorName.equals("Violet")){
                            btnBack.setBackgroundResource(R.drawable.standard_button_violet);
                        }
                        else if(headerColorName.equals("Grey")){
                            btnBack.setBackgroundResource(R.drawable.standard_button_grey);
                        }

                    }
                }

                ImageView img = (ImageView) v.findViewById(R.id.bottom_action_bar_info_divider1);
                if(img != null){

                    // Unlike the button branch, this runs even when the name is empty, but an
                    // empty name matches none of the cases and changes nothing.
                    if(headerColorName.equals("Green")){
                        img.setBackgroundResource(R.color.header_background_strip);
                    }else if(headerColorName.equals("Red")){
                        img.setBackgroundResource(R.color.header_background_red_strip);
                    }
                    else if(headerColorName.equals("Orange")){
                        img.setBackgroundResource(R.color.header_background_orange_strip);
                    }
                    else if(headerColorName.equals("Blue")){
                        img.setBackgroundResource(R.color.header_background_blue_strip);
                    }
                    else if(headerColorName.equals("Violet")){
                        img.setBackgroundResource(R.color.header_background_violet_strip);
                    }
                    else if(headerColorName.equals("Grey")){
                        img.setBackgroundResource(R.color.header_background_grey_strip);
                    }

                }

            }
        }
    }

    private void init(){

        // Same preference file name that the azan service opens, in private mode.
        settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        mChkImsak = (CheckBoxPreference) findPreference(R.string.display_imsak_widget_key);
        mChkImsak.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

        mChkSubuh = (CheckBoxPreference) findPreference(R.string.display_subuh_widget_key);
        mChkSubuh.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

        mChkSyuruk = (CheckBoxPreference) findPreference(R.string.display_syuruk_widget_key);
        mChkSyuruk.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

        mChkDhuha = (CheckBoxPreference) findPreference(R.string.display_dhuha_widget_key);
        mChkDhuha.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

        mChkZohor = (CheckBoxPreference) findPreference(R.string.display_zohor_widget_key);
        mChkZohor.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

        mChkAsar = (CheckBoxPreference) findPreference(R.string.display_asar_widget_key);
        mChkAsar.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

        mChkMaghrib = (CheckBoxPreference) findPreference(R.string.display_maghrib_widget_key);
        mChkMaghrib.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

        mChkIsyak = (CheckBoxPreference) findPreference(R.string.display_isyak_widget_key);
        mChkIsyak.setOnPreferenceChangeListener(mNotiOnPreferenceChangeListener);

    }

    /**
     * Reads preference_masjid_<waktu>_key; when the key was never set, the masjid is shown.
     */
    public static boolean getDisplayMasjid(SharedPreferences settings, String waktu){
        return settings.getBoolean("preference_masjid_" + waktu + "_key", true);

    }

    /**
     * For example, waktu zohor reads preference_azan_zohor_type_key_value and falls back to
     * full_azan.
     */
    public static String getAzanType(SharedPreferences settings, String waktu){
        return settings.getString("preference_azan_" + waktu +"_type_key_value","full_azan");
    }

    /**
     * Reads <waktu>_key, so subuh reads subuh_key; azan is on by default.
     */
    public static boolean getAzan(SharedPreferences settings, String waktu){
        return settings.getBoolean(waktu + "_key", true);
    }

    /**
     * Reads <waktu>_vibrate, with vibration on by default.
     */
    public static boolean getAzanVibrate(SharedPreferences settings, String waktu){
        return settings.getBoolean(waktu + "_vibrate", true);
    }

}
