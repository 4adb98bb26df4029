/*
 * Shows a bundled HTML page, inside a WebView, on how to perform Solat Jamak. onCreate puts a
 * custom header with the Nurkholis font on the action bar, applies the saved theme colour to it
 * and loads the page. Gestures can zoom the page, but no zoom controls appear on screen. onStart
 * and onStop report this screen to EasyTracker as a start and stop pair, and onBackClick closes
 * the screen.
 */
package com.pelrivex.waktusolatlite;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Activity to display how to do Solat Jamak in Bahasa Melayu
 *
 */
public class JamakActivity extends Activity {
	private TextView textLogo;
	private Button btnBack;
	private WebView browser;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jamak);

		// getActionBar returns null when the activity's theme has no action bar, and the next call
		// would then throw.
		ActionBar actionBar = getActionBar();		

		actionBar.setCustomView(R.layout.header_dhuha);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// The font is read from the APK assets each time the screen is created, and the name must
		// match a file under assets/fonts.
		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(),"fonts/Nurkholis.ttf");
		textLogo=(TextView)findViewById(R.id.textLogoHeader);
		textLogo.setTypeface(myTypeface2);
		textLogo.setText("Solat Jamak");

		// Zoom by gesture only, without the on-screen zoom controls
		browser =(WebView) findViewById(R.id.webViewJamak);
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);

		// The theme value is read from the app-wide MyPrefsFile, and an empty string comes back
		// when no theme has ever been saved.
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String headerColor = settings.getString("preference_theme_value", "");
		try{
			// Any exception raised while recolouring is only printed, so the screen still opens
			// with the header's default look.
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerDhuhaLayout, headerColor);

		}catch(Exception e){
			e.printStackTrace();
		}



		// JavaScript is enabled for this bundled page only, and it is served from assets/www
		// inside the APK.
		browser.loadUrl("file:///android_asset/www/solatjamak.htm");




	}

	/**
	 * Function that is executed when back button is pressed
	 * @param v
	 */
	public void onBackClick(View v){
		// Ends this activity so the user returns to the screen that started it.
		finish();

	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Analytics failures are printed instead of thrown, so tracking can never stop the
			// activity from starting.
			EasyTracker.getInstance(this).activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
