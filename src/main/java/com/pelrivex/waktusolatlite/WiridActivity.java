/*
 * Shows the wirid page from app assets in a zoomable, JavaScript-enabled WebView and lets that
 * page control an audio clip through an object exposed to it as "android". The single MediaPlayer
 * in mp is shared by the page's play, pause and stop calls and by the activity lifecycle: onPause
 * pauses it, onResume restarts only what was paused, and the back button, the page's stop call or
 * onDestroy release it. isMediaPaused records a pause made here, so a later play or resume
 * continues instead of restarting.
 */
package com.pelrivex.waktusolatlite;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class WiridActivity extends Activity {
	
	private WebView browser;
	
	private WiridActivity wiridActivity; 
	private Button btnBack;
	private TextView textLogo;
	private SharedPreferences settings;
	private boolean isMediaPrepared = false;
	private boolean isMediaPaused = false;
	private MediaPlayer mp;
	
	/**
	 * Index of the clip last started by doPlay; onPlay compares the page's index with it to decide
	 * whether a playing clip must be restarted.
	 */
	private String songIndex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wirid);
		
		ActionBar actionBar = getActionBar();
         
        actionBar.setCustomView(R.layout.header_wirid);
         
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
         
        Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
	    textLogo = (TextView) findViewById(R.id.textLogoHeader);
	    textLogo.setTypeface(myTypeface2);
		
		wiridActivity = this;
		// An empty, unprepared player is made up front so the non-null checks pass before the page
		// has played anything.
		mp = new MediaPlayer();
		
		browser = (WebView) findViewById(R.id.webViewWirid);
	    WebSettings webSettings = browser.getSettings();
	    webSettings.setJavaScriptEnabled(true); 
	    
	    webSettings.setBuiltInZoomControls(true); // allow pinch to zooom        
	    webSettings.setSupportZoom(true); // allow zoom
	    webSettings.setDisplayZoomControls(false); //disable the default zoon controls on the page
	    
	    settings = getSharedPreferences(WaktuSolatApp.PREFS_NAME, MODE_PRIVATE);
        String headerColor = settings.getString("preference_theme_value", "");
        
        try{
        	CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerWiridLayout, headerColor);
            
        }catch(Exception ezz){
        	ezz.printStackTrace();
        }
		
	    // Registered before loadUrl because an added interface becomes visible to scripts only
	    // from the next page load.
	    browser.addJavascriptInterface(new JavaScriptInterface(), "android");
	    browser.loadUrl("file:///android_asset/www/wirid.htm");
	    
	    
	    
	}
	
	/**
	 * Releasing and nulling mp and clearing isMediaPaused sends the next onPlay to doPlay and
	 * makes onResume and pauseMusic do nothing.
	 */
	private void stopMusic() {
		try {
			if (mp != null) {
				mp.stop();
			}
		} catch (IllegalStateException e) {
			// A player that was never prepared cannot stop; it is still released below.
			e.printStackTrace();
		}
		try {
			if (mp != null) {
				mp.release();
				mp = null;
				isMediaPaused = false;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pauseMusic() {
		// Only a playing clip is paused and marked, so onResume knows to start it again.
		if (mp != null && mp.isPlaying()) {
			if (!isMediaPaused) {
				mp.pause();
				isMediaPaused = true;
			}
		}
	}
	
	public void onBackClick(View v){
		
		// Releases the player before finishing so the audio does not go on after the screen
		// closes.
		stopMusic();
		
		// Closing activity
        finish();
        
	}
	

	@Override
	public void onStart() {
		super.onStart();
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
	
	@Override
	public void onResume() {
		super.onResume();
		if(mp != null){
			if (isMediaPaused) {
				mp.start();
				isMediaPaused = false;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseMusic();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	

	private class JavaScriptInterface {

		@JavascriptInterface
		public void onPlay(String songindex) {
			
			if (mp != null && mp.isPlaying()) {
				if (!songindex.equals(songIndex)) {
					doPlay(songindex);
				}
			} else if (mp != null && isMediaPaused) {
				mp.start();
				isMediaPaused = false;
			} else {
				doPlay(songindex);
			}
		}

		@JavascriptInterface
		private void doPlay(String songindex) {
			stopMusic();
			mp = MediaPlayer.create(wiridActivity, R.raw.kursi);
			songIndex = "0";
			mp.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					isMediaPrepared = true;
				}
			});
			mp.start();

		}

		@JavascriptInterface
		public void onPause(String songindex) {

			if (mp != null && mp.isPlaying()) {
				mp.pause();
				isMediaPaused = true;
			}

		}

		@JavascriptInterface
		public void onStop(String songindex) {
			
			stopMusic();
			
		}

	}

}
