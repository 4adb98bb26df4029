/*
 * Renders one bundled HTML page for each subclass. The constructor fixes six values, and onCreate
 * applies them in order: the layout, the custom header with the title in the Nurkholis asset font,
 * the WebView settings, the theme colour, and then the page load. onStart and onStop report the
 * screen's visible span to the analytics tracker. The theme step and both tracker calls catch
 * their exceptions, so a failure there only prints a stack trace and the page still loads.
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
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The shape of the text screens (QunutActivity, JamakActivity...): a bundled HTML page in a
 * WebView under a themed custom action bar with a back button. Subclasses name their layout,
 * header, title and page.
 */
public abstract class TextPageActivity extends Activity {

	/**
	 * Set once by the constructor and read only in onCreate. headerId is a layout shown as the
	 * action bar's custom view, and headerLayoutId is a view id passed to the theme step.
	 */
	private final int layoutId, headerId, headerLayoutId, webViewId;
	private final String title, page;

	protected TextPageActivity(int layoutId, int headerId, int headerLayoutId, int webViewId, String title, String page) {
		this.layoutId = layoutId;
		this.headerId = headerId;
		this.headerLayoutId = headerLayoutId;
		this.webViewId = webViewId;
		this.title = title;
		this.page = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(headerId);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Looked up only after the header is set as the custom view; a layout without
		// textLogoHeader would return null here and the next line would throw.
		TextView textLogo = (TextView) findViewById(R.id.textLogoHeader);
		textLogo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf"));
		textLogo.setText(title);

		WebView browser = (WebView) findViewById(webViewId);
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);

		// The theme value falls back to an empty string when none was ever stored, and
		// changeHeaderColor gets it together with the whole preferences object.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		try {
			CariMasjidConstants.changeHeaderColor(actionBar, settings, headerLayoutId,
					settings.getString("preference_theme_value", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		browser.loadUrl("file:///android_asset/www/" + page);
	}

	/**
	 * Public with a single View parameter, the shape a layout's onClick attribute needs; it closes
	 * this screen only.
	 */
	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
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
