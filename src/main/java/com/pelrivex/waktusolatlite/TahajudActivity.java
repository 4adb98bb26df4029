/*
 * Shows a bundled HTML page on Tahajjud prayer in a zoomable WebView under a custom header. The
 * header's font and title are set here, and its colour comes from the saved theme. Visible start
 * and stop are reported to EasyTracker analytics.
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
 * Solat Tahajud
 *
 * 
 */
public class TahajudActivity extends Activity {
	private Button btnBack;
	private SharedPreferences settings;
	private WebView browser;
	private TextView textLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tahajjud);

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.header_dhuha);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/Nurkholis.ttf");

		textLogo = (TextView) findViewById(R.id.textLogoHeader);
		textLogo.setTypeface(myTypeface2);
		textLogo.setText("Solat Tahajjud");

		browser = (WebView) findViewById(R.id.webViewTahajjud);
		WebSettings webSettings = browser.getSettings();

		// JavaScript is enabled for the bundled page. Pinch zoom stays available, while
		// setDisplayZoomControls(false) hides the on-screen zoom buttons.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);

		// preference
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String headerColor = settings.getString("preference_theme_value", "");
		// A theming failure is only printed, and the page still loads.
		try {
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerDhuhaLayout, headerColor);
		} catch(Exception e) {
			e.printStackTrace();
		}

		// The page is read from the app's assets folder, so it loads without a network connection.
		browser.loadUrl("file:///android_asset/www/solattahajjud.htm");
	}

	public void onBackClick(View v) {
		// Finishing this activity returns to whatever activity is below it in the back stack.
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// activityStart here is paired with activityStop in onStop. Both are wrapped so an
			// analytics failure cannot break the screen's lifecycle.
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
