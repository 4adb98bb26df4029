/*
 * Shows a full-screen Hari Raya greeting over the lock screen, with its header and close button
 * coloured from the saved theme. A three-minute CountDownTimer created in onCreate and stored in
 * cdTimer closes the screen on its own. The close button and the back key close it the same way,
 * through doClose. doClose cancels and clears cdTimer, sends the user to the home screen and
 * finishes; onDestroy also cancels the timer if doClose never ran. The getMasjid helpers map a
 * country name and a prayer to a mosque drawable, often picked at random from a numbered set.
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

public class RayaActivity extends Activity {
	private TextView txtAzanCityName;
	private TextView txtAzanPrayerName;
	private TextView txtAzanPrayerTime;
	private ImageView imgAzanMasjid;
	private Window wind;
	private CountDownTimer cdTimer;
	private ImageButton btnClose;
	private SharedPreferences settings;
	String waktu = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raya);
		// Everything in this block is best-effort: any exception is only printed, and the timer
		// and window flags below are still set up.
		try {
			// getActionBar can return null when the theme has no action bar. The
			// NullPointerException would then be caught below, and the text views after it would
			// stay unbound.
			ActionBar actionBar = getActionBar();
			actionBar.setCustomView(R.layout.header_azan);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			Typeface myTypeface2 = Typeface.createFromAsset(getAssets(),
					"fonts/Nurkholis.ttf");

			TextView textLogo = (TextView) findViewById(R.id.textLogoHeader);
			textLogo.setTypeface(myTypeface2);
			textLogo.setText("Ucapan Raya");

			// preference
			settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			// The theme value and description come from the same "MyPrefsFile" store that
			// TahajudActivity reads. An empty string is the fallback when no theme has been saved.
			String headerColor = settings.getString("preference_theme_value", "");
			// The inner try keeps a theming failure from skipping the text view binding that
			// follows it.
			try {
				CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerAzanLayout, headerColor);
				String headerColorName = settings.getString("preference_theme_desc", "");
				btnClose = (ImageButton) findViewById(R.id.buttonCloseAzan);
				// With no saved theme (empty name) or an unrecognised name, the button keeps the
				// background from its layout. A null check covers a layout without this button.
				if(btnClose != null && !headerColorName.isEmpty()) {
					if(headerColorName.equals("Green")) {
						btnClose.setBackgroundResource(R.drawable.standard_button);
					} else if(headerColorName.equals("Red")) {
						btnClose.setBackgroundResource(R.drawable.standard_button_red);
					} else if(headerColorName.equals("Orange")) {
						btnClose.setBackgroundResource(R.drawable.standard_button_orange);
					} else if(headerColorName.equals("Blue")) {
						btnClose.setBackgroundResource(R.drawable.standard_button_blue);
					} else if(headerColorName.equals("Violet")) {
						btnClose.setBackgroundResource(R.drawable.standard_button_violet);
					} else if(headerColorName.equals("Grey")) {
						btnClose.setBackgroundResource(R.drawable.standard_button_grey);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			txtAzanPrayerName = (TextView) findViewById(R.id.txtAzanPrayerName);
		    txtAzanPrayerTime = (TextView) findViewById(R.id.txtAzanPrayerTime);
		    
		    txtAzanCityName = (TextView) findViewById(R.id.txtAzanCityName);
		    
		    txtAzanCityName.setText("Selamat Hari Raya");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 180000 ms is 3 minutes, ticking every 1000 ms. The ticks do nothing, so the only effect
		// is onFinish closing the screen if the user has not closed it first.
		cdTimer = new CountDownTimer(180000, 1000) {
			// 3 minit = 180000
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				doClose();
			}
		}.start();

		try {
			// These flags let the window appear over the lock screen, dismiss a non-secure
			// keyguard and switch the display on when the activity starts.
			wind = this.getWindow();
			wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void doUnlock() {
		// From KitKat on, this disables the keyguard through a KeyguardLock and acquires a wake
		// lock whose ACQUIRE_CAUSES_WAKEUP flag turns the screen on. On older versions it falls
		// back to the same window flags that onCreate sets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				KeyguardManager km = (KeyguardManager) getSystemService(
						Context.KEYGUARD_SERVICE);
				final KeyguardManager.KeyguardLock kl = km
						.newKeyguardLock("MyKeyguardLock");
				kl.disableKeyguard();

				PowerManager pm = (PowerManager) getSystemService(
						Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = pm.newWakeLock(
						(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE),
						"MyWakeLock");
				wakeLock.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				wind = this.getWindow();
				wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns a fixed picture per country rather than a random one. Any unrecognised country keeps
	 * the Malaysian default. country must be non-null, because equals is called on it.
	 */
	private int getMasjidSubuh(String country) {
		int resId = R.drawable.malaysia_mosque_subuh;
		if (country.equals("malaysia")) {
			resId = R.drawable.malaysia_mosque_subuh;
		} else if (country.equals("brunei")) {
			resId = R.drawable.brunei_malam1;
		} else if (country.equals("indonesia")) {
			resId = R.drawable.indonesia_masjid_jakarta_malam;
		} else if (country.equals("singapore")) {
			resId = R.drawable.singapore_subuh1;
		}
		return resId;
	}

	/**
	 * Zuhur and Asar draw from the same daytime sets, except that Singapore Asar has its own set.
	 * Unknown countries fall back to Malaysia.
	 */
	private int getMasjidZuhur(String country) {
		int resId;
		if (country.equals("malaysia")) {
			resId = getMasjidSiangIdMalaysia();
		} else if (country.equals("brunei")) {
			resId = getMasjidSiangIdBrunei();
		} else if (country.equals("indonesia")) {
			resId = getMasjidSiangIdIndonesia();
		} else if (country.equals("singapore")) {
			resId = getMasjidSiangIdSingapore();
		} else {
			resId = getMasjidSiangIdMalaysia();
		}
		return resId;
	}

	private int getMasjidAsar(String country) {
		int resId;
		if (country.equals("malaysia")) {
			resId = getMasjidSiangIdMalaysia();
		} else if (country.equals("brunei")) {
			resId = getMasjidSiangIdBrunei();
		} else if (country.equals("indonesia")) {
			resId = getMasjidSiangIdIndonesia();
		} else if (country.equals("singapore")) {
			resId = getMasjidAsarIdSingapore();
		} else {
			resId = getMasjidSiangIdMalaysia();
		}
		return resId;
	}

	/**
	 * Brunei has no maghrib set, so it uses its night pictures, as it does for Isyak.
	 */
	private int getMasjidMaghrib(String country) {
		int resId;
		if (country.equals("malaysia")) {
			resId = getMasjidMaghribIdMalaysia();
		} else if (country.equals("brunei")) {
			resId = getMasjidMalamIdBrunei();
		} else if (country.equals("indonesia")) {
			resId = getMasjidMaghribIdIndonesia();
		} else if (country.equals("singapore")) {
			resId = getMasjidMaghribIdSingapore();
		} else {
			resId = getMasjidMaghribIdMalaysia();
		}
		return resId;
	}

	/**
	 * Singapore Isyak is a single fixed picture. The other countries pick from their night sets.
	 */
	private int getMasjidIsyak(String country) {
		int resId;
		if (country.equals("malaysia")) {
			resId = getMasjidMalamIdMalaysia();
		} else if (country.equals("brunei")) {
			resId = getMasjidMalamIdBrunei();
		} else if (country.equals("indonesia")) {
			resId = getMasjidMalamIdIndonesia();
		} else if (country.equals("singapore")) {
			resId = R.drawable.singapore_isyak1;
		} else {
			resId = getMasjidMalamIdMalaysia();
		}
		return resId;
	}

	private int getMasjidSiangIdMalaysia() {
		// The initial value is only a fallback. Every index from 1 to 12 has a case, so the switch
		// always replaces it.
		int resId = R.drawable.malaysia_mosque_siang1;
		Random rand = new Random();
		int min = 1, max = 12;
		// nextInt(12) returns 0 to 11, and adding 1 gives 1 to 12 inclusive. For example, a raw 0
		// becomes index 1 and a raw 11 becomes index 12. The other helpers use the same formula
		// with their own max.
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.malaysia_mosque_siang1;
			break;
		case 2:
			resId = R.drawable.malaysia_mosque_siang2;
			break;
		case 3:
			resId = R.drawable.malaysia_mosque_siang3;
			break;
		case 4:
			resId = R.drawable.malaysia_mosque_siang4;
			break;
		case 5:
			resId = R.drawable.malaysia_mosque_siang5;
			break;
		case 6:
			resId = R.drawable.malaysia_mosque_siang6;
			break;
		case 7:
			resId = R.drawable.malaysia_mosque_siang7;
			break;
		case 8:
			resId = R.drawable.malaysia_mosque_siang8;
			break;
		case 9:
			resId = R.drawable.malaysia_mosque_siang9;
			break;
		case 10:
			resId = R.drawable.malaysia_mosque_siang10;
			break;
		case 11:
			resId = R.drawable.malaysia_mosque_siang11;
			break;
		case 12:
			resId = R.drawable.malaysia_mosque_siang12;
			break;
		}
		return resId;
	}

	private int getMasjidMalamIdMalaysia() {
		int resId = R.drawable.malaysia_mosque_malam1;
		Random rand = new Random();
		int min = 1, max = 4;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.malaysia_mosque_malam1;
			break;
		case 2:
			resId = R.drawable.malaysia_mosque_malam2;
			break;
		case 3:
			resId = R.drawable.malaysia_mosque_malam3;
			break;
		case 4:
			resId = R.drawable.malaysia_mosque_malam4;
			break;
		}
		return resId;
	}

	private int getMasjidMaghribIdMalaysia() {
		int resId = R.drawable.malaysia_mosque_maghrib;
		Random rand = new Random();
		int min = 1, max = 4;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.malaysia_mosque_maghrib;
			break;
		case 2:
			resId = R.drawable.malaysia_mosque_maghrib2;
			break;
		case 3:
			resId = R.drawable.malaysia_mosque_maghrib3;
			break;
		case 4:
			resId = R.drawable.malaysia_mosque_maghrib4;
			break;
		}
		return resId;
	}

	private int getMasjidSiangIdBrunei() {
		int resId = R.drawable.brunei_siang1;
		Random rand = new Random();
		int min = 1, max = 4;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.brunei_siang1;
			break;
		case 2:
			resId = R.drawable.brunei_siang2;
			break;
		case 3:
			resId = R.drawable.brunei_siang3;
			break;
		case 4:
			resId = R.drawable.brunei_siang4;
			break;
		}
		return resId;
	}

	private int getMasjidMalamIdBrunei() {
		int resId = R.drawable.brunei_malam1;
		Random rand = new Random();
		int min = 1, max = 4;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.brunei_malam1;
			break;
		case 2:
			resId = R.drawable.brunei_malam2;
			break;
		case 3:
			resId = R.drawable.brunei_malam3;
			break;
		case 4:
			resId = R.drawable.brunei_malam4;
			break;
		}
		return resId;
	}

	private int getMasjidSiangIdIndonesia() {
		// Here the range is 1 to 9 but the cases stop at 8. An index of 9, one draw in nine, keeps
		// the Jakarta picture set on this line.
		int resId = R.drawable.indonesia_masjid_jakarta;
		Random rand = new Random();
		int min = 1, max = 9;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.indonesia_masjid_siang1;
			break;
		case 2:
			resId = R.drawable.indonesia_masjid_siang2;
			break;
		case 3:
			resId = R.drawable.indonesia_masjid_siang3;
			break;
		case 4:
			resId = R.drawable.indonesia_masjid_siang4;
			break;
		case 5:
			resId = R.drawable.indonesia_masjid_siang5;
			break;
		case 6:
			resId = R.drawable.indonesia_masjid_siang6;
			break;
		case 7:
			resId = R.drawable.indonesia_masjid_siang7;
			break;
		case 8:
			resId = R.drawable.indonesia_masjid_siang8;
			break;
		}
		return resId;
	}

	private int getMasjidMalamIdIndonesia() {
		int resId = R.drawable.indonesia_masjid_malam1;
		Random rand = new Random();
		int min = 1, max = 3;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.indonesia_masjid_malam1;
			break;
		case 2:
			resId = R.drawable.indonesia_masjid_malam2;
			break;
		case 3:
			resId = R.drawable.indonesia_masjid_malam3;
			break;
		}
		return resId;
	}

	private int getMasjidMaghribIdIndonesia() {
		int resId = R.drawable.indonesia_masjid_maghrib1;
		Random rand = new Random();
		int min = 1, max = 2;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.indonesia_masjid_maghrib1;
			break;
		case 2:
			resId = R.drawable.indonesia_masjid_maghrib2;
			break;
		}
		return resId;
	}

	private int getMasjidSiangIdSingapore() {
		int resId = R.drawable.singapore_siang1;
		Random rand = new Random();
		int min = 1, max = 3;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.singapore_siang1;
			break;
		case 2:
			resId = R.drawable.singapore_siang2;
			break;
		case 3:
			resId = R.drawable.singapore_siang3;
			break;
		}
		return resId;
	}

	private int getMasjidAsarIdSingapore() {
		int resId = R.drawable.singapore_asar1;
		Random rand = new Random();
		int min = 1, max = 2;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.singapore_asar1;
			break;
		case 2:
			resId = R.drawable.singapore_asar2;
			break;
		}
		return resId;
	}

	private int getMasjidMaghribIdSingapore() {
		// Both possible indices, 1 and 2, have cases, so this maghrib2 default is always
		// overwritten.
		int resId = R.drawable.singapore_maghrib2;
		Random rand = new Random();
		int min = 1, max = 2;
		int index = rand.nextInt((max - min) + 1) + min;

		switch (index) {
		case 1:
			resId = R.drawable.singapore_maghrib1;
			break;
		case 2:
			resId = R.drawable.singapore_maghrib2;
			break;
		}
		return resId;
	}

	/**
	 * Fires when close button clicked
	 * 
	 * @param v
	 */
	public void onCloseAzanClick(View v) {
		doClose();
	}

	@Override
	public void onBackPressed() {
		// Back goes through doClose instead of the default finish, so the timer is cancelled and
		// the home screen is shown.
		doClose();
	}

	private void doClose() {
		try {
			// Clearing the field after cancelling lets doClose and onDestroy both check it without
			// cancelling the timer twice.
			if (cdTimer != null) {
				cdTimer.cancel();
				cdTimer = null;
			}
			
			// Hide Azan Activity
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			// Launching the home screen puts the launcher in front before this activity finishes.
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 * Capitalises the first character and each character after a space, apostrophe, hyphen or slash,
 * and lowercases the rest. For example, "ABU-bakar" becomes "Abu-Bakar" and "" returns "". s must
 * be non-null.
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
	    // The delimiter test runs on the character after case conversion. That works because none
	    // of the delimiters change case.
	    if (ACTIONABLE_DELIMITERS.indexOf(c) >= 0) {
	        capNext = true;
	    } else {
	        capNext = false;
	    }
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
