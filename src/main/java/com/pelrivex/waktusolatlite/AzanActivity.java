/*
 * Shows a full-screen prayer-time alert. The prayer name and time come from the launching intent,
 * and the city, theme, clock format and country come from the "MyPrefsFile" preferences. A mosque
 * picture is picked for the prayer and country, at random from a pool for most pairs. Window flags
 * let the alert wake the screen and show over the lock screen. A 180-second countdown closes it on
 * its own, and the close button, the back key and the countdown all go through doClose.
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

public class AzanActivity extends Activity {

	/**
	 * Opened in onCreate from "MyPrefsFile" and read there for theme, 24-hour choice, location and
	 * country.
	 */
	private SharedPreferences settings;
	private ImageButton btnClose, btnClose2;
	private ImageView imgAzanMasjid;
	private TextView txtAzanPrayerName;
	private TextView txtAzanCityName;
	private TextView txtAzanPrayerTime;
	
	/**
	 * Prayer name from the intent extra "waktu". It stays "" when the intent has no extras, so no
	 * mosque branch matches and the image view keeps whatever the layout gives it.
	 */
	String waktu = "";
	private Window wind;
	/**
	 * Set to null after cancelling in doClose or onDestroy, so whichever runs second skips the
	 * cancel.
	 */
	private CountDownTimer cdTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_azan);
		
		// Each step here is best-effort: an exception is printed, the rest of this block is
		// skipped, and the countdown and window flags below still run.
		try {
			ActionBar actionBar = getActionBar();
	        actionBar.setCustomView(R.layout.header_azan);//xml layout containing the Textview
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
	        Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
	        TextView textView = (TextView) findViewById(R.id.textLogoHeader);
	        textView.setTypeface(myTypeface2);    
		
			settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			String headerColor = settings.getString("preference_theme_value", "");
			// Caught on its own so a theming failure does not stop the prayer details below from
			// being filled in.
			try {
				CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerAzanLayout, headerColor);	
				String headerColorName = settings.getString("preference_theme_desc", "");
				//change button color
				btnClose = (ImageButton) findViewById(R.id.buttonCloseAzan);
				CariMasjidConstants.changeButtonColor(btnClose, headerColorName);			
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			txtAzanPrayerName = (TextView) findViewById(R.id.txtAzanPrayerName);
			txtAzanPrayerTime = (TextView) findViewById(R.id.txtAzanPrayerTime); 
			txtAzanCityName = (TextView) findViewById(R.id.txtAzanCityName);
			boolean is24jam = settings.getBoolean("preference_use_24jam", false);
				
			Bundle data = getIntent().getExtras();
			if (data != null) {
				waktu = data.getString("waktu");
				String hh = data.getString("curTime");
				// "isya" in any letter case shows as "Isyak". Other names pass through
				// toDisplayCase, e.g. "ZOHOR" becomes "Zohor".
				String azan = waktu.toLowerCase().equals("isya")?"Isyak":waktu;
				txtAzanPrayerName.setText(toDisplayCase(azan));
				// If the conversion throws, the raw "curTime" string is shown as received.
				try {
					txtAzanPrayerTime.setText(CariMasjidConstants.Convert24to12(hh, is24jam));
				}catch (Exception e) {
					txtAzanPrayerTime.setText(hh);
				}
				
				
			}

			// Auto location reads "city_name", manual reads "tempat". An empty result falls back
			// to "tempat", which in manual mode is the same empty value, so the label is then
			// blank.
			boolean flagAuto = settings.getBoolean("preference_auto_location", false);
			String tempat = "";
			if (flagAuto) { tempat = settings.getString("city_name", "");}
			else { tempat = settings.getString("tempat", ""); }
			
			if (!tempat.isEmpty()) 	{ txtAzanCityName.setText(tempat);  }
			else 					{ txtAzanCityName.setText(settings.getString("tempat", "")); }
			
			//mosque
			imgAzanMasjid = (ImageView) findViewById(R.id.imgAzanMosque);
			// The prayer name is matched case-insensitively. The country string is compared
			// exactly in the helpers, and a missing key means "malaysia".
			String country = settings.getString("country", "malaysia");
			if (waktu.toLowerCase().equals("subuh")) {
				imgAzanMasjid.setImageResource(getMasjidSubuh(country));
			} else if (waktu.toLowerCase().equals("zohor")) {
				imgAzanMasjid.setImageResource(getMasjidZuhur(country));
			} else if (waktu.toLowerCase().equals("asar")) {
				imgAzanMasjid.setImageResource(getMasjidAsar(country));
			} else if (waktu.toLowerCase().equals("maghrib")) {
				imgAzanMasjid.setImageResource(getMasjidMaghrib(country));
			} else if (waktu.toLowerCase().equals("isya")) {
				imgAzanMasjid.setImageResource(getMasjidIsyak(country));
			} 
			
		}catch (Exception e) {
			e.printStackTrace();
		}//end try catch
				
		// 180 × 1000 ms = 180,000 ms, with one-second ticks that do nothing. Only onFinish
		// matters: it closes the alert after three minutes unless doClose or onDestroy cancelled
		// it first.
		cdTimer = new CountDownTimer(1000*180, 1000) { //total 3 minit=180 saat
			public void onTick(long millisUntilFinished) { 
				
			}
			//handle onFinish
			public void onFinish() {
				doClose();
			}
		};
		cdTimer.start();
		
		try {
			// add flags to window to wake the screen and show over the lock screen
			wind = this.getWindow();
			wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}//end onCreate
	
	@SuppressLint("NewApi")
	private void doUnlock() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("MyKeyguardLock");
				kl.disableKeyguard();

				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
				wl.acquire();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				//add flags to window to wake the screen and show over the lock screen
				wind = this.getWindow();
				wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}//end doUnlock()
	
	/**
	 * Subuh uses one fixed image per country. Any unmatched country keeps the Malaysian subuh
	 * image.
	 */
	private int getMasjidSubuh(String country) {
		int image = R.drawable.malaysia_mosque_subuh;
		if (country.equals("malaysia")) {
			image = R.drawable.malaysia_mosque_subuh;
		} else if (country.equals("brunei")) {
			image = R.drawable.brunei_malam1;
		} else if (country.equals("indonesia")) {
			image = R.drawable.indonesia_masjid_jakarta_malam;
		} else if (country.equals("singapore")) {
			image = R.drawable.singapore_subuh1;
		}
		return image;
	}
	
	/**
	 * Zohor and Asar share each country's daytime pool, except Singapore, where Asar has its own
	 * pool. An unknown country falls to the Malaysian pool.
	 */
	private int getMasjidZuhur(String country) { //Siang
		return country.equals("malaysia")?getMasjidSiangIdMalaysia() : country.equals("brunei")?getMasjidSiangIdBrunei() : country.equals("indonesia")?getMasjidSiangIdIndonesia() : country.equals("singapore")?getMasjidSiangIdSingapore() : getMasjidSiangIdMalaysia();
	}
	private int getMasjidAsar(String country) { //Siang
		return country.equals("malaysia")?getMasjidSiangIdMalaysia() : country.equals("brunei")?getMasjidSiangIdBrunei() : country.equals("indonesia")?getMasjidSiangIdIndonesia() : country.equals("singapore")?getMasjidAsarIdSingapore() : getMasjidSiangIdMalaysia();
	}
	/**
	 * Brunei has no separate Maghrib pool, so it draws from the same night pool as Isyak.
	 */
	private int getMasjidMaghrib(String country) {
		return country.equals("malaysia")?getMasjidMaghribIdMalaysia() : country.equals("brunei")?getMasjidMalamIdBrunei() : country.equals("indonesia")?getMasjidMaghribIdIndonesia() : country.equals("singapore")?getMasjidMaghribIdSingapore() : getMasjidMaghribIdMalaysia();
	}
	private int getMasjidIsyak(String country) {
		// Singapore Isyak is a single fixed image. The other countries draw from their night
		// pools.
		return country.equals("malaysia")?getMasjidMalamIdMalaysia() : country.equals("brunei")?getMasjidMalamIdBrunei() : country.equals("indonesia")?getMasjidMalamIdIndonesia() : country.equals("singapore")?R.drawable.singapore_isyak1 : getMasjidMalamIdMalaysia();
	}
		
	/**
	 * The random helpers share one pattern: nextInt(max) + min gives min..max, here 1 to 12, and
	 * each number maps to one image. A number with no case keeps the image set first. A new Random
	 * is made on each call.
	 */
	private int getMasjidSiangIdMalaysia() {
		int image = R.drawable.malaysia_mosque_siang1;
		int siangMin = 1;
		int siangMax = 12;
		int randomNum = new Random().nextInt(siangMax) + siangMin;
		switch (randomNum) {
		case 1 : image = R.drawable.malaysia_mosque_siang1;  break;
		case 2 : image = R.drawable.malaysia_mosque_siang2;  break;
		case 3 : image = R.drawable.malaysia_mosque_siang3;  break;
		case 4 : image = R.drawable.malaysia_mosque_siang4;  break;
		case 5 : image = R.drawable.malaysia_mosque_siang5;  break;
		case 6 : image = R.drawable.malaysia_mosque_siang6;  break;
		case 7 : image = R.drawable.malaysia_mosque_siang7;  break;
		case 8 : image = R.drawable.malaysia_mosque_siang8;  break;
		case 9 : image = R.drawable.malaysia_mosque_siang9;  break;
		case 10 : image = R.drawable.malaysia_mosque_siang10;  break;
		case 11 : image = R.drawable.malaysia_mosque_siang11;  break;
		case 12 : image = R.drawable.malaysia_mosque_siang12;  break;
		
		}//end switch
		return image;
	}
	
	private int getMasjidMalamIdMalaysia() {
		int image = R.drawable.malaysia_mosque_malam1;
		int malamMin = 1;
		int malamMax = 4;
		int randomNum = new Random().nextInt(malamMax) + malamMin;
		switch (randomNum) {
			case 1 : image = R.drawable.malaysia_mosque_malam1;  break;
			case 2 : image = R.drawable.malaysia_mosque_malam2;  break;
			case 3 : image = R.drawable.malaysia_mosque_malam3;  break;
			case 4 : image = R.drawable.malaysia_mosque_malam4;  break;
		}//end switch
		return image;
	}
	
	private int getMasjidMaghribIdMalaysia() {
		int image = R.drawable.malaysia_mosque_maghrib;
		int malamMin = 1;
		int malamMax = 4;
		int randomNum = new Random().nextInt(malamMax) + malamMin;
		switch (randomNum) {
			case 1 : image = R.drawable.malaysia_mosque_maghrib;  break;
			case 2 : image = R.drawable.malaysia_mosque_maghrib2;  break;
			case 3 : image = R.drawable.malaysia_mosque_maghrib3;  break;
			case 4 : image = R.drawable.malaysia_mosque_maghrib4;  break;
		}//end switch
		return image;
	}
	
	
	private int getMasjidSiangIdBrunei() {
		int image = R.drawable.brunei_siang1;
		int siangMin = 1;
		int siangMax = 4;
		int randomNum = new Random().nextInt(siangMax) + siangMin;
		switch (randomNum) {
		case 1 : image = R.drawable.brunei_siang1;  break;
		case 2 : image = R.drawable.brunei_siang2;  break;
		case 3 : image = R.drawable.brunei_siang3;  break;
		case 4 : image = R.drawable.brunei_siang4;  break;
		}//end switch
		return image;
	}

	private int getMasjidMalamIdBrunei() {
		int image = R.drawable.brunei_malam1;
		int malamMin = 1;
		int malamMax = 4;
		int randomNum = new Random().nextInt(malamMax) + malamMin;
		switch (randomNum) {
		case 1 : image = R.drawable.brunei_malam1;  break;
		case 2 : image = R.drawable.brunei_malam2;  break;
		case 3 : image = R.drawable.brunei_malam3;  break;
		case 4 : image = R.drawable.brunei_malam4;  break;
		}//end switch
		return image;
	}

	/**
	 * nextInt(9) + 1 gives 1 to 9. Values 1 to 8 pick the matching siang image, and 9 keeps the
	 * jakarta image set first, so that image is one of nine outcomes.
	 */
	private int getMasjidSiangIdIndonesia() {
		int image = R.drawable.indonesia_masjid_jakarta;
		int siangMin = 1;
		int siangMax = 9;
		int randomNum = new Random().nextInt(siangMax) + siangMin;
		switch (randomNum) {
		case 1 : image = R.drawable.indonesia_masjid_siang1;  break;
		case 2 : image = R.drawable.indonesia_masjid_siang2;  break;
		case 3 : image = R.drawable.indonesia_masjid_siang3;  break;
		case 4 : image = R.drawable.indonesia_masjid_siang4;  break;
		case 5 : image = R.drawable.indonesia_masjid_siang5;  break;
		case 6 : image = R.drawable.indonesia_masjid_siang6;  break;
		case 7 : image = R.drawable.indonesia_masjid_siang7;  break;
		case 8 : image = R.drawable.indonesia_masjid_siang8;  break;
		}//end switch
		return image;
	}
	
	private int getMasjidMalamIdIndonesia() {
		int image = R.drawable.indonesia_masjid_malam1;
		int malamMin = 1;
		// Draws 1 to 3, one image each.
		int malamMax = 3;
		int randomNum = new Random().nextInt(malamMax) + malamMin;
		switch (randomNum) {
			case 1 : image = R.drawable.indonesia_masjid_malam1;  break;
			case 2 : image = R.drawable.indonesia_masjid_malam2;  break;
			case 3 : image = R.drawable.indonesia_masjid_malam3;  break;
		}//end switch
		return image;
	}
	
	private int getMasjidMaghribIdIndonesia() {
		int image = R.drawable.indonesia_masjid_maghrib1;
		int malamMin = 1;
		// Draws 1 or 2, one image each.
		int malamMax = 2;
		int randomNum = new Random().nextInt(malamMax) + malamMin;
		switch (randomNum) {
			case 1 : image = R.drawable.indonesia_masjid_maghrib1;  break;
			case 2 : image = R.drawable.indonesia_masjid_maghrib2;  break;
		}//end switch
		return image;
	}
	
	
	
	private int getMasjidSiangIdSingapore() {
		int image = R.drawable.singapore_siang1;
		int siangMin = 1;
		int siangMax = 3;
		int randomNum = new Random().nextInt(siangMax) + siangMin;
		switch (randomNum) {
			case 1 : image = R.drawable.singapore_siang1;  break;
			case 2 : image = R.drawable.singapore_siang2;  break;
			case 3 : image = R.drawable.singapore_siang3;  break;
		}//end switch
		return image;
	}

	
	
	private int getMasjidAsarIdSingapore() {
		int image = R.drawable.singapore_asar1;
		int siangMin = 1;
		int siangMax = 2;
		int randomNum = new Random().nextInt(siangMax) + siangMin;
		switch (randomNum) {
			case 1 : image = R.drawable.singapore_asar1;  break;
			case 2 : image = R.drawable.singapore_asar2;  break;
		}//end switch
		return image;
	}

	
	/**
	 * Draws 1 or 2. Only 1 has a case, giving maghrib1, and 2 keeps the maghrib2 set first, so
	 * each image comes up about half the time.
	 */
	private int getMasjidMaghribIdSingapore() {
		int image = R.drawable.singapore_maghrib2;
		int siangMin = 1;
		int siangMax = 2;
		int randomNum = new Random().nextInt(siangMax) + siangMin;
		switch (randomNum) {
			case 1 : image = R.drawable.singapore_maghrib1;  break;
		}//end switch
		return image;
	}


	
	public void onCloseAzanClick(View v) {
		doClose();
	}
	@Override
	public void onBackPressed() {
	    doClose();
	}
	
	/**
	 * Shared by the close button, the back key and the countdown. The timer is cancelled and
	 * cleared first so a later call does nothing to it. The home intent is then started before
	 * finish. Exceptions are only printed, and if startActivity throws, finish is not reached and
	 * the alert stays open.
	 */
	private void doClose() {
		try {
			if (cdTimer !=null) {
				cdTimer.cancel();
				cdTimer = null;
			}
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
			super.finish();
		} catch (ActivityNotFoundException a) {
			a.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	  //change to Display Case
	
	  public String toDisplayCase(String s) {
		  
	     // A space, apostrophe, hyphen or slash makes the next character upper case, and every
	     // other character is lowered. For example, "al-asar" becomes "Al-Asar" and "" returns "".
	     final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following
	                                                 // to be capitalized
	     StringBuilder sb = new StringBuilder();
	     boolean capNext = true;
	     
	    for (char c : s.toCharArray()) {
	        c = (capNext)
	            ? Character.toUpperCase(c)
	            : Character.toLowerCase(c);
	        sb.append(c);
	        // Tested on the character after its case change. The delimiters have no case, so the
	        // change does not affect this test.
	        capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
	     }
	    
	    return sb.toString();
	  }

	 @Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onPause() {
		super.onPause();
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
