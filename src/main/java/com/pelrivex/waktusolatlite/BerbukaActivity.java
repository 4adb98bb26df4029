/*
 * Shows a greeting screen titled "Ucapan Berbuka" that turns the display on and appears over the
 * lock screen, then closes itself after three minutes. onCreate builds the header, colours the
 * close button from the saved theme, starts a CountDownTimer and sets the window flags. The close
 * button, the back key and the timer's finish all end in doClose, which cancels the shared timer,
 * opens the home screen and finishes the activity. onDestroy cancels the same timer if the screen
 * ends another way. The private picture helpers map a country name and prayer period to a drawable
 * id, choosing at random among several pictures.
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
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class BerbukaActivity extends Activity{
	
	/**
	 * Kept so doClose and onDestroy can cancel it; set to null once cancelled, so their null
	 * checks stop a second cancel.
	 */
	private CountDownTimer cdTimer;
	
	private TextView txtAzanCityName;
	private ImageButton btnClose;
	private ImageView imgAzanMasjid;

	private TextView txtAzanPrayerName;
	private TextView txtAzanPrayerTime;
	private Window window;
	
	/**
	 * Preferences store "MyPrefsFile", read in onCreate for the theme colour value and its
	 * description.
	 */
	private SharedPreferences settings;
	
	String waktu = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_berbuka);
		
		// A failure in this header and label setup, such as getActionBar returning null, is only
		// printed and skips the steps after it, but the timer and window flags below still run
		// because they sit outside this try.
		try {
			ActionBar actionBar = getActionBar();
			actionBar.setCustomView(R.layout.header_azan);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
	    	TextView textLogo = (TextView)findViewById(R.id.textLogoHeader);
	    	textLogo.setTypeface(myTypeface2);
			
			textLogo.setText("Ucapan Berbuka");

			settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			String headerColor = settings.getString("preference_theme_value", "");
			// Theme errors are caught on their own so a bad colour setting does not stop the
			// labels below from being filled.
			try{
				CariMasjidConstants.changeHeaderColor(actionBar, settings,R.id.headerAzanLayout, headerColor);	

				String headerColorName = settings.getString("preference_theme_desc", "");
				btnClose = (ImageButton)findViewById(R.id.buttonCloseAzan);
				if(btnClose!=null){
					

					// The saved description picks the close button's background by exact,
					// case-sensitive match; an empty or unrecognised value such as "green" or
					// "Pink" keeps the background from the layout.
					if(!headerColorName.isEmpty()){
						if (headerColorName.equals("Green")) {
							btnClose.setBackgroundResource(R.drawable.standard_button);
						} else if (headerColorName.equals("Red")) {
							btnClose.setBackgroundResource(R.drawable.standard_button_red);
						} else if (headerColorName.equals("Orange")) {
							btnClose.setBackgroundResource(R.drawable.standard_button_orange);
						} else if (headerColorName.equals("Blue")) {
							btnClose.setBackgroundResource(R.drawable.standard_button_blue);
						} else if (headerColorName.equals("Violet")) {
							btnClose.setBackgroundResource(R.drawable.standard_button_violet);
						} else if (headerColorName.equals("Grey")) {
							btnClose.setBackgroundResource(R.drawable.standard_button_grey);
						}
					}
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
			}

			txtAzanPrayerName = (TextView)findViewById(R.id.txtAzanPrayerName);
			txtAzanPrayerTime = (TextView) findViewById(R.id.txtAzanPrayerTime);
			
			
			txtAzanCityName = (TextView) findViewById(R.id.txtAzanCityName);
			txtAzanCityName.setText("Selamat Berbuka");


		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// close automatically after three minutes
		cdTimer = new CountDownTimer(3*60*1000, 1*1000) {
	         public void onTick(long millisUntilFinished) {
	   
	         }

	         public void onFinish() {
	        	doClose();
	        	
	         }
	      }.start();
	      
	      try {

	  		// These flags let the window show above the keyguard, dismiss a non-secure keyguard
	  		// and switch the screen on when shown.
	  		window = this.getWindow(); 
	  		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * From KitKat on, disables the keyguard through a KeyguardLock and acquires a full wake lock
	 * that also wakes the device and leaves the screen on for a while after release; on older
	 * versions it adds the same window flags as onCreate.
	 */
	@SuppressLint("NewApi") 
	private void doUnlock(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
        {
			try {
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("MyKeyguardLock");
		        kl.disableKeyguard();
		        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

		        wakeLock.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
        }
		else {
			try {

		  		window = this.getWindow(); 
		  		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Dawn picture: Malaysia and any unlisted country keep the Malaysian default, and the other
	 * three listed countries each get one fixed picture. A null country throws
	 * NullPointerException from equals, as in every picker below.
	 */
	private int getMasjidSubuh(String country){
		int i = R.drawable.malaysia_mosque_subuh;

		if(country.equals("malaysia")){
			// keep the default
		}
		else if(country.equals("brunei")){
			i = R.drawable.brunei_malam1;
		}
		else if(country.equals("indonesia")){
			i = R.drawable.indonesia_masjid_jakarta_malam;
		}
		else if(country.equals("singapore")){
			i = R.drawable.singapore_subuh1;
		}

		return i;
	}
	
	/**
	 * Midday picture: each listed country delegates to its random daytime picker, and any other
	 * name falls back to the Malaysian one.
	 */
	private int getMasjidZuhur(String country){
		int i;

		if(country.equals("malaysia")){
			i = this.getMasjidSiangIdMalaysia();
		}
		else if(country.equals("brunei")){
			i = this.getMasjidSiangIdBrunei();
		}
		else if(country.equals("indonesia")){
			i = this.getMasjidSiangIdIndonesia();
		}
		else if(country.equals("singapore")){
			i = this.getMasjidSiangIdSingapore();
		}
		else {
			i = this.getMasjidSiangIdMalaysia();
		}

		return i;
	}
	
	/**
	 * Same as getMasjidZuhur except Singapore, which draws from its separate afternoon set of two
	 * pictures.
	 */
	private int getMasjidAsar(String country){
		int i;

		if(country.equals("malaysia")){
			i =  this.getMasjidSiangIdMalaysia();
		}
		else if(country.equals("brunei")){
			i = this.getMasjidSiangIdBrunei();
		}
		else if(country.equals("indonesia")){
			i = this.getMasjidSiangIdIndonesia();
		}
		else if(country.equals("singapore")){
			i = this.getMasjidAsarIdSingapore();
		}
		else {
			i = this.getMasjidSiangIdMalaysia();
		}
		
		return i;
	}
	
	/**
	 * Sunset picture: Brunei reuses its night set, the other listed countries have a sunset set,
	 * and unknown countries get Malaysia's.
	 */
	private int getMasjidMaghrib(String country){
		int i;

		if(country.equals("malaysia")){
			i = this.getMasjidMaghribIdMalaysia();
		}
		else if(country.equals("brunei")){
			i = this.getMasjidMalamIdBrunei();
		}
		else if(country.equals("indonesia")){
			i = this.getMasjidMaghribIdIndonesia();
		}
		else if(country.equals("singapore")){
			i = this.getMasjidMaghribIdSingapore();
		}
		else {
			i = this.getMasjidMaghribIdMalaysia();
		}

		
		return i;
	}
	
	/**
	 * Night picture: Singapore gets one fixed picture, the other listed countries draw from a
	 * night set, unknown countries from Malaysia's.
	 */
	private int getMasjidIsyak(String country){
		int i;

		if(country.equals("malaysia")){
			i = this.getMasjidMalamIdMalaysia();
		}
		else if(country.equals("brunei")){
			i = this.getMasjidMalamIdBrunei();
		}
		else if(country.equals("indonesia")){
			i = this.getMasjidMalamIdIndonesia();
		}
		else if(country.equals("singapore")){
			i = R.drawable.singapore_isyak1;
		}
		else {
			i = this.getMasjidMalamIdMalaysia();
		}

		
		return i;
	}
	
	/**
	 * nextInt(max - min + 1) + min yields min..max inclusive: with 1 and 12, nextInt(12) gives
	 * 0..11 and adding 1 gives 1..12, one case per picture. A new Random is built on every call.
	 */
	private int getMasjidSiangIdMalaysia(){
		int i = R.drawable.malaysia_mosque_siang1;
		
		int minSiang = 1;
        int maxSiang = 12;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxSiang - minSiang + 1) + minSiang;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.malaysia_mosque_siang1;
			break;
		case 2: 
			i = R.drawable.malaysia_mosque_siang2;
			break;
		case 3: 
			i = R.drawable.malaysia_mosque_siang3;
			break;
		case 4: 
			i = R.drawable.malaysia_mosque_siang4;
			break;
		case 5: 
			i = R.drawable.malaysia_mosque_siang5;
			break;		
		case 6: i = R.drawable.malaysia_mosque_siang6;
			break;
		case 7: i = R.drawable.malaysia_mosque_siang7;
			break;
		case 8: i = R.drawable.malaysia_mosque_siang8;
			break;
		case 9: i = R.drawable.malaysia_mosque_siang9;
			break;
		case 10: i = R.drawable.malaysia_mosque_siang10;
			break;
		case 11: i = R.drawable.malaysia_mosque_siang11;
			break;
		case 12: i = R.drawable.malaysia_mosque_siang12;
		break;
		}
		
		
		return i;
		
	}
	/**
	 * Same draw over 1..4 with one case each.
	 */
	private int getMasjidMalamIdMalaysia(){
		int i = R.drawable.malaysia_mosque_malam1;
		
		int minMalam = 1;
        int maxMalam = 4;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxMalam - minMalam + 1) + minMalam;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.malaysia_mosque_malam1;
			break;
		case 2: 
			i = R.drawable.malaysia_mosque_malam2;
			break;
		case 3: 
			i = R.drawable.malaysia_mosque_malam3;
			break;
		case 4: 
			i = R.drawable.malaysia_mosque_malam4;
			break;	
		}
		
		
		return i;
	}
	/**
	 * Draws 1..4; the initial value equals case 1.
	 */
	private int getMasjidMaghribIdMalaysia(){
		
		int i = R.drawable.malaysia_mosque_maghrib;
		
		int minMalam = 1;
        int maxMalam = 4;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxMalam - minMalam + 1) + minMalam;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.malaysia_mosque_maghrib;
			break;
		case 2: 
			i = R.drawable.malaysia_mosque_maghrib2;
			break;
		case 3: 
			i = R.drawable.malaysia_mosque_maghrib3;
			break;
		case 4: 
			i = R.drawable.malaysia_mosque_maghrib4;
			break;	
		}
		
		
		return i;
	}
	
	private int getMasjidSiangIdBrunei(){
		int i = R.drawable.brunei_siang1;
		
		int minSiang = 1;
        int maxSiang = 4;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxSiang - minSiang + 1) + minSiang;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.brunei_siang1;
			break;
		case 2: 
			i = R.drawable.brunei_siang2;
			break;
		case 3: 
			i = R.drawable.brunei_siang3;
			break;		
		case 4: 
			i = R.drawable.brunei_siang4;
			break;
		}
		
		
		return i;
	}
	
	/**
	 * Also used for Brunei at sunset by getMasjidMaghrib.
	 */
	private int getMasjidMalamIdBrunei(){
		int i = R.drawable.brunei_malam1;
		
		int minMalam = 1;
        int maxMalam = 4;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxMalam - minMalam + 1) + minMalam;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.brunei_malam1;
			break;
		case 2: 
			i = R.drawable.brunei_malam2;
			break;
		case 3: 
			i = R.drawable.brunei_malam3;
			break;		
		case 4: 
			i = R.drawable.brunei_malam4;
			break;
		}
		
		
		return i;
	}

	
	/**
	 * Draws 1..9 but the cases stop at 8, so a draw of 9 returns the initial Jakarta picture,
	 * giving it the same one-in-nine odds as each numbered picture.
	 */
	private int getMasjidSiangIdIndonesia(){
		int i = R.drawable.indonesia_masjid_jakarta;
		
		int minSiang = 1;
        int maxSiang = 9;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxSiang - minSiang + 1) + minSiang;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.indonesia_masjid_siang1;
			break;
		case 2: 
			i = R.drawable.indonesia_masjid_siang2;
			break;
		case 3: 
			i = R.drawable.indonesia_masjid_siang3;
			break;		
		case 4:
			i = R.drawable.indonesia_masjid_siang4;
			break;
		case 5:
			i = R.drawable.indonesia_masjid_siang5;
			break;
		case 6:
			i = R.drawable.indonesia_masjid_siang6;
			break;
		case 7:
			i = R.drawable.indonesia_masjid_siang7;
			break;
		case 8:
			i = R.drawable.indonesia_masjid_siang8;
			break;

		}
		
		
		return i;
		
	}
	
	private int getMasjidMalamIdIndonesia(){
		int i = R.drawable.indonesia_masjid_malam1;
		
		int minMalam = 1;
        int maxMalam = 3;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxMalam - minMalam + 1) + minMalam;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.indonesia_masjid_malam1;
			break;
		case 2: 
			i = R.drawable.indonesia_masjid_malam2;
			break;
		case 3: 
			i = R.drawable.indonesia_masjid_malam3;
			break;		
		}
		
		return i;
	}
	
	/**
	 * Two-way draw; the initial value equals case 1.
	 */
	private int getMasjidMaghribIdIndonesia(){
		int i = R.drawable.indonesia_masjid_maghrib1;
		
		int minMalam = 1;
        int maxMalam = 2;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxMalam - minMalam + 1) + minMalam;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.indonesia_masjid_maghrib1;
			break;
		case 2: 
			i = R.drawable.indonesia_masjid_maghrib2;
			break;
		}
		
		return i;
	}
	
	private int getMasjidSiangIdSingapore(){
		int i = R.drawable.singapore_siang1;
		
		int minSiang = 1;
        int maxSiang = 3;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxSiang - minSiang + 1) + minSiang;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.singapore_siang1;
			break;
		case 2: 
			i = R.drawable.singapore_siang2;
			break;
		case 3: 
			i = R.drawable.singapore_siang3;
			break;		
		}
		
		
		return i;
		
	}
	
	/**
	 * Singapore's afternoon set, reached only through getMasjidAsar.
	 */
	private int getMasjidAsarIdSingapore(){
		int i = R.drawable.singapore_asar1;
		
		int minSiang = 1;
        int maxSiang = 2;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxSiang - minSiang + 1) + minSiang;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.singapore_asar1;
			break;
		case 2: 
			i = R.drawable.singapore_asar2;
			break;
		}
		
		
		return i;
		
	}
	
	/**
	 * Case 2 assigns nothing, so a draw of 2 returns the initial singapore_maghrib2 and a draw of
	 * 1 returns maghrib1, each half the time.
	 */
	private int getMasjidMaghribIdSingapore(){
		int i = R.drawable.singapore_maghrib2;
		
		int minSiang = 1;
        int maxSiang = 2;
		
        Random r = new Random();
        int masjidIndex = r.nextInt(maxSiang - minSiang + 1) + minSiang;
        
		switch(masjidIndex){
		case 1: 
			i = R.drawable.singapore_maghrib1;
			break;
		case 2: 
			
			break;
		}
		
		
		return i;
		
	}
	
	/**
	 * Takes a View so it can serve as a click handler; the view is ignored and the screen closes
	 * through doClose.
	 */
	public void onCloseAzanClick(View v){
		doClose();
	}
	
	/**
	 * Back goes through doClose instead of the default, so the timer is cancelled and the home
	 * screen opens rather than the previous activity.
	 */
	@Override
    public void onBackPressed() {
		doClose();
    }
	
	/**
	 * Cancels and clears the timer first so it cannot fire doClose after the screen is gone, then
	 * launches the home screen with ACTION_MAIN and CATEGORY_HOME and finishes. If no home
	 * activity is found, the exception is printed and finish is skipped.
	 */
	private void doClose(){
		try {
			if(cdTimer!=null){
				cdTimer.cancel();
				cdTimer = null;
			}
			
			Intent startMain = new Intent(Intent.ACTION_MAIN);
		    startMain.addCategory(Intent.CATEGORY_HOME);
		    startActivity(startMain);
		    
		    finish();
		    
		} catch (ActivityNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * Upper-cases the first character and each character after a space, apostrophe, hyphen or
	 * slash, and lower-cases all others: "KUALA lumpur" becomes "Kuala Lumpur", "o'neil-smith"
	 * becomes "O'Neil-Smith". An empty string returns empty; null throws NullPointerException.
	 */
	public String toDisplayCase(String s) {

	    final String ACTIONABLE_DELIMITERS = " '-/"; 

	    StringBuilder sb = new StringBuilder();
	    boolean capNext = true;

	    for (char c : s.toCharArray()) {
	        c = (capNext)
	                ? Character.toUpperCase(c)
	                : Character.toLowerCase(c);
	        sb.append(c);
	        // Decided from the character just appended, so a run of delimiters keeps the flag set:
	        // "a  b" gives "A  B".
	        capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0); 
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
