/*
 * Fills an About screen with read-only details about the device and the app: maker and model, OS
 * release, app version, screen size in pixels and screen density. It also wires two entries that
 * open social profiles. onCreate sets up a custom action bar header, inflates the about_preference
 * XML and then calls init. init writes the summaries and opens the shared preferences file that
 * onCreate reads next for the stored theme colour. Because settings is assigned only inside init,
 * init must run before that read.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

public class PrefsAbout extends PreferenceActivity
{
	/**
	 * Assigned in init and read in onCreate for the stored theme colour; null until init has run.
	 */
	SharedPreferences settings;
	/**
	 * PrefsMenu opens the same file name, so both screens see the same stored theme values.
	 */
	final String PREFS_NAME = "MyPrefsFile";

	private Preference prefModel;
	private Preference prefAndroid;
	private Preference prefResolution;
	private Preference prefProvider;
	private Preference prefVersion;
	private Preference prefDensity;
	private Preference prefDeveloper;
	private Preference prefDeveloperTwt;
	private Preference prefAppTwt;
	private Preference prefCopyright;
	private Button btnBack;

	/**
	 * Returning false leaves the click unconsumed, so the framework goes on with its default
	 * handling of the tapped preference.
	 */
	private Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(Preference preference)
		{
			// The preference order tells which Twitter entry was tapped
			switch(preference.getOrder())
			{
				case 1:
					onClickAppTwitter();
					break;
				case 3:
					onClickTwitter();
					break;
				default:
					break;
			}

			return false;
		}
	};

	/**
	 * getPackageInfo throws NameNotFoundException when the app is not installed, so the explicit
	 * ProfileActivity intent is tried only when the package exists. Any failure, including a
	 * missing activity, falls back to opening the web profile in a browser.
	 */
	private void onClickTwitter()
	{
		try{
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
			intent.putExtra("user_id", 127398534L);
			startActivity(intent);
		}
		catch(PackageManager.NameNotFoundException e1)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_dev")));
		}
		catch (Exception e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_dev")));
		}
	}

	/**
	 * Same pattern as onClickTwitter, with one extra step. If the package check or the activity
	 * launch fails, it first retries with a screen_name extra and only then opens the web URL.
	 * When the package is missing, the retry's own check throws again, so that path ends at the
	 * web profile.
	 */
	private void onClickAppTwitter()
	{
		try{
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
			intent.putExtra("user_id", 2293778714L);
			startActivity(intent);
		}
		catch(PackageManager.NameNotFoundException e1)
		{
			try{
				getPackageManager().getPackageInfo("com.twitter.android", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
				intent.putExtra("screen_name", 2293778714L);
				startActivity(intent);
			}
			catch(PackageManager.NameNotFoundException e2)
			{

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_app")));
			}
			catch (Exception e)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_app")));
			}
		}
		catch(ActivityNotFoundException e3)
		{
			try{
				getPackageManager().getPackageInfo("com.twitter.android", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
				intent.putExtra("screen_name", 2293778714L);
				startActivity(intent);
			}
			catch(PackageManager.NameNotFoundException e4)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_app")));
			}
			catch (Exception e)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_app")));
			}
		}
		catch (Exception e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_app")));
		}
	}

	/**
	 * Reads display size and density from the window and pulls values from PackageManager and
	 * Build. It writes each value into the summary of the matching preference. A
	 * NameNotFoundException from the app's own package lookup skips every step after it, so
	 * resolution, density, developer, link listeners and provider stay unset.
	 */
	private void init()
	{
		try
		{
			Point size = new Point();
			int Measuredwidth, Measuredheight;
			WindowManager w = getWindowManager();

			// Display.getSize exists from API 13 onward; older releases use the deprecated
			// getWidth and getHeight instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
				Measuredheight = size.y;
			}
			else
			{
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
				Measuredheight = d.getHeight();
			}

			// Stays "DEFAULT" when densityDpi matches none of the five cases; a 480 dpi screen,
			// for example, shows "DEFAULT - 480dpi".
			String result = "DEFAULT";

			// Assigned here, before the package lookup below can throw, so onCreate still gets a
			// non-null settings if that lookup fails.
			settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

			prefModel = findPreference(R.string.preference_about_model_key);
			prefModel.setSummary(com.pelrivex.waktusolatlite.CariMasjidConstants.toDisplayCase(android.os.Build.MANUFACTURER)+" "+android.os.Build.MODEL);

			prefAndroid = findPreference(R.string.preference_about_android_key);
			prefAndroid.setSummary(Build.VERSION.RELEASE);

			prefVersion = findPreference(R.string.preference_about_version_key);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// A versionName of "2.1" with versionCode 15 shows as "2.1 RC15".
			prefVersion.setSummary(pInfo.versionName+" RC"+pInfo.versionCode);

			prefResolution = findPreference(R.string.preference_about_resolution_key);
			// A 720 by 1280 screen shows as "720(w) X 1280(h)".
			prefResolution.setSummary(Measuredwidth+"(w)"+" X "+Measuredheight+"(h)");

			DisplayMetrics metrics = new DisplayMetrics();
			w.getDefaultDisplay().getMetrics(metrics);

			switch (metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_LOW:
					result = "LOW"; break;
				case DisplayMetrics.DENSITY_MEDIUM:
					result = "MEDIUM"; break;
				case DisplayMetrics.DENSITY_TV:
					result = "TV"; break;
				case DisplayMetrics.DENSITY_HIGH:
					result = "HIGH"; break;
				case DisplayMetrics.DENSITY_XHIGH:
					result = "XHIGH"; break;
			}

			prefDensity = findPreference(R.string.preference_about_density_key);
			// The bucket name comes from the window's display metrics, while the number comes from
			// the resources' display metrics.
			prefDensity.setSummary(result+" - " + Integer.toString(getResources().getDisplayMetrics().densityDpi) + "dpi");

			prefDeveloper = findPreference(R.string.preference_about_developer_key);
			prefDeveloper.setSummary("Example Developer");

			prefDeveloperTwt = findPreference(R.string.preference_about_developer_twitter_key);
			prefDeveloperTwt.setOnPreferenceClickListener(mOnPreferenceClickListener);

			prefAppTwt = findPreference(R.string.preference_about_app_twitter_key);
			prefAppTwt.setOnPreferenceClickListener(mOnPreferenceClickListener);

			prefCopyright = findPreference(R.string.preference_about_copyright_key);

			prefProvider = findPreference(R.string.preference_about_provider_key);
			prefProvider.setSummary("JAKIM e-Solat");
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Its public View-taking signature is what an android:onClick layout attribute requires.
	 */
	public void onBackClick(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		ActionBar actionBar = getActionBar();
		// The header's title view is looked up inside this custom view, so the view must be set
		// first.
		actionBar.setCustomView(R.layout.header_screen);

		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/Nurkholis.ttf");
		TextView btn = (TextView) actionBar.getCustomView().findViewById(R.id.textLogoHeader);
		btn.setTypeface(myTypeface2);
		btn.setText("About");

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Must come before init, because findPreference returns nothing until the XML entries are
		// inflated.
		addPreferencesFromResource(R.xml.about_preference);

		init();

		// Defaults to an empty string when no theme was ever chosen.
		String headerColor = settings.getString("preference_theme_value", "");

		try
		{
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerScreenLayout, headerColor);
			
			getListView().setBackgroundColor(Color.rgb(255,255,255));

			ListView list = getListView();
			list.setDivider(new ColorDrawable(Color.LTGRAY));
			// Makes the divider one density-independent pixel high: density 2.0 gives 2 px, and
			// 1.5 is truncated to 1 px.
			list.setDividerHeight((int) getResources().getDisplayMetrics().density);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns a string resource id into the preference key and looks it up with the inherited
	 * key-based findPreference.
	 */
	private Preference findPreference(int resId)
	{
		return findPreference(getString(resId));
	}

}
