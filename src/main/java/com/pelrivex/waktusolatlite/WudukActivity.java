/*
 * Shows the ablution guide page from app assets in a zoomable WebView beneath a custom action bar
 * titled "Wuduk", coloured from the saved theme. The back button only finishes the activity, and
 * onStart and onStop bracket the visible period with analytics start and stop calls.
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

public class WudukActivity extends Activity {
	
	private WebView browser;
	
	private Button btnBack;
	private TextView textLogo;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuduk);
		
		ActionBar actionBar = getActionBar();
         
        // The shared header_doa layout is used here, so the theming call below targets that
        // layout's headerDoaLayout id.
        actionBar.setCustomView(R.layout.header_doa);
         
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
         
        Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
	    textLogo = (TextView) findViewById(R.id.textLogoHeader);
	    textLogo.setTypeface(myTypeface2);
		textLogo.setText("Wuduk");
	    browser = (WebView) findViewById(R.id.webViewWuduk);
	    WebSettings webSettings = browser.getSettings();
	    webSettings.setJavaScriptEnabled(true); 
	    
	    webSettings.setBuiltInZoomControls(true); // allow pinch to zooom        
	    webSettings.setSupportZoom(true); // allow zoom
	    webSettings.setDisplayZoomControls(false); //disable the default zoon controls on the page
	    
	    settings = getSharedPreferences(WaktuSolatApp.PREFS_NAME, MODE_PRIVATE);
        String headerColor = settings.getString("preference_theme_value", "");
        
        // A theming failure is printed and the page still loads below.
        try{
        	CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerDoaLayout, headerColor);
            
        }catch(Exception ezz){
        	ezz.printStackTrace();
        }
	    
	    browser.loadUrl("file:///android_asset/www/wuduk.htm");
	    
	}
	
	/**
	 * Public, void and taking a View, as a layout's onClick attribute requires; there is no player
	 * or timer to release, so it only finishes.
	 */
	public void onBackClick(View v){
	
		finish();
        
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics errors are caught and printed, so they do not escape onStart.
		try{
			// Get an Analytics tracker to report app starts &uncaught exceptions etc.
			EasyTracker.getInstance(this).activityStart(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	    
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try{
			// Stop the analytics tracking
			EasyTracker.getInstance(this).activityStop(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
