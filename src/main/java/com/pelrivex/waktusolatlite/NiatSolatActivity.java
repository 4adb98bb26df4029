/*
 * Shows a bundled HTML page of the niat solat text in a WebView under a custom action bar header.
 * The header font and the text are set in code, and the header colour comes from the saved theme.
 * onStart and onStop report this screen to the analytics tracker, and onBackClick closes it.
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

public class NiatSolatActivity extends Activity {
	
	private WebView browser;
	private Button btnBack;
	private TextView textLogo;
	private SharedPreferences settings;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                                        
        setContentView(R.layout.activity_niatsolat);
        
        ActionBar actionBar = getActionBar();
        // The custom header view replaces the action bar's standard title, and the header text and
        // font are set below.
        actionBar.setCustomView(R.layout.header_doa);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	
        Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
        textLogo = (TextView) findViewById(R.id.textLogoHeader);
        textLogo.setTypeface(myTypeface2);
        textLogo.setText("Niat Solat");
        
        browser=(WebView)findViewById(R.id.webViewNiatSolat);
        WebSettings webSettings = browser.getSettings();
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setJavaScriptEnabled(true);   
        webSettings.setBuiltInZoomControls(true);   
		webSettings.setSupportZoom(true);  
	    webSettings.setDisplayZoomControls(false);
        // The theme colour is stored as a string, and an empty default means no theme has been
        // saved yet.
        settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String headerColor = settings.getString("preference_theme_value", "");
        // Applying the colour is guarded so that an unreadable stored value only gets logged and
        // the page still loads.
        try
        {
        	CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerDoaLayout, headerColor);
        }
        catch (Exception e)
    	{
    		e.printStackTrace();
    	}
        
        // The page is read from the app's asset folder, so it needs no network access.
        browser.loadUrl("file:///android_asset/www/niatsolat.htm");
    }
    
    /**
     * A public method with a View parameter, the form Android requires for a click handler named
     * in a layout; it just closes the screen.
     */
    public void onBackClick(View v)
    {
    	finish();
    }
    
    /**
     * Tracker start and stop are paired across onStart and onStop, and each is wrapped so that
     * analytics errors never end the activity.
     */
    @Override
	public void onStart() {
		super.onStart();
		// Get an EasyTracker instance which can be used to send tracking data.
		try
		{
			EasyTracker.getInstance(this).activityStart(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();	
		try
		{
			// Stop the usage tracker.
			EasyTracker.getInstance(this).activityStop(this);	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
}
