/*
 * Shows a full-screen reminder titled "Tazkirah" that can appear over the lock screen and turn the
 * display on, with its header and close button coloured from the saved theme. onCreate builds the
 * screen, then starts a three-minute CountDownTimer; the close button, the back key and the
 * timer's end all go through doClose, which cancels that timer, brings the home screen forward and
 * finishes. The cdTimer field is the state these paths share, and onDestroy cancels it as well if
 * the screen ends another way. The remaining helpers pick mosque drawables per country and prayer,
 * using a fresh Random for the multi-picture sets, and convert text to display case.
 */
package com.pelrivex.waktusolatlite;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class TazkirahActivity extends Activity {

	private ImageView imgAzanMasjid;
	
	private TextView txtAzanPrayerName;
	private TextView txtAzanPrayerTime;
	private TextView txtAzanCityName;
	private Window wind;
	private SharedPreferences settings;
	
	/**
	 * Countdown started in onCreate; doClose and onDestroy both cancel it and set it to null, so
	 * whichever runs second sees null and does nothing.
	 */
	private CountDownTimer cdTimer;
    private ImageButton btnClose;
    /**
     * Holds the "waktu" intent extra; it stays "" when the intent has no extras, and
     * Bundle.getString gives null if extras exist without that key.
     */
    String waktu = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tazkirah);
        
        // Any exception from the action bar, font or view lookups is printed and onCreate carries
        // on, so the timer and window flags below are still set up when this part fails;
        // getActionBar returning null, for example, lands here.
        try{
	        ActionBar actionBar = getActionBar();
	        actionBar.setCustomView(R.layout.header_azan);
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        
	        Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
	        TextView textLogo = (TextView) findViewById(R.id.textLogoHeader);
	        textLogo.setTypeface(myTypeface2);
	        textLogo.setText("Tazkirah");
	        
	        // The file name comes from WaktuSolatApp.PREFS_NAME so every screen reads the same saved
	        // theme.
	        settings = getSharedPreferences(WaktuSolatApp.PREFS_NAME, MODE_PRIVATE);
	        // An empty string is passed on when no theme has been saved yet.
	        String headerColor = settings.getString("preference_theme_value", "");
	        
	        // A separate try keeps a theming failure from skipping the text view lookups and title
	        // below.
	        try{
            	CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerAzanLayout, headerColor);
	            
	            String headerColorName = settings.getString("preference_theme_desc", "");
	            btnClose = (ImageButton) findViewById(R.id.buttonCloseAzan);
	            // The stored theme description picks the close button's drawable by exact,
	            // case-sensitive name; an empty description or any other name, such as "green" or
	            // "Pink", leaves the layout's own background in place.
	            if(btnClose != null && !headerColorName.isEmpty()){
	            	if(headerColorName.equals("Green")){
		            	btnClose.setBackgroundResource(R.drawable.standard_button);
		            }else if(headerColorName.equals("Red")){
		            	btnClose.setBackgroundResource(R.drawable.standard_button_red);
		            }else if(headerColorName.equals("Orange")){
		            	btnClose.setBackgroundResource(R.drawable.standard_button_orange);
		            }else if(headerColorName.equals("Blue")){
		            	btnClose.setBackgroundResource(R.drawable.standard_button_blue);
		            }else if(headerColorName.equals("Violet")){
		            	btnClose.setBackgroundResource(R.drawable.standard_button_violet);
		            }else if(headerColorName.equals("Grey")){
		            	btnClose.setBackgroundResource(R.drawable.standard_button_grey);
		            }
	            }
	            
            }catch(Exception ezz){
            	ezz.printStackTrace();
            }
	        
	        txtAzanPrayerName = (TextView) findViewById(R.id.txtAzanPrayerName);
	        txtAzanPrayerTime  = (TextView) findViewById(R.id.txtAzanPrayerTime);
	        txtAzanCityName  = (TextView) findViewById(R.id.txtAzanCityName);
	        
            
			// getExtras returns null when the intent carries no extras, so the guard keeps waktu
			// at its empty default.
			Bundle extras = getIntent().getExtras(); 
			if(extras !=null)
			{
				waktu = extras.getString("waktu");
				
			}
	        
	        
	        // The city text view carries a fixed greeting here; if the layout lacks that view the
	        // call throws and the outer catch takes over.
	        txtAzanCityName.setText("Salam Tazkirah");
	        
        }catch(Exception e){
        	e.printStackTrace();
        }
        // close the screen automatically after 3 minutes
        cdTimer = new CountDownTimer(180000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                doClose();
            }
         }.start();
		
        try{
        	
        	// These flags let the window show over the keyguard, dismiss a non-secure keyguard and
        	// switch the display on, so the reminder is visible when the device was locked and
        	// asleep; they are set during onCreate, before the window is first shown.
        	wind = this.getWindow();
        	wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        	wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    		
        }catch(Exception ex){
        	ex.printStackTrace();
        }

	}

	@SuppressLint("NewApi")
	private void doUnlock() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			try{
				wind = this.getWindow();
	    	    wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	    	    wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	    	    wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			try
			{
				//Disable the LockScreen/keyguard
				KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock myKL = myKM.newKeyguardLock("MyKeyguardLock");
				myKL.disableKeyguard();
				//turn on the screen
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock myWL = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
				myWL.acquire();
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a fixed picture per country with no randomness; country must not be null because
	 * equals is called on it, and any unknown value such as "thailand" keeps the initial Malaysian
	 * picture.
	 */
	private int getMasjidSubuh(String country){
        int masjidResId = R.drawable.malaysia_mosque_subuh; //default malaysia
        
        if(country.equals("malaysia")){
        	masjidResId = R.drawable.malaysia_mosque_subuh;
        }else if(country.equals("brunei")){
        	masjidResId = R.drawable.brunei_malam1;
        }else if(country.equals("indonesia")){
        	masjidResId = R.drawable.indonesia_masjid_jakarta_malam;
        }else if(country.equals("singapore")){
        	masjidResId = R.drawable.singapore_subuh1;
        }
        return masjidResId;
	}
	
	
	/**
	 * Chooses a new random daytime picture on every call through the country's day picker; country
	 * must not be null, and any unlisted country uses the Malaysian set.
	 */
	private int getMasjidZuhur(String country){
        int masjidResId;
        if(country.equals("malaysia")){
        	masjidResId = getMasjidSiangIdMalaysia();
        }else if(country.equals("brunei")){
        	masjidResId = getMasjidSiangIdBrunei();
        }else if(country.equals("indonesia")){
        	masjidResId = getMasjidSiangIdIndonesia();
        }else if(country.equals("singapore")){
        	masjidResId = getMasjidSiangIdSingapore();
        }else{
        	masjidResId = getMasjidSiangIdMalaysia(); //default malaysia
        }
        
        return masjidResId;
	}
	
	/**
	 * Same as the midday choice except that Singapore draws from its own two afternoon pictures
	 * instead of its three daytime ones.
	 */
	private int getMasjidAsar(String country){
        int masjidResId;
        if(country.equals("malaysia")){
        	masjidResId = getMasjidSiangIdMalaysia();
        }else if(country.equals("brunei")){
        	masjidResId = getMasjidSiangIdBrunei();
        }else if(country.equals("indonesia")){
        	masjidResId = getMasjidSiangIdIndonesia();
        }else if(country.equals("singapore")){
        	masjidResId = getMasjidAsarIdSingapore();
        }else{
        	masjidResId = getMasjidSiangIdMalaysia(); //default malaysia
        }
        
        return masjidResId;
	}
	
	/**
	 * Brunei has no separate sunset set and reuses its night picker; the other three countries
	 * draw from their sunset sets.
	 */
	private int getMasjidMaghrib(String country){
        int masjidResId;
        if(country.equals("malaysia")){
        	masjidResId = getMasjidMaghribIdMalaysia();
        }else if(country.equals("brunei")){
        	masjidResId = getMasjidMalamIdBrunei();
        }else if(country.equals("indonesia")){
        	masjidResId = getMasjidMaghribIdIndonesia();
        }else if(country.equals("singapore")){
        	masjidResId = getMasjidMaghribIdSingapore();
        }else{
        	masjidResId = getMasjidMaghribIdMalaysia(); //default malaysia
        }
        
        return masjidResId;
	}
	
	/**
	 * Singapore gets a single fixed night picture; the others draw at random from their night
	 * sets, with Malaysia's used for unlisted countries.
	 */
	private int getMasjidIsyak(String country){
        int masjidResId;
        if(country.equals("malaysia")){
        	masjidResId = getMasjidMalamIdMalaysia();
        }else if(country.equals("brunei")){
        	masjidResId = getMasjidMalamIdBrunei();
        }else if(country.equals("indonesia")){
        	masjidResId = getMasjidMalamIdIndonesia();
        }else if(country.equals("singapore")){
        	masjidResId = R.drawable.singapore_isyak1;
        }else{
        	masjidResId = getMasjidMalamIdMalaysia(); //default malaysia
        }
        
        return masjidResId;
	}
	
	
	/**
	 * nextInt(12) yields 0 to 11 and adding 1 gives 1 to 12, one case each; a draw of 4 becomes 5
	 * and returns siang5. Each call builds a new Random, so repeated calls are independent draws.
	 */
	private int getMasjidSiangIdMalaysia() {

		int minSiang = 1;
		int maxSiang = 12;
		Random siangRandom = new Random();
		int masjidId = siangRandom.nextInt(maxSiang) + minSiang;
		int masjidResId = R.drawable.malaysia_mosque_siang1;
		switch (masjidId) {
		case 1:
			masjidResId = R.drawable.malaysia_mosque_siang1;
			break;
		case 2:
			masjidResId = R.drawable.malaysia_mosque_siang2;
			break;
		case 3:
			masjidResId = R.drawable.malaysia_mosque_siang3;
			break;
		case 4:
			masjidResId = R.drawable.malaysia_mosque_siang4;
			break;
		case 5:
			masjidResId = R.drawable.malaysia_mosque_siang5;
			break;
		case 6:
			masjidResId = R.drawable.malaysia_mosque_siang6;
			break;
		case 7:
			masjidResId = R.drawable.malaysia_mosque_siang7;
			break;
		case 8:
			masjidResId = R.drawable.malaysia_mosque_siang8;
			break;
		case 9:
			masjidResId = R.drawable.malaysia_mosque_siang9;
			break;
		case 10:
			masjidResId = R.drawable.malaysia_mosque_siang10;
			break;
		case 11:
			masjidResId = R.drawable.malaysia_mosque_siang11;
			break;
		case 12:
			masjidResId = R.drawable.malaysia_mosque_siang12;
			break;

		}
		return masjidResId;
	}

	/**
	 * Draws 1 to 4 as nextInt(4) + 1 and maps each to a night picture; a raw draw of 0 becomes 1
	 * and returns malam1.
	 */
	private int getMasjidMalamIdMalaysia() {
		int minMalam = 1;
		int maxMalam = 4;
		Random malamRandom = new Random();
		int masjidId = malamRandom.nextInt(maxMalam) + minMalam;
		int masjidResId = R.drawable.malaysia_mosque_malam1;
		switch (masjidId) {

		case 1:
			masjidResId = R.drawable.malaysia_mosque_malam1;
			break;
		case 2:
			masjidResId = R.drawable.malaysia_mosque_malam2;
			break;
		case 3:
			masjidResId = R.drawable.malaysia_mosque_malam3;
			break;
		case 4:
			masjidResId = R.drawable.malaysia_mosque_malam4;
			break;

		}
		return masjidResId;
	}
	
	/**
	 * Same 1 to 4 draw as the night picker, mapped to the four sunset pictures; the first one has
	 * no number suffix.
	 */
	private int getMasjidMaghribIdMalaysia() {
		int minMalam = 1;
		int maxMalam = 4;
		Random malamRandom = new Random();
		int masjidId = malamRandom.nextInt(maxMalam) + minMalam;
		int masjidResId = R.drawable.malaysia_mosque_maghrib;
		switch (masjidId) {

		case 1:
			masjidResId = R.drawable.malaysia_mosque_maghrib;
			break;
		case 2:
			masjidResId = R.drawable.malaysia_mosque_maghrib2;
			break;
		case 3:
			masjidResId = R.drawable.malaysia_mosque_maghrib3;
			break;
		case 4:
			masjidResId = R.drawable.malaysia_mosque_maghrib4;
			break;

		}
		return masjidResId;
	}
	
	/**
	 * Draws 1 to 4 and returns one of four Brunei daytime pictures.
	 */
	private int getMasjidSiangIdBrunei() {

		int minSiang = 1;
		int maxSiang = 4;
		Random siangRandom = new Random();
		int masjidId = siangRandom.nextInt(maxSiang) + minSiang;
		int masjidResId = R.drawable.brunei_siang1;
		switch (masjidId) {
		case 1:
			masjidResId = R.drawable.brunei_siang1;
			break;
		case 2:
			masjidResId = R.drawable.brunei_siang2;
			break;
		case 3:
			masjidResId = R.drawable.brunei_siang3;
			break;
		case 4:
			masjidResId = R.drawable.brunei_siang4;
			break;

		}
		return masjidResId;
	}
	
	/**
	 * Serves both Brunei sunset and night, drawing 1 to 4 over the same four pictures.
	 */
	private int getMasjidMalamIdBrunei() {

		int minMalam = 1;
		int maxMalam = 4;
		Random malamRandom = new Random();
		int masjidId = malamRandom.nextInt(maxMalam) + minMalam;
		int masjidResId = R.drawable.brunei_malam1;
		switch (masjidId) {
		case 1:
			masjidResId = R.drawable.brunei_malam1;
			break;
		case 2:
			masjidResId = R.drawable.brunei_malam2;
			break;
		case 3:
			masjidResId = R.drawable.brunei_malam3;
			break;
		case 4:
			masjidResId = R.drawable.brunei_malam4;
			break;

		}
		
		return masjidResId;
	}
	
	private int getMasjidSiangIdIndonesia() {

		int minSiang = 1;
		int maxSiang = 9;
		Random siangRandom = new Random();
		int masjidId = siangRandom.nextInt(maxSiang) + minSiang;
		int masjidResId = R.drawable.indonesia_masjid_jakarta;
		switch (masjidId) {
		case 1:
			masjidResId = R.drawable.indonesia_masjid_siang1;
			break;
		case 2:
			masjidResId = R.drawable.indonesia_masjid_siang2;
			break;
		case 3:
			masjidResId = R.drawable.indonesia_masjid_siang3;
			break;
		case 4:
			masjidResId = R.drawable.indonesia_masjid_siang4;
			break;
		case 5:
			masjidResId = R.drawable.indonesia_masjid_siang5;
			break;
		case 6:
			masjidResId = R.drawable.indonesia_masjid_siang6;
			break;
		case 7:
			masjidResId = R.drawable.indonesia_masjid_siang7;
			break;
		case 8:
			masjidResId = R.drawable.indonesia_masjid_siang8;
			break;

		}
		return masjidResId;
	}
	
	/**
	 * nextInt(3) + 1 gives 1 to 3, each mapped to a night picture.
	 */
	private int getMasjidMalamIdIndonesia() {

		int minMalam = 1;
		int maxMalam = 3;
		Random malamRandom = new Random();
		int masjidId = malamRandom.nextInt(maxMalam) + minMalam;
		int masjidResId = R.drawable.indonesia_masjid_malam1;
		switch (masjidId) {

		case 1:
			masjidResId = R.drawable.indonesia_masjid_malam1;
			break;
		case 2:
			masjidResId = R.drawable.indonesia_masjid_malam2;
			break;
		case 3:
			masjidResId = R.drawable.indonesia_masjid_malam3;
			break;

		}
		return masjidResId;
	}
	
	/**
	 * nextInt(2) + 1 gives only 1 or 2, so the two cases cover every draw and each picture comes
	 * up about half the time.
	 */
	private int getMasjidMaghribIdIndonesia() {

		int minMalam = 1;
		int maxMalam = 2;
		Random malamRandom = new Random();
		int masjidId = malamRandom.nextInt(maxMalam) + minMalam;
		int masjidResId = R.drawable.indonesia_masjid_maghrib1;
		switch (masjidId) {

		case 1:
			masjidResId = R.drawable.indonesia_masjid_maghrib1;
			break;
		case 2:
			masjidResId = R.drawable.indonesia_masjid_maghrib2;
			break;

		}
		return masjidResId;
	}

	
	private int getMasjidSiangIdSingapore() {

		int minSiang = 1;
		int maxSiang = 3;
		Random siangRandom = new Random();
		int masjidId = siangRandom.nextInt(maxSiang) + minSiang;
		int masjidResId = R.drawable.singapore_siang1;
		switch (masjidId) {
		case 1:
			masjidResId = R.drawable.singapore_siang1;
			break;
		case 2:
			masjidResId = R.drawable.singapore_siang2;
			break;
		case 3:
			masjidResId = R.drawable.singapore_siang3;
			break;

		}
		return masjidResId;
	}
	
	/**
	 * Two-way draw between the Singapore afternoon pictures, as nextInt(2) + 1.
	 */
	private int getMasjidAsarIdSingapore() {

		int minSiang = 1;
		int maxSiang = 2;
		Random siangRandom = new Random();
		int masjidId = siangRandom.nextInt(maxSiang) + minSiang;
		int masjidResId = R.drawable.singapore_asar1;
		switch (masjidId) {
		case 1:
			masjidResId = R.drawable.singapore_asar1;
			break;
		case 2:
			masjidResId = R.drawable.singapore_asar2;
			break;

		}
		return masjidResId;
	}
	
	/**
	 * Two-way draw like the afternoon picker; the initial value is replaced by whichever case
	 * matches.
	 */
	private int getMasjidMaghribIdSingapore() {

		int minSiang = 1;
		int maxSiang = 2;
		Random siangRandom = new Random();
		int masjidId = siangRandom.nextInt(maxSiang) + minSiang;
		int masjidResId = R.drawable.singapore_maghrib2;
		switch (masjidId) {
		case 1:
			masjidResId = R.drawable.singapore_maghrib1;
			break;
		case 2:
			masjidResId = R.drawable.singapore_maghrib2;
			break;

		}
		return masjidResId;
	}

	/**
	 * Public, void and taking a View, as a layout's onClick attribute requires; it ends the screen
	 * the same way as the back key and the timer.
	 */
	public void onCloseAzanClick(View v){
		
		doClose();
		
	}
	
	@Override
	public void onBackPressed() {
		doClose();
	}
	
	/**
	 * Cancelling first and nulling cdTimer stops onFinish from running doClose again later and
	 * makes onDestroy skip the cancel. The home intent brings up the launcher before finish
	 * removes this screen; if startActivity throws, finish is not reached and the exception is
	 * only printed.
	 */
	private void doClose() {
        try{
        	if(cdTimer != null){
        		cdTimer.cancel();
        		cdTimer = null;
        	}
            Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            finish();
  
        }catch (ActivityNotFoundException ex) {
        	ex.printStackTrace();
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	/**
	 * Upper-cases the first character and each one after a space, apostrophe, hyphen or slash, and
	 * lower-cases all others: "KUALA lumpur-utara" becomes "Kuala Lumpur-Utara". An empty string
	 * returns empty, and null throws on toCharArray.
	 */
	public String toDisplayCase(String s) {

	    final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized

	    StringBuilder sb = new StringBuilder();
	    boolean capNext = true;

	    for (char c : s.toCharArray()) {
	        c = (capNext)
	                ? Character.toUpperCase(c)
	                : Character.toLowerCase(c);

	        sb.append(c);

	        // The test runs on the converted character, which case conversion leaves unchanged for
	        // these delimiters, so a trailing delimiter just leaves capNext set.
	        capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0); // assume only ASCII delimiters
	    }

	    return sb.toString();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen ended other than through doClose stops its timer too.
		if (cdTimer != null) {
			cdTimer.cancel();
			cdTimer = null;
		}
	}

}
