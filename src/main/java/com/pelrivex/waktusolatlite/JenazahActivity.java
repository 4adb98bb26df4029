/*
 * Shows a WebView page that explains Solat Jenazah, using an HTML file packed into the app's
 * assets. The screen is built the same way as the Jamak one: it uses the header_dhuha custom
 * action bar, sets the title in the asset font, takes the theme colour from MyPrefsFile and turns
 * off the on-screen zoom buttons. EasyTracker is told when the screen starts and when it stops.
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
 * Activity class for web for Solat Jenazah in Bahasa Melayu
 *
 */
public class JenazahActivity extends Activity {
	private TextView textLogo;
	private Button btnBack;
	private WebView browser;
	private SharedPreferences settings;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jenazah);

		// The theme must supply an action bar, because getActionBar returns null otherwise and
		// setCustomView would then fail.
		ActionBar actionBar = getActionBar();		

		actionBar.setCustomView(R.layout.header_dhuha);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(),"fonts/Nurkholis.ttf");
		textLogo=(TextView)findViewById(R.id.textLogoHeader);
		textLogo.setTypeface(myTypeface2);
		// The same header layout serves several screens, so only this title text marks the screen
		// as the Jenazah one.
		textLogo.setText("Solat Jenazah");

		// Zoom by gesture only, without the on-screen zoom controls
		browser =(WebView) findViewById(R.id.webViewJenazah);
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);

		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// When no theme has been saved the value is an empty string, and the header helper gets
		// that empty value.
		String headerColor = settings.getString("preference_theme_value", "");
		try{
			// The header is recoloured in a guarded call, and on failure the trace is printed and
			// the default colour stays.
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerDhuhaLayout, headerColor);

		}catch(Exception e){
			e.printStackTrace();
		}



		browser.loadUrl("file:///android_asset/www/solatjenazah.htm");




	}

	/**
	 * Closes the screen and returns to the previous one on the back stack.
	 */
	public void onBackClick(View v){
		finish();

	}

	@Override
	public void onStart() {
		super.onStart();
		try{
			// The start is matched by activityStop in onStop, so the tracker sees one visit for
			// each time the screen is visible.
			EasyTracker.getInstance(this).activityStart(this);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try{
			EasyTracker.getInstance(this).activityStop(this);

		}catch(Exception e){
			e.printStackTrace();
		}
	}


}
