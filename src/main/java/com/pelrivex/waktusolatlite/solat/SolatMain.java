/*
 * Shows today's prayer times for one stored area code, read from the local waktusolat table by
 * date and code, and marks which period is current. When that row is missing, updateview may start
 * one download of the current month from a country-specific JSON service; the task replaces that
 * code's rows and then calls init and updateview again. The area is picked through chained state,
 * area and place dialogs whose indexes go to the activity's own preferences, while names, codes
 * and coordinates go to the shared MyPrefsFile preferences. The stored coordinates also feed the
 * qibla bearing given to SolatCompass, and onResume consumes one-shot task flags left in those
 * preferences.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.pelrivex.waktusolatlite.AnalogClock;
import com.pelrivex.waktusolatlite.CalendarActivity;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.CustomGridViewAdapter;
import com.pelrivex.waktusolatlite.DhuhaActivity;
import com.pelrivex.waktusolatlite.DinarActivity;
import com.pelrivex.waktusolatlite.DoaActivity;
import com.pelrivex.waktusolatlite.DoaAzanActivity;
import com.pelrivex.waktusolatlite.Item;
import com.pelrivex.waktusolatlite.JamakActivity;
import com.pelrivex.waktusolatlite.JenazahActivity;
import com.pelrivex.waktusolatlite.LocationBroadcastReceiver;
import com.pelrivex.waktusolatlite.MainActivity;
import com.pelrivex.waktusolatlite.MyLocation;
import com.pelrivex.waktusolatlite.MyLocationListener;
import com.pelrivex.waktusolatlite.NiatSolatActivity;
import com.pelrivex.waktusolatlite.QunutActivity;
import com.pelrivex.waktusolatlite.R;
import com.pelrivex.waktusolatlite.TahajudActivity;
import com.pelrivex.waktusolatlite.WiridActivity;
import com.pelrivex.waktusolatlite.WudukActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolatMain extends Activity {

	public static final String EXTRA_MODE = "com.pelrivex.waktusolatlite.extra.MODE";
	private static final String TAG = "waktusolat";
	/**
	 * Static handle to the live instance, set again in onCreate, onResume and
	 * startLocationServices, so code that only holds the class can reach the current screen.
	 */
	public static SolatMain mThis = null;
	static final int pick_kawasan_request = 0; // The request code
	static final int pick_calendar_request = 1; // The request code

	private TextView imsak_time;
	private TextView subuh_time;
	private TextView syuruk_time;
	private TextView dhuha_time;
	private TextView zohor_time;
	private TextView asar_time;
	private TextView maghrib_time;
	private TextView isya_time;
	private TextView negeri;
	private TextView kawasan;
	private TextView kemaskini;
	private TextView hijriDateText;
	private TextView txtCityName;
	private TextView txtWeekDay;
	TextView txtGreg;
	private TextView txtDate;
	TextView txtDegree;
	private TextView textLogo;
	private TextView txtWeekDayShare;
	private ImageView imageCompass;
	private ImageView imgQiblah;
	private ProgressBar bar;
	TextView tvHeading;
	private ImageButton btnShare;
	private FrameLayout headerLayoutShare;
	private LinearLayout layoutSubuhShare;
	private LinearLayout layoutZohorShare;
	private LinearLayout layoutAsarShare;
	private LinearLayout layoutMaghribShare;
	private LinearLayout layoutIsyakShare;
	private LinearLayout layoutWSMShare;
	private TextView textTimeSubuhShare;
	private TextView textTimeZohorShare;
	private TextView textTimeAsarShare;
	private TextView textTimeMaghribShare;
	private TextView textTimeIsyakShare;
	private TextView txtHijriShare;

	
	private CustomGridViewAdapter customGridAdapter;
	private GridView gridView;
	private MyLocationListener mGpsListener;
	private MyLocationListener mNetworkListener;

	/**
	 * waktus is cleared and refilled by getKiblatFromDb with today's values converted to the
	 * stored form, keyed by column name, and updateTimeFormatInDb writes each entry back to the
	 * same row.
	 */
	HashMap<String, String> waktunames;
	HashMap<String, String> waktus;

	/**
	 * Parallel arrays made by splitting the chosen kawasan and kawasan_gps on ", ". A place dialog
	 * applies one index to both, so they must keep the same length and order or the place and its
	 * coordinates drift apart or the index goes out of range.
	 */
	private String[] tempats;
	private String[] tempats_gps;
	/**
	 * Each dialog field is non-null while its dialog is open. updateview and onCreate test these
	 * fields to avoid refreshing or checking for updates in the middle of a selection, so every
	 * select or dismiss path must set its field back to null.
	 */
	private AlertDialog tempatDialog;
	private AlertDialog negeriDialog;
	private AlertDialog tempatDialog2;
	private AlertDialog ad;
	private AlertDialog kawasanDialog;
	private AlertDialog updateDialog;
	private Dialog alertDialogLS;

	private SolatDB solatdb;
	private SharedPreferences settings;
	private SlidingMenu menuPrefs;

	private Kiblat mQiblah;
	private QuickAction quickAction = null;
	private CountDownTimer cdTimer;
	private CountDownTimer cdTimerLocation;
	private SolatCompass compass;
	private RelativeLayout layout_network;
	private RelativeLayout layout_search_location;
	private LocationClient mLocationClient;
	private MyLocation myLocation;
	private Location locc;

	/**
	 * True from a fetch task's onPreExecute until the end of its onPostExecute. onResume and
	 * updateUse24jam skip their own updateview call while it is set, because the finishing task
	 * refreshes the view itself.
	 */
	private boolean isUpdating = false;
	/**
	 * Grid cell tapped in the sliding menu. The launch waits until the menu has finished closing
	 * and then reads this value; -1 means there is nothing to start.
	 */
	private int gridPosition = -1;
	/**
	 * Counts downloads started by updateview for a missing day. updateview allows one while the
	 * count is below 1; onResume, updateJadualByTask, executeJadual and a successful refresh set
	 * it back to 0.
	 */
	private int retryCount = 0;
	/**
	 * Action ids for the share menu. showhidelayout switches on these values to decide which rows
	 * appear in the captured share image.
	 */
	private static final int ID_SUBUH = 1;
	private static final int ID_ZOHOR = 2;
	private static final int ID_ASAR = 3;
	private static final int ID_MAGHRIB = 4;
	private static final int ID_ISYAK = 5;
	private static final int ID_ALL = 6;

	/**
	 * Static so that the static setLoc can cancel the pending single location request without an
	 * instance. getAutoLocation sets both; onPause, onStop, onDestroy and setLoc remove the
	 * updates and null the manager.
	 */
	private static LocationManager locationmanager;
	private static PendingIntent locationPendingIntent;
	private Handler mNoLocationHandler;

	private LocationInfo locationInfo = null;

	private String dateType = "Hijri";
	private boolean use24jam = false;
	private boolean useAntiClock = false;
	private boolean isSensorWorking = false;
	boolean networkResult = false;
	boolean running = false;
	private Location currentBestLocation = null;
	private boolean isInit = true;
	private Button btnBack;

	private ArrayList<Item> gridArray = new ArrayList<Item>();

	/**
	 * The qibla bearing and 360 minus that bearing. Both stay 0 until runQiblahFromDb sets them,
	 * and checkKiblat reads a zero bearing, or an offset of 0 or 360, as no qibla available.
	 */
	private float currentDegree = 0f;
	private float currentQiblahDegree = 0f;
	private float offsetQiblahDegree = 0f;
	boolean isMobile = false;
	boolean isWifi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One device model gets an alternative layout. Both layouts must contain every id that
		// findViews and later code look up, or the first setText or setTypeface call on a missing
		// view throws.
		if (android.os.Build.MODEL.equals("GT-I9205")) {
			setContentView(R.layout.solat_main_mega);
		} else {
			setContentView(R.layout.solat_main);
		}

		setShareMenu();

		waktunames = new HashMap<String, String>();
		waktus = new HashMap<String, String>();
		mThis = this;

		// All persistent settings in this class use this file. getPreferences(MODE_PRIVATE) is
		// used separately and only for the state, area and place indexes chosen in the dialogs.
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		setSettings();

		findViews();

		final ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.header);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Maps each known theme colour to a lighter shade for the action bar header; for example
		// #3F9FE0 becomes #5DBDFE. Any other value, including an empty one, passes through
		// unchanged, and changeHeaderColor returns at once when the value is empty.
		String headerColor = settings.getString("preference_theme_value", "");
		if (headerColor.equals("#C74B46"))
			headerColor = "#E56964";
		else if (headerColor.equals("#F4842D"))
			headerColor = "#FFA24B";
		else if (headerColor.equals("#3F9FE0"))
			headerColor = "#5DBDFE";
		else if (headerColor.equals("#5161BC"))
			headerColor = "#6F7FDA";
		else if (headerColor.equals("#666666"))
			headerColor = "#848484";

		try {
			changeHeaderColor(headerColor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Built after findViews because it takes txtDegree and is given the arrow image views.
		// Both qibla values are still 0 here; runQiblahFromDb later writes the real values
		// straight into the compass fields.
		compass = new SolatCompass(SolatMain.this, currentQiblahDegree,
				offsetQiblahDegree, txtDegree);
		compass.arrowView = imageCompass;
		compass.arrowKiblatView = imgQiblah;
		isSensorWorking = compass.isSensorAvailable();

		// Stays hidden until checkKiblat finds a non-zero bearing and a working compass sensor.
		imgQiblah.setVisibility(View.INVISIBLE);

		String backColor = settings.getString("preference_theme_desc", "");
		CariMasjidConstants.changeTextViewColor(txtCityName, backColor);

		Typeface myTypeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/Nurkholis.ttf");
		textLogo = (TextView) findViewById(R.id.textLogoHeader);
		textLogo.setTypeface(myTypeface2);

		setMenuPrefs();

		setGridIcons();

		// Reads the saved choices so the clock face is right on first draw. onResume reapplies
		// these settings only when a task flag reports a change.
		use24jam = PrefsMenu.is24jam(settings);
		useAntiClock = PrefsMenu.isAntiClock(settings);
		updateUseAntiClock(useAntiClock);

		// update widget
		new UpdateWidgetTask(getApplicationContext()).execute();

		// The version check runs only while no location dialog is open and a mobile or Wi-Fi
		// network is connected. checkUpdate then shows a prompt only when the server version is
		// higher and Wi-Fi is connected.
		if (negeriDialog == null && kawasanDialog == null
				&& tempatDialog == null && tempatDialog2 == null
				&& isNetworkAvailable()) {
			// check version
			new CheckAppUpdate().execute();

		}

	}

	/**
	 * Builds the six-entry share menu. Choosing an entry sets which rows of the share header are
	 * visible, and ShareTask then captures that header as an image.
	 */
	private void setShareMenu() {

		final ActionItem subuh = new ActionItem(ID_SUBUH, "Subuh",
				getResources().getDrawable(R.drawable.ic_action_next_item_white));
		final ActionItem zohor = new ActionItem(ID_ZOHOR, "Zohor",
				getResources().getDrawable(R.drawable.ic_action_next_item_white));
		final ActionItem asar = new ActionItem(ID_ASAR, "Asar",
				getResources().getDrawable(R.drawable.ic_action_next_item_white));
		final ActionItem maghrib = new ActionItem(ID_MAGHRIB, "Maghrib",
				getResources().getDrawable(R.drawable.ic_action_next_item_white));
		final ActionItem isyak = new ActionItem(ID_ISYAK, "Isyak",
				getResources().getDrawable(R.drawable.ic_action_next_item_white));
		final ActionItem all = new ActionItem(ID_ALL, "All",
				getResources().getDrawable(R.drawable.ic_action_next_item_white));

		quickAction = new QuickAction(this, 1);

		quickAction.addActionItem(subuh);
		quickAction.addActionItem(zohor);
		quickAction.addActionItem(asar);
		quickAction.addActionItem(maghrib);
		quickAction.addActionItem(isyak);
		quickAction.addActionItem(all);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				try {

					// showhidelayout has to run before ShareTask starts, because the task's short
					// pause is what lets the new visibility be laid out before the drawing cache
					// is read.
					showhidelayout(actionId);

					new ShareTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

	}

	private void setSettings() {

		// default country
		String country = settings.getString("country", "");
		// country still holds the value read before this default was written. On a first run it is
		// therefore empty, and the Indonesia check below is skipped until the next call.
		if (country.isEmpty()) {
			settings.edit().putString("country", "malaysia")
					.commit();
		}

		// For Indonesia, a stored state of Jakarta Raya is rewritten to Jakarta; any other state
		// name is left as it is.
		if (country.toLowerCase().equals("indonesia")) {
			String neIndon = settings.getString("negeri", "");
			if (!neIndon.isEmpty() && neIndon.equals("Jakarta Raya"))
				settings.edit().putString("negeri", "Jakarta")
						.commit();
		}

		// Each reminder pair is written only when its value key is empty, so a choice the user
		// already saved survives. The five prayers get the same five-minute default, and each
		// description and value is committed separately.
		String reminderSubuh = settings.getString(
				"reminder_subuh_value", "");
		if (reminderSubuh.isEmpty()) {
			settings.edit()
					.putString("reminder_subuh_desc", "5 minutes").commit();
			settings.edit()
					.putString("reminder_subuh_value", "5").commit();
		}

		String reminderZohor = settings.getString(
				"reminder_zohor_value", "");
		if (reminderZohor.isEmpty()) {
			settings.edit()
					.putString("reminder_zohor_desc", "5 minutes").commit();
			settings.edit()
					.putString("reminder_zohor_value", "5").commit();
		}

		String reminderAsar = settings.getString("reminder_asar_value",
				"");
		if (reminderAsar.isEmpty()) {
			settings.edit()
					.putString("reminder_asar_desc", "5 minutes").commit();
			settings.edit()
					.putString("reminder_asar_value", "5").commit();
		}

		String reminderMaghrib = settings.getString(
				"reminder_maghrib_value", "");
		if (reminderMaghrib.isEmpty()) {
			settings.edit()
					.putString("reminder_maghrib_desc", "5 minutes")
					.commit();
			settings.edit()
					.putString("reminder_maghrib_value", "5").commit();
		}

		String reminderIsya = settings.getString("reminder_isya_value",
				"");
		if (reminderIsya.isEmpty()) {
			settings.edit()
					.putString("reminder_isya_desc", "5 minutes").commit();
			settings.edit()
					.putString("reminder_isya_value", "5").commit();
		}

		String provider = settings.getString(
				"key_provider_selected", "");
		if (provider.isEmpty())
			settings.edit()
					.putString("key_provider_selected",
							getResources().getString(R.string.key_JAKIM))
					.commit();

		// check auto location
		boolean flag = settings.getBoolean("preference_auto_location", true);
		// This read defaults to true when the key is missing, while the later reads of the same
		// key default to false. Only an explicit false stops the location library's alarm and
		// listener here.
		if (!flag) {
			LocationLibrary.stopAlarmAndListener(getBaseContext());
		}
	}

	/**
	 * Attaches a left sliding menu that holds the feature grid. A grid tap only stores its
	 * position and closes the menu; the close callback then starts the matching activity and
	 * resets gridPosition to -1.
	 */
	private void setMenuPrefs() {
		// configure the SlidingMenu
		menuPrefs = new SlidingMenu(this);
		menuPrefs.setMode(SlidingMenu.LEFT);
		menuPrefs.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menuPrefs.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menuPrefs.setMenu(R.layout.settings_grid_layout);
		menuPrefs.setShadowWidthRes(R.dimen.shadow_width);
		menuPrefs.setShadowDrawable(R.drawable.shadow);
		menuPrefs.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menuPrefs.setSlidingEnabled(true);

		menuPrefs.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {

				// Positions follow the order in which setGridIcons adds items: 0 is Wuduk, 11
				// Masjid, 12 Kalendar and 13 Settings. Reordering the grid therefore requires
				// changing this switch too. Launch failures are only logged.
				switch (gridPosition) {
				case 0:
					try {

						Intent itnWirid = new Intent(SolatMain.this,
								WudukActivity.class);
						startActivity(itnWirid);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 1:
					try {

						Intent itnWirid = new Intent(SolatMain.this,
								NiatSolatActivity.class);
						startActivity(itnWirid);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 2:
					try {

						Intent itnWirid = new Intent(SolatMain.this,
								WiridActivity.class);
						// The sourceActivity extra tells the opened screen that it came from here.
						// The Wuduk and Niat Solat launches above pass no extra.
						itnWirid.putExtra("sourceActivity", "waktusolat");
						startActivity(itnWirid);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 3:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								DoaActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 4:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								QunutActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 5:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								DoaAzanActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 6:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								DhuhaActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 7:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								JamakActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 8:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								TahajudActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 9:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								JenazahActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 10:
					try {

						Intent itnDoa = new Intent(SolatMain.this,
								DinarActivity.class);
						itnDoa.putExtra("sourceActivity", "waktusolat");
						startActivity(itnDoa);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 11:
					try {

						Intent itnMasjid = new Intent(SolatMain.this,
								MainActivity.class);
						itnMasjid.putExtra("sourceActivity", "waktusolat");
						startActivity(itnMasjid);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 12:
					try {

						Intent itnMasjid = new Intent(SolatMain.this,
								CalendarActivity.class);
						itnMasjid.putExtra("sourceActivity", "waktusolat");
						startActivity(itnMasjid);

					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					gridPosition = -1;
					break;
				case 13:
					final Intent iProp = new Intent(SolatMain.this,
							PrefsMenu.class);
					startActivity(iProp);
					gridPosition = -1;
					break;
				case 14:
					final Intent intent = new Intent(SolatMain.this,
							PrefsMenu.class);
					startActivity(intent);
					gridPosition = -1;
					break;
				default:
					break;
				}

			}
		});

		// Shows the content at once, so the menu starts out closed.
		menuPrefs.showContent();

	}

	private void setGridIcons() {

		Bitmap masjid = BitmapFactory.decodeResource(getResources(),
				R.drawable.mosque_img);
		Bitmap about = BitmapFactory.decodeResource(getResources(),
				R.drawable.zikir_icon);
		Bitmap qunut = BitmapFactory.decodeResource(getResources(),
				R.drawable.qunut_icon);
		Bitmap dhuha = BitmapFactory.decodeResource(getResources(),
				R.drawable.dhuha_icon);
		Bitmap jamak = BitmapFactory.decodeResource(getResources(),
				R.drawable.jamak_icon);
		Bitmap jenazah = BitmapFactory.decodeResource(getResources(),
				R.drawable.jenazah_icon);
		Bitmap tahajjud = BitmapFactory.decodeResource(getResources(),
				R.drawable.tahajjud_icon);
		Bitmap wirid = BitmapFactory.decodeResource(getResources(),
				R.drawable.wirid_icon);
		// This local Bitmap named settings hides the preferences field for the rest of the method.
		// It is used only as the icon of the last grid item.
		Bitmap settings = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_action_settings);
		Bitmap wuduk = BitmapFactory.decodeResource(getResources(),
				R.drawable.wuduk_icon);
		Bitmap niatsolat = BitmapFactory.decodeResource(getResources(),
				R.drawable.niatsolat_icon);
		Bitmap doaAzan = BitmapFactory.decodeResource(getResources(),
				R.drawable.doa_azan);
		Bitmap dinar = BitmapFactory.decodeResource(getResources(),
				R.drawable.dinar_icon);
		Bitmap calBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_action_go_to_today);

		// The add order is the position contract that onClosed relies on, so a new item inserted
		// in the middle shifts every later case.
		gridArray.add(new Item(wuduk, "Wuduk"));
		gridArray.add(new Item(niatsolat, "Niat Solat"));
		gridArray.add(new Item(wirid, "Wirid & Zikir"));
		gridArray.add(new Item(about, "Doa Solat"));
		gridArray.add(new Item(qunut, "Doa Qunut"));
		gridArray.add(new Item(doaAzan, "Doa Selepas Azan"));
		gridArray.add(new Item(dhuha, "Solat Dhuha"));
		gridArray.add(new Item(jamak, "Solat Jamak"));
		gridArray.add(new Item(tahajjud, "Solat Tahajjud"));
		gridArray.add(new Item(jenazah, "Solat Jenazah"));
		gridArray.add(new Item(dinar, "Ayat Seribu Dinar"));
		gridArray.add(new Item(masjid, "Masjid"));
		gridArray.add(new Item(calBit, "Kalendar"));
		gridArray.add(new Item(settings, "Settings"));

		// The grid is part of the menu layout, so it is looked up through menuPrefs rather than
		// through the activity's content view.
		gridView = (GridView) menuPrefs.findViewById(R.id.grid_view_settings);
		customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid,
				gridArray);
		gridView.setAdapter(customGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Only records the tap; showContent closes the menu, and the activity is started
				// from the onClosed listener.
				gridPosition = position;
				menuPrefs.showContent();

			}
		});

	}

	private void showhidelayout(int actionId) {

		// A single prayer shows its own row plus layoutWSMShare and hides the other four. ID_ALL
		// shows all five rows and hides layoutWSMShare. Any other id changes nothing and keeps the
		// previous visibility.
		switch (actionId) {
		case ID_SUBUH:
			layoutZohorShare.setVisibility(View.GONE);
			layoutAsarShare.setVisibility(View.GONE);
			layoutMaghribShare.setVisibility(View.GONE);
			layoutIsyakShare.setVisibility(View.GONE);

			layoutSubuhShare.setVisibility(View.VISIBLE);
			layoutWSMShare.setVisibility(View.VISIBLE);
			break;
		case ID_ZOHOR:

			layoutSubuhShare.setVisibility(View.GONE);
			layoutZohorShare.setVisibility(View.VISIBLE);
			layoutAsarShare.setVisibility(View.GONE);
			layoutMaghribShare.setVisibility(View.GONE);
			layoutIsyakShare.setVisibility(View.GONE);

			layoutWSMShare.setVisibility(View.VISIBLE);
			break;
		case ID_ASAR:

			layoutZohorShare.setVisibility(View.GONE);
			layoutAsarShare.setVisibility(View.VISIBLE);
			layoutSubuhShare.setVisibility(View.GONE);
			layoutMaghribShare.setVisibility(View.GONE);
			layoutIsyakShare.setVisibility(View.GONE);

			layoutWSMShare.setVisibility(View.VISIBLE);
			break;
		case ID_MAGHRIB:

			layoutZohorShare.setVisibility(View.GONE);
			layoutAsarShare.setVisibility(View.GONE);
			layoutMaghribShare.setVisibility(View.VISIBLE);
			layoutSubuhShare.setVisibility(View.GONE);
			layoutIsyakShare.setVisibility(View.GONE);

			layoutWSMShare.setVisibility(View.VISIBLE);
			break;
		case ID_ISYAK:

			layoutZohorShare.setVisibility(View.GONE);
			layoutAsarShare.setVisibility(View.GONE);
			layoutMaghribShare.setVisibility(View.GONE);
			layoutIsyakShare.setVisibility(View.VISIBLE);
			layoutSubuhShare.setVisibility(View.GONE);

			layoutWSMShare.setVisibility(View.VISIBLE);
			break;
		case ID_ALL:

			layoutZohorShare.setVisibility(View.VISIBLE);
			layoutAsarShare.setVisibility(View.VISIBLE);
			layoutMaghribShare.setVisibility(View.VISIBLE);
			layoutIsyakShare.setVisibility(View.VISIBLE);
			layoutSubuhShare.setVisibility(View.VISIBLE);

			layoutWSMShare.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads today's row into waktus, writes the converted values back, then redraws the qibla.
	 * Each fetch task calls this after saving a month, before updateview reads the same row.
	 */
	private void init() {

		isInit = true;

		// get jadual waktu
		getKiblatFromDb();
		// update time format
		updateTimeFormatInDb();

		// qibla
		drawKiblat();
	}

	private void runQiblahFromDb(String slat, String slon) {

		// update kiblat
		if (!slat.isEmpty() && !slon.isEmpty()) {
			// Both strings must parse as doubles; a non-numeric part throws NumberFormatException
			// to the caller. Kiblat turns the coordinates into a bearing in degrees.
			mQiblah = new Kiblat(Double.parseDouble(slat),
					Double.parseDouble(slon));
			float angle = mQiblah.getQiblahAngle();

			// A bearing of exactly 0 or 360 returns early and leaves the previous bearing and
			// compass values in place. Otherwise, for example, a bearing of 292.5 gives
			// currentQiblahDegree 292.5 and an offset of 67.5.
			if (angle == 0 || angle == 360)
				return;

			currentQiblahDegree = angle;
			offsetQiblahDegree = 360 - currentQiblahDegree;

			compass.currentKiblatAzimuth = currentQiblahDegree;
			compass.offsetKiblatAzimuth = offsetQiblahDegree;

			checkKiblat();

		}

	}

	
	/**
	 * Offers to open the store page for this package. Both buttons set updateDialog back to null,
	 * so the field shows whether the prompt is still on screen.
	 */
	public void showUpdateAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Waktu Solat Update");

		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog
				.setMessage("New version available for updates. Do you want to update now?");
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						try {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.pelrivex.waktusolatlite"));
							startActivity(intent);
						} catch (ActivityNotFoundException notFound) {
							notFound.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						SolatMain.this.updateDialog = null;
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						SolatMain.this.updateDialog = null;

					}

				});

		updateDialog = alertDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles two action menu ids. Any other id returns false so that the framework goes on
		// with its normal handling.
		switch (item.getItemId()) {
		case R.id.id_menu_masjid:
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			return true;
		case R.id.id_menu_properties:
			final Intent iProp = new Intent(this, PrefsMenu.class);
			startActivity(iProp);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {

			compass.start();

			String negerin = settings.getString("negeri", "");
			String kawasann = settings.getString("kawasan", "");
			String tempatn = settings.getString("tempat", "");

			// Runs only when no state, area or place has been stored yet. Once any of them is
			// saved, this method only starts the compass and the analytics tracking.
			if (negerin.isEmpty() && kawasann.isEmpty() && tempatn.isEmpty()) {

				// Without a network connection it goes straight to the manual state dialog. With
				// one, it either asks the user to enable location or starts a timed search.
				if (isNetworkAvailable()) {
					LocationManager locManager = (LocationManager) this
							.getSystemService(Context.LOCATION_SERVICE);
					boolean gps_enabled = locManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean network_enabled = locManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

					// Both the GPS and the network providers must be enabled; if either is off,
					// the location services alert is shown instead of a search.
					if (!gps_enabled || !network_enabled) {
						showLocationServicesAlert();
					} else {
						layout_search_location.setVisibility(View.VISIBLE);

						// Sixty-second timeout that ticks once a second. onTick is empty, so only
						// onFinish matters. updateview and ReverseGeocodingTask cancel the timer
						// when a location arrives first.
						cdTimerLocation = new CountDownTimer(60000, 1000) {
							@Override
							public void onFinish() {

								// Clearing the field before showing the dialog means later checks
								// see no timeout pending.
								if (cdTimerLocation != null) {
									cdTimerLocation.cancel();
									cdTimerLocation = null;
								}

								doLocationNotDetect();

							}

							@Override
							public void onTick(long millisUntilFinished) {

							}
						};
						cdTimerLocation.start();

						startLocationServices();
					}

				} else {
					openNegeriDialog();
				}

			}

			EasyTracker.getInstance(this).activityStart(this); // Google
																// Analytics
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Dismisses each location dialog and nulls its field, so updateview will not treat a selection
	 * as still in progress. It also cancels any pending single location request and stops the
	 * compass.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			compass.stop();
			if (tempatDialog != null) {
				tempatDialog.dismiss();
				tempatDialog = null;
			}
			if (tempatDialog2 != null) {
				tempatDialog2.dismiss();
				tempatDialog2 = null;
			}
			if (negeriDialog != null) {
				negeriDialog.dismiss();
				negeriDialog = null;
			}
			if (kawasanDialog != null) {
				kawasanDialog.dismiss();
				kawasanDialog = null;
			}

			if (locationmanager != null) {
				if (locationPendingIntent != null)
					locationmanager.removeUpdates(locationPendingIntent);
				locationmanager = null;
			}

			EasyTracker.getInstance(this).activityStop(this); // Google
																// Analytics
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same cleanup as onStop. Every field is checked for null first, so after onStop has run these
	 * steps find nothing left to do.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Log.d(TAG, "Destroying doalogs.");
			if (tempatDialog != null) {
				tempatDialog.dismiss();
				tempatDialog = null;
			}
			if (tempatDialog2 != null) {
				tempatDialog2.dismiss();
				tempatDialog2 = null;
			}
			if (negeriDialog != null) {
				negeriDialog.dismiss();
				negeriDialog = null;
			}
			if (kawasanDialog != null) {
				kawasanDialog.dismiss();
				kawasanDialog = null;
			}

			if (locationmanager != null) {
				if (locationPendingIntent != null)
					locationmanager.removeUpdates(locationPendingIntent);
				locationmanager = null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The sensor check is repeated on each resume because checkKiblat decides from
			// isSensorWorking whether to show the qibla arrow.
			compass.start();

			isSensorWorking = compass.isSensorAvailable();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mThis = this;
		if (settings == null)
			settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		// While a fetch is running, its onPostExecute refreshes the view, so this call is skipped.
		// Each return to the screen may fetch a missing day once more.
		if (!isUpdating) {
			// Resetting the count here is what allows one more download per return to the screen,
			// as described above.
			retryCount = 0;
			updateview();
		}

		// qibla
		drawKiblat();

		// create services
		createService();

		// update widget
		new UpdateWidgetTask(getApplicationContext()).execute();

		// run any pending task
		String task = settings.getString("task", "");
		// task holds at most one pending action. updateJadualByTask downloads the month again,
		// auto_location asks for a fix only when auto location is on, and updateHijri is only
		// cleared. Each flag is blanked before its action runs, so it fires once.
		if (task.equals("updateJadualByTask")) {
			settings.edit().putString("task", "").commit();
			updateJadualByTask();
		} else if (task.equals("auto_location")) {
			settings.edit().putString("task", "").commit();

			// check auto location
			boolean flag = settings.getBoolean("preference_auto_location",
					false);
			if (flag) {
				getAutoLocation();

			}

		} else if (task.equals("updateHijri")) {
			settings.edit().putString("task", "").commit();

		}

		// The clock format, clock direction and theme use separate keys, so each can be pending at
		// the same time as task.
		String task24jam = settings.getString("task24jam", "");
		if (task24jam.equals("updateUse24jam")) {
			settings.edit().putString("task24jam", "").commit();
			boolean flag = settings.getBoolean("preference_use_24jam", false);
			updateUse24jam(flag);
		}

		String taskAntiClock = settings.getString("taskAntiClock", "");
		if (taskAntiClock.equals("updateUseAntiClock")) {
			settings.edit().putString("taskAntiClock", "").commit();
			boolean flag = settings
					.getBoolean("preference_use_anticlock", false);
			updateUseAntiClock(flag);
		}

		String taskTheme = settings.getString("taskTheme", "");
		if (taskTheme.equals("updateTheme")) {
			settings.edit().putString("taskTheme", "").commit();
			String newColor = settings.getString("preference_theme_value", "");
			changeHeaderColor(newColor);

			String backColor = settings.getString("preference_theme_desc", "");
			CariMasjidConstants.changeTextViewColor(txtCityName, backColor);
		}

		// A provider change takes precedence. The correction flag is looked at, and cleared, only
		// when no provider flag is pending. Either flag starts a location task only when online,
		// but the flag is cleared in both cases.
		String task_provider = settings.getString("task_provider", "");
		if (!task_provider.isEmpty()) {
			settings.edit().putString("task_provider", "").commit();
			if (isNetworkAvailable()) {
				new LocationInfoTask(SolatMain.this).execute();
			}
		} else {
			String task_correction = settings.getString("task_correction", "");
			if (!task_correction.isEmpty()) {
				settings.edit().putString("task_correction", "").commit();
				if (isNetworkAvailable()) {
					new LocationInfoTask(SolatMain.this).execute();
				}
			}
		}

	}

	/**
	 * Stops the compass, the GPS helper and any pending single location request while the screen
	 * is hidden; onResume restarts the compass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			compass.stop();

			// kill gps
			if (myLocation != null) {
				myLocation.killGps();
			}

			if (locationmanager != null) {
				if (locationPendingIntent != null)
					locationmanager.removeUpdates(locationPendingIntent);
				locationmanager = null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {

		// Back closes the sliding menu when it is open. Otherwise it opens the home screen instead
		// of finishing, so this activity stays in its task.
		if (menuPrefs.isMenuShowing()) {
			menuPrefs.showContent();
		} else {
			try {

				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);

			} catch (ActivityNotFoundException notFound) {
				notFound.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides the qibla arrow and degree text when no bearing has been set. Otherwise it shows them
	 * only when the compass sensor works; without one it warns once, remembered through
	 * isShowWarningCompass. Both branches post their changes with runOnUiThread.
	 */
	private void checkKiblat() {

		// An offset of 0 means the bearing was 360, and an offset of 360 means the bearing was 0,
		// so all three tests catch a missing bearing.
		if (currentQiblahDegree == 0f || offsetQiblahDegree == 360f
				|| offsetQiblahDegree == 0f) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Stuff that updates the UI
					imgQiblah.setVisibility(View.INVISIBLE);
					txtDegree.setVisibility(View.INVISIBLE);
				}
			});

			return;
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Stuff that updates the UI
				if (isSensorWorking) {
					imgQiblah.setVisibility(View.VISIBLE);
					txtDegree.setVisibility(View.VISIBLE);
				} else {
					imgQiblah.setVisibility(View.INVISIBLE);
					txtDegree.setVisibility(View.INVISIBLE);

					// show warning only once
					boolean isShowWarningCompass = settings.getBoolean(
							"isShowWarningCompass", false);
					if (!isShowWarningCompass) {

						AppMsg.makeText(
								SolatMain.this,
								"Warning : Compass is not supported in your device. Kiblat disabled.",
								AppMsg.STYLE_ALERT).show();
						settings.edit()
								.putBoolean("isShowWarningCompass", true)
								.commit();
					}
				}
			}
		});

	}

	/**
	 * Looks up every view field in the current layout. It must run before any method that touches
	 * these fields, which is why onCreate calls it before building the compass.
	 */
	private void findViews() {
		imsak_time = (TextView) findViewById(R.id.imsak_time);
		subuh_time = (TextView) findViewById(R.id.subuh_time);
		syuruk_time = (TextView) findViewById(R.id.syuruk_time);
		dhuha_time = (TextView) findViewById(R.id.dhuha_time);
		zohor_time = (TextView) findViewById(R.id.zohor_time);
		asar_time = (TextView) findViewById(R.id.asar_time);
		maghrib_time = (TextView) findViewById(R.id.maghrib_time);
		isya_time = (TextView) findViewById(R.id.isya_time);
		negeri = (TextView) findViewById(R.id.negeri);
		kawasan = (TextView) findViewById(R.id.kawasan);
		kemaskini = (TextView) findViewById(R.id.kemaskini);
		hijriDateText = (TextView) findViewById(R.id.hijriDateText);
		txtCityName = (TextView) findViewById(R.id.txtCityName);
		txtWeekDay = (TextView) findViewById(R.id.txtWeekDay);
		txtWeekDay.setText(CariMasjidConstants.getDayName());

		Typeface islamic = Typeface.createFromAsset(getAssets(),
				"fonts/trajan.ttf");

		txtGreg = (TextView) findViewById(R.id.txtGreg);
		txtGreg.setTypeface(islamic);

		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDate.setTypeface(islamic);

		txtDegree = (TextView) findViewById(R.id.txtDegree);
		txtDegree.setTypeface(islamic);

		txtWeekDayShare = (TextView) findViewById(R.id.txtWeekDay_share);
		textTimeSubuhShare = (TextView) findViewById(R.id.textTimeSubuhShare);
		textTimeZohorShare = (TextView) findViewById(R.id.textTimeZohorShare);
		textTimeAsarShare = (TextView) findViewById(R.id.textTimeAsarShare);
		textTimeMaghribShare = (TextView) findViewById(R.id.textTimeMaghribShare);
		textTimeIsyakShare = (TextView) findViewById(R.id.textTimeIsyakShare);

		txtHijriShare = (TextView) findViewById(R.id.txtHijriShare);
		headerLayoutShare = (FrameLayout) findViewById(R.id.headerLayoutShare);
		// Drawing cache on the share header lets ShareTask read the header as a bitmap. ShareTask
		// turns the cache off and on again after each share so that the next capture is redrawn.
		headerLayoutShare.setDrawingCacheEnabled(true);
		layoutSubuhShare = (LinearLayout) findViewById(R.id.layoutSubuhShare);
		layoutZohorShare = (LinearLayout) findViewById(R.id.layoutZohorShare);
		layoutAsarShare = (LinearLayout) findViewById(R.id.layoutAsarShare);
		layoutMaghribShare = (LinearLayout) findViewById(R.id.layoutMaghribShare);
		layoutIsyakShare = (LinearLayout) findViewById(R.id.layoutIsyakShare);
		layoutWSMShare = (LinearLayout) findViewById(R.id.layoutWSMShare);

		bar = (ProgressBar) findViewById(R.id.marker_progress_3);

		imageCompass = (ImageView) findViewById(R.id.imgCompass);
		imgQiblah = (ImageView) findViewById(R.id.imgQiblah);
		tvHeading = (TextView) findViewById(R.id.tvHeading);
		layout_network = (RelativeLayout) findViewById(R.id.h_linear_layout_network_main);
		layout_search_location = (RelativeLayout) findViewById(R.id.layout_search_location);

	}

	/**
	 * Reads today's row for the area code and collects converted time strings into waktus for
	 * updateTimeFormatInDb. Imsak, subuh, syuruk and dhuha lose the first of two hour digits, and
	 * zohor to isya get 12 added when the hour has one digit. For example, 05:48 becomes 5:48 and
	 * 4:30 becomes 16:30. Values already in the stored form are not added.
	 */
	private void getKiblatFromDb() {
		waktus.clear();

		try {

			// The date key uses dd-MM-yyyy. The fetch tasks build tarikh from the service's day, a
			// two-digit month and the year, so the two must line up or no row is found.
			String curday = DateFormat.format("dd-MM-yyyy",
					new java.util.Date()).toString();
			solatdb = new SolatDB(getApplicationContext());

			final SQLiteDatabase dbcari = solatdb.getReadableDatabase();

			Cursor cursorwaktu = dbcari
					.rawQuery(
							"select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,direction,dhuha from "
									+ "waktusolat" + " where "
									+ "tarikh" + "='" + curday
									+ "' and " + "kawasan" + "='"
									+ getkodkawasan() + "'", null);

			if (cursorwaktu.getCount() > 0) {
				cursorwaktu.moveToFirst();
				String strimsak2 = cursorwaktu.getString(0);

				String[] spImsak = strimsak2.split(":");
				if (spImsak[0].length() == 2) {
					waktus.put("imsak", spImsak[0].substring(1) + ":"
							+ spImsak[1]);
				}

				String strsubuh2 = cursorwaktu.getString(1);
				String[] spSubuh = strsubuh2.split(":");
				if (spSubuh[0].length() == 2) {
					waktus.put("subuh", spSubuh[0].substring(1) + ":"
							+ spSubuh[1]);
				}

				String strsyuruk2 = cursorwaktu.getString(2);
				String[] spSyuruk = strsyuruk2.split(":");
				if (spSyuruk[0].length() == 2) {
					waktus.put("syuruk", spSyuruk[0].substring(1) + ":"
							+ spSyuruk[1]);
				}

				// Brunei rows carry their own dhuha column with "." separators; for every other
				// country, dhuha is derived from subuh and syuruk by
				// CariMasjidConstants.getDhuhaTime.
				String country = settings.getString("country", "malaysia");
				String strdhuha2 = "";
				if (country.equals("brunei")) {
					strdhuha2 = cursorwaktu.getString(10).replace(".", ":");
				} else {
					strdhuha2 = CariMasjidConstants.getDhuhaTime(strsubuh2,
							strsyuruk2);
				}

				String[] spDhuha = strdhuha2.split(":");
				if (spDhuha[0].length() == 2) {
					waktus.put("dhuha", spDhuha[0].substring(1) + ":"
							+ spDhuha[1]);
				}
				// A dhuha value with no ":" is stored whole, with each "." turned into ":".
				if (spDhuha.length == 1) {
					waktus.put("dhuha", strdhuha2.replace(".", ":"));
				}

				String strzohor2 = cursorwaktu.getString(3);
				if (strzohor2.split(":")[0].length() == 1)
					waktus.put("zohor", Convert12to24(strzohor2));

				String strasar2 = cursorwaktu.getString(4);
				if (strasar2.split(":")[0].length() == 1)
					waktus.put("asar", Convert12to24(strasar2));

				String strmaghrib2 = cursorwaktu.getString(5);
				if (strmaghrib2.split(":")[0].length() == 1)
					waktus.put("maghrib", Convert12to24(strmaghrib2));

				String strisya2 = cursorwaktu.getString(6);
				if (strisya2.split(":")[0].length() == 1)
					waktus.put("isya", Convert12to24(strisya2));

			}
			cursorwaktu.close();

		} catch (Exception ex1) {
			Log.d(TAG, "Rejectedexception", ex1);

		} finally {
			solatdb.close();
		}

	}

	/**
	 * Uses tempat_gps as "lat:lon", or the country default from CariMasjidConstants when nothing
	 * is stored. Only a value that splits into exactly two parts is used, so "1.5:103.8" draws a
	 * bearing while an empty or malformed value leaves the qibla unchanged.
	 */
	private void drawKiblat() {

		String country = settings.getString("country", "malaysia");
		String tempat_gps = settings.getString("tempat_gps", "");
		if (tempat_gps.isEmpty())
			tempat_gps = CariMasjidConstants.getTempatGps(country, settings);

		String loc[] = tempat_gps.split(":");
		if (loc.length == 2) {
			runQiblahFromDb(loc[0], loc[1]);
		}

	}

	private void updateTimeFormatInDb() {

		if (waktus.size() > 0) {
			try {

				String curday = DateFormat.format("dd-MM-yyyy",
						new java.util.Date()).toString();
				solatdb = new SolatDB(SolatMain.this);
				SQLiteDatabase db = solatdb.getWritableDatabase();

				// Each waktus key becomes a column name in its own update of today's row for the
				// current area. The keys must therefore match waktusolat columns; an empty map
				// skips the whole block.
				Iterator<String> myVeryOwnIterator = waktus.keySet().iterator();
				while (myVeryOwnIterator.hasNext()) {
					String key = myVeryOwnIterator.next();
					String value = waktus.get(key);
					ContentValues values = new ContentValues();
					values.put(key, value);
					String where = "tarikh=? AND kawasan=?";
					String[] whereArgs = { curday, getkodkawasan() };
					db.update("waktusolat", values, where, whereArgs);
				}

			} catch (Exception ex1) {
				Log.d(TAG, "Rejectedexception", ex1);

			} finally {
				solatdb.close();
			}

		}

	}

	private void selecttempat(int i) {

		// Index i is stored in the activity preferences and then used to pick from both tempats
		// and tempats_gps, so the chosen place and its coordinates stay paired.
		getPreferences(MODE_PRIVATE).edit()
				.putLong("tempat", i).commit();

		getPreferences(MODE_PRIVATE).edit()
				.putLong("tempat_gps", i).commit();

		// This Intent is never sent; it only carries the two strings into the Bundle read below.
		Intent data = new Intent();
		data.putExtra(
				"tempat",
				tempats[(int) getPreferences(MODE_PRIVATE).getLong(
						"tempat", 0)]);
		data.putExtra(
				"tempat_gps",
				tempats_gps[(int) getPreferences(MODE_PRIVATE).getLong(
						"tempat_gps", 0)]);

		Bundle extras = data.getExtras();
		final String tempat = extras.getString("tempat");
		final String tempat_gps = extras
				.getString("tempat_gps");
		settings.edit().putString("tempat", tempat).commit();

		settings.edit()
				.putString("tempat_gps", tempat_gps)
				.commit();
		tempatDialog = null;

		txtCityName.setText(tempat);

		// The four _idx values copy the activity-preference indexes of the state, area and place
		// into MyPrefsFile. The state and area indexes come from the earlier dialogs.
		settings.edit()
				.putInt("negeri_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"negeri", 0)).commit();
		settings.edit()
				.putInt("kawasan_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"kawasan", 0)).commit();
		settings.edit()
				.putInt("tempat_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"tempat", 0)).commit();
		settings.edit()
				.putInt("tempat_gps_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"tempat_gps", 0)).commit();

		// update kiblat
		drawKiblat();

		// check auto location
		boolean flagAuto = settings.getBoolean("preference_auto_location", false);
		// Choosing a place by hand also turns auto location on and starts the location library, if
		// it was off.
		if (!flagAuto) {
			settings.edit().putBoolean("preference_auto_location", true)
					.commit();

			LocationLibrary.startAlarmAndListener(getBaseContext());

		}

	}

	private void openTempatDialog() {
		tempatDialog = new AlertDialog.Builder(SolatMain.this)
				.setTitle(R.string.select_tempat_default)
				.setItems(tempats, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						selecttempat(i);
					}
				}).create();
		// Not cancelable, so Back does not close it and a place has to be chosen. The choice is
		// handled by selecttempat.
		tempatDialog.setCancelable(false);
		tempatDialog.show();
	}

	/**
	 * Fills the date, place and time labels from preferences and today's database row, then
	 * records which period is current. A missing row triggers at most one month download until
	 * retryCount is reset.
	 */
	public void updateview() {

		// skip while a location dialog is open
		if (negeriDialog != null || kawasanDialog != null
				|| tempatDialog2 != null)
			return;

		if (settings == null)
			settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		String negerin = settings.getString("negeri", "");
		String kawasann = settings.getString("kawasan", "");
		String tempatn = settings.getString("tempat", "");

		// With none of the three location keys stored, nothing is refreshed; the first-run
		// location search in onStart covers that case.
		if (negerin.isEmpty() && kawasann.isEmpty() && tempatn.isEmpty()) {
		} else {

			if (layout_search_location.getVisibility() == View.VISIBLE)
				layout_search_location.setVisibility(View.GONE);

			// flagAuto decides whether the detected city_name or the stored tempat labels the
			// screen. The Hijri offset read next is parsed from a string preference, and a
			// non-numeric value throws NumberFormatException out of updateview.
			boolean flagAuto = settings.getBoolean("preference_auto_location",
					false);

			// add setting for Hijri offset
			int hijriOffset = Integer.parseInt(settings.getString(
					"preference_hijri_offset_value", "0"));

			txtGreg.setText(DateFormat.format("d MMMM yyyy",
					new java.util.Date()));

			// The share caption becomes the day name, the dd-MM-yyyy date, " | " and the Hijri
			// title, all in upper case.
			String curdayShare = DateFormat.format("dd-MM-yyyy",
					new java.util.Date()).toString().toUpperCase();

			txtDate.setText(CariMasjidConstants
					.getCurrentIslamicDateInTitle(SolatMain.this, hijriOffset));
			txtHijriShare.setText(CariMasjidConstants.getDayName()
					.toUpperCase()
					+ " "
					+ curdayShare
					+ " | "
					+ txtDate.getText().toString().toUpperCase());

			txtWeekDay.setText(CariMasjidConstants.getDayName());

			String country = settings.getString("country", "malaysia");
			negeri.setText(settings.getString("negeri",
					CariMasjidConstants.getDefaultNegeri(country)));

			kawasan.setText(settings.getString(
					"kawasan",
					CariMasjidConstants.getDefaultKawasan(country)));

			String tmpt = settings.getString("tempat", "");

			if (tmpt.isEmpty()) {

				// An empty tempat whose kawasan lists several comma-separated places reopens the
				// state dialog so that the user can choose again. A single place is stored as
				// tempat directly.
				tempats = settings.getString("kawasan",
						CariMasjidConstants.getDefaultKawasan(country))
						.split(", ");

				if (tempats.length > 1) {
					if (negeriDialog == null)
						openNegeriDialog();

				} else {
					settings.edit()
							.putString(
									"tempat",
									settings.getString(
											"kawasan",
											CariMasjidConstants
													.getDefaultKawasan(country)))
							.commit();

					// With auto location on, the label prefers city_name, then tempat, then the
					// country's default kawasan. The padding spaces apply only to the on-screen
					// label, not to the upper-case share copy.
					if (flagAuto) {
						txtCityName
								.setText("  "
										+ settings
												.getString(
														"city_name",
														settings.getString(
																"tempat",
																CariMasjidConstants
																		.getDefaultKawasan(country)))
												+ "  ");

						txtWeekDayShare
								.setText((settings.getString(
										"city_name",
										settings.getString(
												"tempat",
												CariMasjidConstants
														.getDefaultKawasan(country)))).toUpperCase());
					} else {
						txtCityName
								.setText("  "
										+ settings
												.getString(
														"tempat",
														CariMasjidConstants
																.getDefaultKawasan(country))
												+ "  ");
						txtWeekDayShare
								.setText((settings.getString(
										"tempat",
										CariMasjidConstants
												.getDefaultKawasan(country)))
										.toUpperCase());
					}

				}
			} else {

				if (flagAuto) {
					txtCityName
							.setText("  "
									+ settings
											.getString(
													"city_name",
													settings.getString(
															"tempat",
															CariMasjidConstants
																	.getDefaultKawasan(country)))
											+ "  ");
					txtWeekDayShare
							.setText((settings.getString(
									"city_name",
									settings.getString(
											"tempat",
											CariMasjidConstants
													.getDefaultKawasan(country)))).toUpperCase());
				} else {
					txtCityName
							.setText("  "
									+ settings.getString(
											"tempat",
											CariMasjidConstants
													.getDefaultKawasan(country))
									+ "  ");
					txtWeekDayShare
							.setText((settings
									.getString(
											"tempat",
											CariMasjidConstants
													.getDefaultKawasan(country)))
									.toUpperCase());
				}

			}
			// HH:mm parses the current time and every stored time to the same day, so the window
			// tests compare only hours and minutes.
			SimpleDateFormat cdf = new SimpleDateFormat("HH:mm");

			try {

				String curtime = DateFormat.format("kk:mm",
						new java.util.Date()).toString();
				String curday = DateFormat.format("dd-MM-yyyy",
						new java.util.Date()).toString();
				solatdb = new SolatDB(getApplicationContext());

				final SQLiteDatabase dbcari = solatdb.getReadableDatabase();

				Cursor cursorwaktu = dbcari
						.rawQuery(
								"select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,direction,dhuha from "
										+ "waktusolat" + " where "
										+ "tarikh" + "='" + curday
										+ "' and " + "kawasan"
										+ "='" + getkodkawasan() + "'", null);

				if (cursorwaktu.getCount() > 0) {
					cursorwaktu.moveToFirst();
					// The current time is formatted and parsed with the same pattern so that it
					// lands on the same day as the stored times.
					Date curdate = cdf.parse(curtime);

					String strimsak = cursorwaktu.getString(0);
					String strimsak2 = cursorwaktu.getString(0);

					String strsubuh = cursorwaktu.getString(1);
					String strsubuh2 = cursorwaktu.getString(1);

					String strsyuruk = cursorwaktu.getString(2);
					String strsyuruk2 = cursorwaktu.getString(2);

					String strdhuha;
					String strdhuha2;
					if (country.equals("brunei")) {
						strdhuha = cursorwaktu.getString(10).replace(".", ":");
						strdhuha2 = cursorwaktu.getString(10).replace(".", ":");
					} else {
						strdhuha = CariMasjidConstants.getDhuhaTime(strsubuh,
								strsyuruk);
						strdhuha2 = CariMasjidConstants.getDhuhaTime(strsubuh,
								strsyuruk);
					}

					String strzohor = cursorwaktu.getString(3);
					String strzohor2 = cursorwaktu.getString(3);

					String strasar = cursorwaktu.getString(4);
					String strasar2 = cursorwaktu.getString(4);

					String strmaghrib = cursorwaktu.getString(5);
					String strmaghrib2 = cursorwaktu.getString(5);

					String strisya = cursorwaktu.getString(6);
					String strisya2 = cursorwaktu.getString(6);

					kemaskini.setText(cursorwaktu.getString(7));

					imsak_time.setText(strimsak2);

					String nextwaktu = "";
					String waktu = "";

					// For the key_JAKIM provider, zohor to isya are stored in 24-hour form and
					// Convert24to12 formats them for display according to is24jam. Other
					// providers' strings are shown as stored. The share rows copy whatever text
					// the main rows end up with.
					String key_provider_selected = PrefsProvider
							.getProviderValue(settings);

					// set 24 jam
					boolean is24jam = PrefsMenu.is24jam(settings);

					// Each window runs from one time, inclusive, to the next, exclusive; a later
					// matching test overwrites waktu, so the last true window wins. For example,
					// at 13:20 with zohor 13:15 and asar 16:30, waktu becomes zohor and nextwaktu
					// 16:30, and the asar row is the one disabled.
					if (curdate.equals(cdf.parseObject(strimsak))
							|| (curdate.after(cdf.parse(strimsak)) && curdate
									.before(cdf.parse(strsubuh)))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.subuhBg);
						rLayout.setEnabled(false);

						waktu = "imsak";
						nextwaktu = strsubuh;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.subuhBg);
						rLayout.setEnabled(true);
					}

					subuh_time.setText(strsubuh2);
					textTimeSubuhShare.setText(strsubuh2);

					if (curdate.equals(cdf.parseObject(strsubuh))
							|| (curdate.after(cdf.parse(strsubuh)) && curdate
									.before(cdf.parse(strsyuruk)))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.syurukBg);
						rLayout.setEnabled(false);

						waktu = "subuh";
						nextwaktu = strsyuruk;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.syurukBg);
						rLayout.setEnabled(true);
					}
					syuruk_time.setText(strsyuruk2);

					if (curdate.equals(cdf.parseObject(strsyuruk))
							|| (curdate.after(cdf.parse(strsyuruk)) && curdate
									.before(cdf.parse(strdhuha)))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.dhuhaBg);
						rLayout.setEnabled(false);

						waktu = "syuruk";
						nextwaktu = strdhuha;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.dhuhaBg);
						rLayout.setEnabled(true);
					}
					dhuha_time.setText(strdhuha2);

					if (curdate.equals(cdf.parseObject(strdhuha))
							|| (curdate.after(cdf.parse(strdhuha)) && curdate
									.before(cdf.parse(strzohor)))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.zohorBg);
						rLayout.setEnabled(false);

						waktu = "dhuha";
						nextwaktu = strzohor;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.zohorBg);
						rLayout.setEnabled(true);
					}

					if (key_provider_selected.equals(getResources().getString(
							R.string.key_JAKIM))) {
						zohor_time.setText(CariMasjidConstants.Convert24to12(
								strzohor2, is24jam));
						textTimeZohorShare.setText(zohor_time.getText()
								.toString());
					} else {
						zohor_time.setText(strzohor2);
						textTimeZohorShare.setText(zohor_time.getText()
								.toString());
					}

					if (curdate.equals(cdf.parseObject(strzohor))
							|| (curdate.after(cdf.parse(strzohor)) && curdate
									.before(cdf.parse(strasar)))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.asarBg);
						rLayout.setEnabled(false);

						waktu = "zohor";
						nextwaktu = strasar;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.asarBg);
						rLayout.setEnabled(true);
					}

					if (key_provider_selected.equals(getResources().getString(
							R.string.key_JAKIM))) {
						asar_time.setText(CariMasjidConstants.Convert24to12(
								strasar2, is24jam));
						textTimeAsarShare
								.setText(asar_time.getText().toString());
					} else {
						asar_time.setText(strasar2);
						textTimeAsarShare
								.setText(asar_time.getText().toString());
					}

					if (curdate.equals(cdf.parseObject(strasar))
							|| (curdate.after(cdf.parse(strasar)) && curdate
									.before(cdf.parse(strmaghrib)))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.maghribBg);
						rLayout.setEnabled(false);

						waktu = "asar";
						nextwaktu = strmaghrib;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.maghribBg);
						rLayout.setEnabled(true);
					}

					if (key_provider_selected.equals(getResources().getString(
							R.string.key_JAKIM))) {
						maghrib_time.setText(CariMasjidConstants.Convert24to12(
								strmaghrib2, is24jam));
						textTimeMaghribShare.setText(maghrib_time.getText()
								.toString());
					} else {
						maghrib_time.setText(strmaghrib2);
						textTimeMaghribShare.setText(maghrib_time.getText()
								.toString());
					}

					if (curdate.equals(cdf.parseObject(strmaghrib))
							|| (curdate.after(cdf.parse(strmaghrib)) && curdate
									.before(cdf.parse(strisya)))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.isyakBg);
						rLayout.setEnabled(false);

						waktu = "maghrib";
						nextwaktu = strisya;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.isyakBg);
						rLayout.setEnabled(true);
					}

					if (key_provider_selected.equals(getResources().getString(
							R.string.key_JAKIM))) {
						isya_time.setText(CariMasjidConstants.Convert24to12(
								strisya2, is24jam));
						textTimeIsyakShare.setText(isya_time.getText()
								.toString());
					} else {
						isya_time.setText(strisya2);
						textTimeIsyakShare.setText(isya_time.getText()
								.toString());
					}

					// The isya window wraps past midnight: it covers isya to the end of the day
					// and the start of the day up to imsak, and the next time it records is imsak.
					if (curdate.equals(cdf.parseObject(strisya))
							|| curdate.after(cdf.parse(strisya))
							|| curdate.before(cdf.parse(strimsak))) {

						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.imsakBg);
						rLayout.setEnabled(false);

						waktu = "isya";
						nextwaktu = strimsak;
					} else {
						RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.imsakBg);
						rLayout.setEnabled(true);
					}

					// curwaktu is written only when it changes, while nextwaktu is written on
					// every refresh. If no window matched, both are written as empty strings.
					if (!settings.getString("curwaktu", "tiada").equals(waktu)) {
						settings.edit().putString("curwaktu", waktu).commit();
					}

					settings.edit()
							.putString("nextwaktu", nextwaktu)
							.commit();

					// A successful read clears both the retry count and the busy flag, so the next
					// missing day may download again.
					retryCount = 0;
					isUpdating = false;

				} else {

					// There is no row for today and this area code. Fetch the month for the stored
					// country, or fall back to location lookup for any other country. The fetch
					// calls updateview again when it finishes; when that still finds no row, no
					// second fetch follows until the screen resumes or the timetable is refreshed.
					if (isNetworkAvailable() && retryCount < 1) {
						retryCount++;
						Bundle bundle = new Bundle();
						if (country.equals("singapore")) {
							new JadualSolatSingapore(SolatMain.this)
									.execute(bundle);
						} else if (country.equals("brunei")) {
							new JadualSolatBrunei(SolatMain.this)
									.execute(bundle);
						} else if (country
								.equals("indonesia")) {
							new JadualSolatIndonesia(SolatMain.this)
									.execute(bundle);
						} else if (country
								.equals("malaysia")) {
							new JadualSolat(SolatMain.this).execute(bundle);
						} else {
							new LocationInfoTask(SolatMain.this).execute();
						}

					} else {
						// Without network, or after the one fetch, nothing is fetched and the times
						// stay blank until the next refresh.
						isUpdating = false;
					}

				}
				cursorwaktu.close();
			} catch (Exception ex1) {
				Log.d(TAG, "Rejectedexception", ex1);

			} finally {
				solatdb.close();
			}

			// A stored location means the first-run location timeout is no longer needed, so the
			// timer is cancelled here.
			if (cdTimerLocation != null) {
				cdTimerLocation.cancel();
				cdTimerLocation = null;
			}

		}

	}

	/**
	 * Returns the area code used as the kawasan key in the database and in the download URLs.
	 * Providers other than key_JAKIM use the third element of CariMasjidConstants.getGmtDst();
	 * otherwise the country picks a helper that seeds defaults the first time no code is stored.
	 */
	public String getkodkawasan() {

		if (settings == null)
			settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		// An empty country is saved as malaysia before the read below, so that read never sees an
		// empty value.
		String country1 = settings.getString("country", "");
		if (country1.isEmpty())
			settings.edit().putString("country", "malaysia")
					.commit();

		String country = settings.getString("country", "malaysia");

		String kod = "";
		String key_provider_selected = PrefsProvider
				.getProviderValue(settings);
		// provider other than JAKIM
		if (!key_provider_selected.equals(getResources().getString(
				R.string.key_JAKIM))) {

			kod = CariMasjidConstants.getGmtDst()[2];

		} else {
			if (country.equals("singapore")) {
				kod = getkodkawasansingapore();
			} else if (country.equals("brunei")) {
				kod = getkodkawasanbrunei();
			} else if (country.equals("indonesia")) {
				kod = getkodkawasanindonesia();
			} else {
				kod = settings.getString("kod_kawasan", "");

				// set for new installation
				if (kod.isEmpty()) {
					// First-run default for Malaysia: code sgr03, with Kuala Lumpur as both place
					// and area and the matching state name. Unlike the other countries' seeders,
					// this one writes no tempat_gps.
					kod = "sgr03";
					settings.edit()
							.putString("kod_kawasan", kod)
							.commit();
					settings.edit()
							.putString("tempat",
									"Kuala Lumpur").commit();
					settings.edit()
							.putString("kawasan",
									"Kuala Lumpur").commit();
					settings.edit()
							.putString("negeri",
									"Selangor, KL dan Putrajaya").commit();
				}

			}

		}

		return kod;

	}

	/**
	 * Seeds Jakarta as place, area and state with code 308 and its coordinates when no code is
	 * stored; later calls only return the stored code.
	 */
	public String getkodkawasanindonesia() {
		String kod;
		kod = settings.getString("kod_kawasan", "");

		// set for new installation
		if (kod.isEmpty()) {
			kod = "308";
			settings.edit().putString("kod_kawasan", kod)
					.commit();
			settings.edit()
					.putString("tempat_gps",
							"-6.180000:106.830000").commit();
			settings.edit().putString("tempat", "Jakarta")
					.commit();
			settings.edit().putString("kawasan", "Jakarta")
					.commit();
			settings.edit().putString("negeri", "Jakarta")
					.commit();
		}

		return kod;
	}

	/**
	 * Seeds Bandar Seri Begawan in Brunei-Muara with code b01 and its coordinates when no code is
	 * stored; otherwise it returns the stored code.
	 */
	public String getkodkawasanbrunei() {
		String kod;
		kod = settings.getString("kod_kawasan", "");

		// set for new installation
		if (kod.isEmpty()) {
			kod = "b01";
			settings.edit().putString("kod_kawasan", kod)
					.commit();
			settings.edit()
					.putString("tempat_gps",
							"4.930028:114.949951").commit();
			settings.edit()
					.putString("tempat",
							"Bandar Seri Begawan").commit();
			settings.edit()
					.putString("kawasan",
							"Bandar Seri Begawan").commit();
			settings.edit().putString("negeri", "Brunei-Muara")
					.commit();
		}
		return kod;
	}

	/**
	 * Seeds Singapore with code s01 and its coordinates when no code is stored.
	 * JadualSolatSingapore calls this method directly rather than through getkodkawasan.
	 */
	public String getkodkawasansingapore() {

		String kod;
		kod = settings.getString("kod_kawasan", "");

		// set for new installation
		if (kod.isEmpty()) {
			kod = "s01";
			settings.edit().putString("kod_kawasan", kod)
					.commit();
			settings.edit()
					.putString("tempat_gps",
							"1.300052:103.849812").commit();
			settings.edit().putString("tempat", "Singapore")
					.commit();
			settings.edit().putString("kawasan", "Singapore")
					.commit();
			settings.edit().putString("negeri", "Singapore")
					.commit();
		}
		return kod;
	}

	/**
	 * Linked from the layout's onClick attribute; shows the share menu anchored to the tapped
	 * view.
	 */
	public void OnShareClick(View v) {
		quickAction.show(v);
		quickAction.setAnimStyle(4);
	}

	public void onClickSpeaker(View v) {

	}

	/**
	 * Clears any pending launch before opening the menu, so closing it without tapping a cell
	 * starts nothing.
	 */
	public void onLeftMenuClick(View v) {
		gridPosition = -1;

		menuPrefs.showMenu();
	}

	public void onClick(View v) {

	}

	public void updateUse24jam(boolean val) {

		use24jam = val;
		// Redraws now unless a download is running whose completion will redraw anyway. The
		// widgets are refreshed in both cases.
		if (!isUpdating) {
			updateview();

		}
		// update widget
		new UpdateWidgetTask(getApplicationContext()).execute();
	}

	/**
	 * Switches the clock hand direction and the matching dial background together, so the face and
	 * the hands always agree.
	 */
	private void updateUseAntiClock(boolean val) {
		useAntiClock = val;
		AnalogClock vClock = (AnalogClock) findViewById(R.id.clock);
		LinearLayout lytQiblah = (LinearLayout) findViewById(R.id.clock_layout);

		if (useAntiClock) {
			vClock.doAntiClockWise();
			lytQiblah.setBackgroundResource(R.drawable.jam_utama_anti);
		} else {
			vClock.doClockWise();
			lytQiblah.setBackgroundResource(R.drawable.jam_utama);
		}
	}

	public void retryNetwork(View v) {

	}

	/**
	 * Resets the retry count, dismisses ad if it is showing, hides the network banner, and
	 * downloads the month again when online; offline it does nothing more.
	 */
	public void updateJadualByTask() {
		retryCount = 0;
		if (ad != null) {
			ad.dismiss();
			ad = null;
		}

		if (layout_network != null) {
			layout_network.setVisibility(RelativeLayout.GONE);
		}

		if (isNetworkAvailable()) {
			executeJadual();
		}

	}

	private boolean isNetworkAvailable() {
		boolean mAvailable = false;
		boolean isMobile = false;
		boolean isWifi = false;

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMan != null) {
			NetworkInfo.State mobile = null;
			NetworkInfo.State wifi = null;
			try {
				// Types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types. Each lookup sits
				// in its own try because getNetworkInfo can return null; the resulting exception
				// lands in the empty catch and leaves that type counted as not connected.
				mobile = conMan.getNetworkInfo(0).getState();
			} catch (Exception ex) {
			}
			try {
				wifi = conMan.getNetworkInfo(1).getState();
			} catch (Exception ex) {
			}

			if (mobile != null && mobile == NetworkInfo.State.CONNECTED)
				isMobile = true;
			if (wifi != null && wifi == NetworkInfo.State.CONNECTED)
				isWifi = true;

		}

		// The locals isMobile and isWifi hide the fields of the same names, which this method
		// leaves unchanged.
		if (isWifi || isMobile)
			mAvailable = true;
		else
			mAvailable = false;

		return mAvailable;
	}

	/**
	 * The same test limited to Wi-Fi; it gates the update prompt so that it appears only on Wi-Fi.
	 */
	private boolean isWifiAvailable() {
		boolean mAvailable = false;
		boolean isWifi = false;

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMan != null) {
			NetworkInfo.State wifi = null;
			try {
				wifi = conMan.getNetworkInfo(1).getState();
			} catch (Exception ex) {
			}

			if (wifi != null && wifi == NetworkInfo.State.CONNECTED)
				isWifi = true;

		}

		if (isWifi)
			mAvailable = true;
		else
			mAvailable = false;

		return mAvailable;
	}

	private void checkUpdate(String version) {

		try {
			// An empty or null version, which CheckAppUpdate returns after any error, ends the
			// check without a prompt.
			if (version == null || version.isEmpty())
				return;

			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);

			// Versions are compared as doubles; for example, a server value of 1.5 against an
			// installed 1.4 shows the prompt when Wi-Fi is connected.
			Double curr = Double.parseDouble(version);
			Double prev = Double.parseDouble(pInfo.versionName);

			if (curr > prev && isWifiAvailable()) {

				showUpdateAlert();

			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same country dispatch as the fallback in updateview, but without the retry cap. Resetting
	 * retryCount lets the updateview that follows the download fetch once more if its row is still
	 * missing.
	 */
	public void executeJadual() {
		retryCount = 0;
		Bundle bundle = new Bundle();
		String country = settings.getString("country", "malaysia");
		if (country.equals("singapore")) {
			new JadualSolatSingapore(SolatMain.this).execute(bundle);
		} else if (country.equals("brunei")) {
			new JadualSolatBrunei(SolatMain.this).execute(bundle);
		} else if (country.equals("indonesia")) {
			new JadualSolatIndonesia(SolatMain.this).execute(bundle);
		} else if (country.equals("malaysia")) {
			new JadualSolat(SolatMain.this).execute(bundle);
		} else {
			new LocationInfoTask(SolatMain.this).execute();
		}
	}

	/**
	 * Rebuilds the eight widget types off the UI thread by asking each widget class for its
	 * RemoteViews. All share one try, so an exception from one widget skips every widget after it.
	 */
	private class UpdateWidgetTask extends AsyncTask<Void, Void, Void> {

		Context context;

		public UpdateWidgetTask(Context context) {
			this.context = context;
		}

		protected Void doInBackground(Void... args) {

			try {
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName me = new ComponentName(context,
						SolatWidget.class);
				mgr.updateAppWidget(me, SolatWidget.updateview(context));
				ComponentName me2 = new ComponentName(context,
						SolatWidget2.class);
				mgr.updateAppWidget(me2, SolatWidget2.updateview(context));
				ComponentName me3 = new ComponentName(context,
						SolatWidget3.class);
				mgr.updateAppWidget(me3, SolatWidget3.updateview(context));
				ComponentName me4 = new ComponentName(context,
						SolatWidget4.class);
				mgr.updateAppWidget(me4, SolatWidget4.updateview(context));
				ComponentName me5 = new ComponentName(context,
						SolatWidget5.class);
				mgr.updateAppWidget(me5, SolatWidget5.updateview(context));
				ComponentName me6 = new ComponentName(context,
						SolatWidget6.class);
				mgr.updateAppWidget(me6, SolatWidget6.updateview(context));
				ComponentName me7 = new ComponentName(context,
						SolatWidget7.class);
				mgr.updateAppWidget(me7, SolatWidget7.updateview(context));
				ComponentName me8 = new ComponentName(context,
						SolatWidget8.class);
				mgr.updateAppWidget(me8, SolatWidget8.updateview(context));

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}

	}

	/**
	 * Downloads one month for the area code and replaces its rows. onPreExecute blanks the times
	 * and sets isUpdating; doInBackground only downloads; onPostExecute writes the rows in one
	 * transaction, refreshes the widgets, then runs init and updateview.
	 */
	private class JadualSolat extends AsyncTask<Bundle, Void, Boolean> {

		SolatMain context;
		private SolatDB solatdb;
		private JSONArray arr;
		private int month;
		private int year;

		public JadualSolat(SolatMain context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// The weekday label shows "Updating..." until updateview writes the day name again
			// after a successful save.
			txtWeekDay.setText("Updating...");

			imsak_time.setText("");
			subuh_time.setText("");
			syuruk_time.setText("");
			dhuha_time.setText("");
			zohor_time.setText("");
			asar_time.setText("");
			maghrib_time.setText("");
			isya_time.setText("");
			isUpdating = true;
		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			HttpURLConnection con = null;
			try {

				Calendar c = Calendar.getInstance();
				// Calendar months are 0-based, hence the +1. month and year are kept in fields so
				// that onPostExecute builds tarikh for the same month that was requested.
				month = c.get(Calendar.MONTH) + 1;
				year = c.get(Calendar.YEAR);

				String fullString = "http://www.solat-api.example/esolatjson.php?zon="
						+ getkodkawasan() + "&tahun=" + year + "&bulan="
						+ month;

				// The response must be an object holding a solat array; a missing key throws
				// JSONException, and the task returns false with arr still null.
				JSONObject jObject = executeHttpGet(fullString);
				JSONArray json = jObject.getJSONArray("solat");
				arr = json;
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url exception ", e);
				return false;
			} catch (IOException e) {
				Log.d(TAG, "IO exception ", e);
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only arr is tested, not result, so any parsed array is written; an empty array
			// deletes the old rows and inserts none.
			if (context != null && arr != null) {
				solatdb = new SolatDB(context);
				SQLiteDatabase db = solatdb.getWritableDatabase();
				try {
					// The delete and the inserts share one transaction. If an insert or JSON read
					// throws, setTransactionSuccessful is skipped and endTransaction rolls
					// everything back, leaving the previous rows.
					db.beginTransaction();
					db.execSQL("delete from waktusolat where kawasan='"
							+ getkodkawasan() + "' ");

					for (int i = 0; i < arr.length(); i++) {
						JSONObject row = arr.getJSONObject(i);
						// tarikh joins the service's day, the two-digit month and the year; for
						// example, day "07" with month 3 gives "07-03-" followed by the four-digit
						// year.
						String tarikh = row.optString("date") + "-"
								+ String.format("%02d", month) + "-" + year;
						String imsak = row.optString("imsak");
						String subuh = row.optString("subuh");
						String syuruk = row.optString("syuruk");
						String zohor = row.optString("zohor");
						String asar = row.optString("asar");
						String maghrib = row.optString("maghrib");
						// This service names the isya field iswak, while the Brunei, Indonesia and
						// Singapore services call it isyak.
						String iswak = row.optString("iswak");
						// Turns the HTML entities for degree and minute marks into ":" and drops
						// the second mark. "292&#176; 30&#8242; 15&#8243;" becomes "292:30:15".
						String direction = row.optString("direction")
								.replaceAll("&#176; ", ":")
								.replaceAll("&#8242; ", ":")
								.replaceAll("&#8243;", "");

						// Same conversion as getKiblatFromDb, applied before storing: "05:48"
						// becomes "5:48", and an asar of "4:30" becomes "16:30".
						String[] spImsak = imsak.split(":");
						if (spImsak[0].length() == 2)
							imsak = spImsak[0].substring(1) + ":" + spImsak[1];

						String[] spSubuh = subuh.split(":");
						if (spSubuh[0].length() == 2)
							subuh = spSubuh[0].substring(1) + ":" + spSubuh[1];

						String[] spSyuruk = syuruk.split(":");
						if (spSyuruk[0].length() == 2)
							syuruk = spSyuruk[0].substring(1) + ":"
									+ spSyuruk[1];

						if (zohor.split(":")[0].length() == 1)
							zohor = Convert12to24(zohor);

						if (asar.split(":")[0].length() == 1)
							asar = Convert12to24(asar);

						if (maghrib.split(":")[0].length() == 1)
							maghrib = Convert12to24(maghrib);

						if (iswak.split(":")[0].length() == 1)
							iswak = Convert12to24(iswak);

						ContentValues values = new ContentValues();
						values.put("kawasan", getkodkawasan());
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						values.put("zohor", zohor);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", iswak);
						values.put("direction", direction);
						db.insertOrThrow("waktusolat", null, values);
					}

					db.setTransactionSuccessful();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				} catch (JSONException je) {
					je.printStackTrace();
				} finally {
					if (db != null)
						db.endTransaction();

					if (solatdb != null)
						solatdb.close();
				}

				// Runs after the transaction has ended, whether it committed or rolled back, so
				// widgets and the view read whatever rows are now present.
				new UpdateWidgetTask(getApplicationContext()).execute();

				init();

				updateview();

			} else {
				// Reached when the download or parse failed; the user sees an alert and the
				// existing rows are untouched.
				AppMsg.makeText(context, "Could not retrieve waktu solat data",
						AppMsg.STYLE_ALERT).show();

			}

			// Also covers the failure branch, where updateview is not called and would otherwise
			// leave the flag set.
			isUpdating = false;
		}

		/**
		 * Reads the whole body line by line, dropping line breaks, and parses it as one JSON
		 * object. The client's connections are shut down whether parsing succeeds or throws, and a
		 * body that is not JSON ends in JSONException.
		 */
		private JSONObject executeHttpGet(String uri) throws Exception {
			HttpGet req = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(req);
				BufferedReader r = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = r.readLine()) != null) {
					sb.append(line);
				}

				return new JSONObject(sb.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Brunei variant of JadualSolat: its own endpoint, plus a dhuha column that is stored and
	 * converted like the morning times. No direction is written for these rows.
	 */
	private class JadualSolatBrunei extends AsyncTask<Bundle, Void, Boolean> {

		SolatMain context;
		private SolatDB solatdb;
		private JSONArray arr;
		private int month;
		private int year;

		public JadualSolatBrunei(SolatMain context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			txtWeekDay.setText("Updating...");

			imsak_time.setText("");
			subuh_time.setText("");
			syuruk_time.setText("");
			dhuha_time.setText("");
			zohor_time.setText("");
			asar_time.setText("");
			maghrib_time.setText("");
			isya_time.setText("");
			isUpdating = true;
		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			HttpURLConnection con = null;
			try {

				Calendar c = Calendar.getInstance();
				month = c.get(Calendar.MONTH) + 1;
				year = c.get(Calendar.YEAR);

				String fullString = "http://www.solat-api.example/brunei/esolatjson.php?zon="
						+ getkodkawasan() + "&tahun=" + year + "&bulan="
						+ month;

				JSONObject jObject = executeHttpGet(fullString);
				JSONArray json = jObject.getJSONArray("solat");
				arr = json;
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url exception ", e);
				return false;
			} catch (IOException e) {
				Log.d(TAG, "IO exception ", e);
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (context != null && arr != null) {
				solatdb = new SolatDB(context);
				SQLiteDatabase db = solatdb.getWritableDatabase();
				try {
					db.beginTransaction();
					db.execSQL("delete from waktusolat where kawasan='"
							+ getkodkawasan() + "' ");

					for (int i = 0; i < arr.length(); i++) {
						JSONObject row = arr.getJSONObject(i);
						String tarikh = row.optString("date") + "-"
								+ String.format("%02d", month) + "-" + year;
						String imsak = row.optString("imsak");
						String subuh = row.optString("subuh");
						String syuruk = row.optString("syuruk");
						// Brunei dhuha is kept from the service; getKiblatFromDb and updateview
						// read this column only when the country is brunei.
						String dhuha = row.optString("dhuha");
						String zohor = row.optString("zohor");
						String asar = row.optString("asar");
						String maghrib = row.optString("maghrib");
						String iswak = row.optString("isyak");

						String[] spImsak = imsak.split(":");
						if (spImsak[0].length() == 2)
							imsak = spImsak[0].substring(1) + ":" + spImsak[1];

						String[] spSubuh = subuh.split(":");
						if (spSubuh[0].length() == 2)
							subuh = spSubuh[0].substring(1) + ":" + spSubuh[1];

						String[] spSyuruk = syuruk.split(":");
						if (spSyuruk[0].length() == 2)
							syuruk = spSyuruk[0].substring(1) + ":"
									+ spSyuruk[1];

						String[] spDhuha = dhuha.split(":");
						if (spDhuha[0].length() == 2)
							dhuha = spDhuha[0].substring(1) + ":" + spDhuha[1];

						if (zohor.split(":")[0].length() == 1)
							zohor = Convert12to24(zohor);

						if (asar.split(":")[0].length() == 1)
							asar = Convert12to24(asar);

						if (maghrib.split(":")[0].length() == 1)
							maghrib = Convert12to24(maghrib);

						if (iswak.split(":")[0].length() == 1)
							iswak = Convert12to24(iswak);

						ContentValues values = new ContentValues();
						values.put("kawasan", getkodkawasan());
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						values.put("dhuha", dhuha);
						values.put("zohor", zohor);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", iswak);
						db.insertOrThrow("waktusolat", null, values);
					}

					db.setTransactionSuccessful();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				} catch (JSONException je) {
					je.printStackTrace();
				} finally {
					if (db != null)
						db.endTransaction();

					if (solatdb != null)
						solatdb.close();
				}

				new UpdateWidgetTask(getApplicationContext()).execute();

				init();

				updateview();

			} else {
				AppMsg.makeText(context, "Could not retrieve waktu solat data",
						AppMsg.STYLE_ALERT).show();

			}

			isUpdating = false;
		}

		private JSONObject executeHttpGet(String uri) throws Exception {
			HttpGet req = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(req);
				BufferedReader r = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = r.readLine()) != null) {
					sb.append(line);
				}

				return new JSONObject(sb.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Indonesia variant with its own endpoint; like the Brunei task it stores dhuha and writes no
	 * direction.
	 */
	private class JadualSolatIndonesia extends AsyncTask<Bundle, Void, Boolean> {

		SolatMain context;
		private SolatDB solatdb;
		private JSONArray arr;
		private int month;
		private int year;

		public JadualSolatIndonesia(SolatMain context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			txtWeekDay.setText("Updating...");

			imsak_time.setText("");
			subuh_time.setText("");
			syuruk_time.setText("");
			dhuha_time.setText("");
			zohor_time.setText("");
			asar_time.setText("");
			maghrib_time.setText("");
			isya_time.setText("");
			isUpdating = true;

		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			HttpURLConnection con = null;
			try {

				Calendar c = Calendar.getInstance();
				month = c.get(Calendar.MONTH) + 1;
				year = c.get(Calendar.YEAR);

				String fullString = "http://www.solat-api.example/indonesia/esolatjson.php?zon="
						+ getkodkawasan() + "&tahun=" + year + "&bulan="
						+ month;

				JSONObject jObject = executeHttpGet(fullString);
				JSONArray json = jObject.getJSONArray("solat");
				arr = json;
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url exception ", e);
				return false;
			} catch (IOException e) {
				Log.d(TAG, "IO exception ", e);
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (context != null && arr != null) {
				solatdb = new SolatDB(context);
				SQLiteDatabase db = solatdb.getWritableDatabase();
				try {
					db.beginTransaction();
					db.execSQL("delete from waktusolat where kawasan='"
							+ getkodkawasan() + "' ");

					for (int i = 0; i < arr.length(); i++) {
						JSONObject row = arr.getJSONObject(i);
						String tarikh = row.optString("date") + "-"
								+ String.format("%02d", month) + "-" + year;
						String imsak = row.optString("imsak");
						String subuh = row.optString("subuh");
						String syuruk = row.optString("syuruk");
						String dhuha = row.optString("dhuha");
						String zohor = row.optString("zohor");
						String asar = row.optString("asar");
						String maghrib = row.optString("maghrib");
						String iswak = row.optString("isyak");

						String[] spImsak = imsak.split(":");
						if (spImsak[0].length() == 2)
							imsak = spImsak[0].substring(1) + ":" + spImsak[1];

						String[] spSubuh = subuh.split(":");
						if (spSubuh[0].length() == 2)
							subuh = spSubuh[0].substring(1) + ":" + spSubuh[1];

						String[] spSyuruk = syuruk.split(":");
						if (spSyuruk[0].length() == 2)
							syuruk = spSyuruk[0].substring(1) + ":"
									+ spSyuruk[1];

						String[] spDhuha = dhuha.split(":");
						if (spDhuha[0].length() == 2)
							dhuha = spDhuha[0].substring(1) + ":" + spDhuha[1];

						if (zohor.split(":")[0].length() == 1)
							zohor = Convert12to24(zohor);

						if (asar.split(":")[0].length() == 1)
							asar = Convert12to24(asar);

						if (maghrib.split(":")[0].length() == 1)
							maghrib = Convert12to24(maghrib);

						if (iswak.split(":")[0].length() == 1)
							iswak = Convert12to24(iswak);

						ContentValues values = new ContentValues();
						values.put("kawasan", getkodkawasan());
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						values.put("dhuha", dhuha);
						values.put("zohor", zohor);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", iswak);
						db.insertOrThrow("waktusolat", null, values);
					}

					db.setTransactionSuccessful();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				} catch (JSONException je) {
					je.printStackTrace();
				} finally {
					if (db != null)
						db.endTransaction();

					if (solatdb != null)
						solatdb.close();
				}

				new UpdateWidgetTask(getApplicationContext()).execute();

				init();

				updateview();

			} else {
				AppMsg.makeText(context, "Could not retrieve waktu solat data",
						AppMsg.STYLE_ALERT).show();

			}
			isUpdating = false;

		}

		private JSONObject executeHttpGet(String uri) throws Exception {
			HttpGet req = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(req);
				BufferedReader r = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = r.readLine()) != null) {
					sb.append(line);
				}

				return new JSONObject(sb.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Singapore variant. It uses getkodkawasansingapore for the URL, the delete and the rows, so
	 * the stored kod_kawasan is used whichever provider is selected.
	 */
	private class JadualSolatSingapore extends AsyncTask<Bundle, Void, Boolean> {

		SolatMain context;
		private SolatDB solatdb;
		private JSONArray arr;
		private int month;
		private int year;

		public JadualSolatSingapore(SolatMain context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			txtWeekDay.setText("Updating...");

			imsak_time.setText("");
			subuh_time.setText("");
			syuruk_time.setText("");
			dhuha_time.setText("");
			zohor_time.setText("");
			asar_time.setText("");
			maghrib_time.setText("");
			isya_time.setText("");
			isUpdating = true;

		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			HttpURLConnection con = null;
			try {

				Calendar c = Calendar.getInstance();
				month = c.get(Calendar.MONTH) + 1;
				year = c.get(Calendar.YEAR);

				String fullString = "http://www.solat-api.example/singapore/esolatjson.php?zon="
						+ getkodkawasansingapore() + "&tahun=" + year
						+ "&bulan=" + month;

				JSONObject jObject = executeHttpGet(fullString);
				JSONArray json = jObject.getJSONArray("solat");
				arr = json;
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url exception ", e);
				return false;
			} catch (IOException e) {
				Log.d(TAG, "IO exception ", e);
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (context != null && arr != null) {
				solatdb = new SolatDB(context);
				SQLiteDatabase db = solatdb.getWritableDatabase();
				try {
					db.beginTransaction();
					db.execSQL("delete from waktusolat where kawasan='"
							+ getkodkawasansingapore() + "' ");

					for (int i = 0; i < arr.length(); i++) {
						JSONObject row = arr.getJSONObject(i);
						String tarikh = row.optString("date") + "-"
								+ String.format("%02d", month) + "-" + year;
						String imsak = row.optString("imsak");
						String subuh = row.optString("subuh");
						String syuruk = row.optString("syuruk");
						String zohor = row.optString("zohor");
						String asar = row.optString("asar");
						String maghrib = row.optString("maghrib");
						String iswak = row.optString("isyak");

						String[] spImsak = imsak.split(":");
						if (spImsak[0].length() == 2)
							imsak = spImsak[0].substring(1) + ":" + spImsak[1];

						String[] spSubuh = subuh.split(":");
						if (spSubuh[0].length() == 2)
							subuh = spSubuh[0].substring(1) + ":" + spSubuh[1];

						String[] spSyuruk = syuruk.split(":");
						if (spSyuruk[0].length() == 2)
							syuruk = spSyuruk[0].substring(1) + ":"
									+ spSyuruk[1];

						if (zohor.split(":")[0].length() == 1)
							zohor = Convert12to24(zohor);

						if (asar.split(":")[0].length() == 1)
							asar = Convert12to24(asar);

						if (maghrib.split(":")[0].length() == 1)
							maghrib = Convert12to24(maghrib);

						if (iswak.split(":")[0].length() == 1)
							iswak = Convert12to24(iswak);

						ContentValues values = new ContentValues();
						values.put("kawasan",
								getkodkawasansingapore());
						values.put("tarikh", tarikh);
						values.put("imsak", imsak);
						values.put("subuh", subuh);
						values.put("syuruk", syuruk);
						values.put("zohor", zohor);
						values.put("asar", asar);
						values.put("maghrib", maghrib);
						values.put("isya", iswak);
						values.put("direction", "");// no direction for Singapore
						db.insertOrThrow("waktusolat", null, values);
					}

					db.setTransactionSuccessful();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				} catch (JSONException je) {
					je.printStackTrace();
				} finally {
					if (db != null)
						db.endTransaction();

					if (solatdb != null)
						solatdb.close();
				}

				new UpdateWidgetTask(getApplicationContext()).execute();

				init();
				updateview();

			} else {
				AppMsg.makeText(context, "Could not retrieve waktu solat data",
						AppMsg.STYLE_ALERT).show();

			}
			isUpdating = false;

		}

		private JSONObject executeHttpGet(String uri) throws Exception {
			HttpGet req = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(req);
				BufferedReader r = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = r.readLine()) != null) {
					sb.append(line);
				}

				return new JSONObject(sb.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Blanks the times and sets isUpdating like the download tasks, but downloads nothing. Its
	 * onPostExecute requests a location fix and clears isUpdating. It is used for countries
	 * without a timetable service and after provider or correction changes.
	 */
	private class LocationInfoTask extends AsyncTask<Void, Void, Void> {

		SolatMain context;

		public LocationInfoTask(SolatMain context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			txtWeekDay.setText("Updating...");

			imsak_time.setText("");
			subuh_time.setText("");
			syuruk_time.setText("");
			dhuha_time.setText("");
			zohor_time.setText("");
			asar_time.setText("");
			maghrib_time.setText("");
			isya_time.setText("");
			isUpdating = true;

		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... arg) {
		}

		@Override
		protected void onPostExecute(Void result) {

			// The location request is only handed to the system here; when a fix arrives, it is
			// delivered through the broadcast set up in getAutoLocation.
			startLocationServices();
			isUpdating = false;
		}

	}

	/**
	 * Only its buttons can close it. OK records open_location_services as true and opens the
	 * system location settings; Cancel records false and starts manual state selection.
	 */
	private void showLocationServicesAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Location Services Not Active");
		builder.setMessage("Please enable Location Services and GPS to locate your current location. Click cancel if your wish to select your location manually.");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Show location settings when the user acknowledges the
						// alert dialog
						try {
							settings.edit()
									.putBoolean("open_location_services", true)
									.commit();
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						} catch (ActivityNotFoundException anf) {
							anf.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// let the user pick the location manually
						try {
							settings.edit()
									.putBoolean("open_location_services", false)
									.commit();

							openNegeriDialog();

							// alertDialogLS is assigned before the dialog is shown, so by the time
							// a button is clicked it refers to this dialog.
							alertDialogLS.dismiss();
						} catch (ActivityNotFoundException anf) {
							anf.printStackTrace();
						}
					}
				});

		alertDialogLS = builder.create();
		alertDialogLS.setCanceledOnTouchOutside(false);
		alertDialogLS.setCancelable(false);
		alertDialogLS.show();

	}

	/**
	 * Sends two broadcasts identified only by their action strings; receivers declared for those
	 * actions pick them up.
	 */
	public void createService() {
		Intent i = new Intent("com.pelrivex.waktusolatlite.startAzan");
		sendBroadcast(i);

		Intent i2 = new Intent("com.pelrivex.waktusolatlite.startSolat");
		sendBroadcast(i2);
	}

	public void createService1() {
		Intent i = new Intent(this, BootReceiver.class);
		sendBroadcast(i);
	}

	public void createService4() {
		Intent i = new Intent("restartApps");
		sendBroadcast(i);

		Intent i2 = new Intent("restartSolatApps");
		sendBroadcast(i2);
	}

	/**
	 * Cancels, then reschedules, two alarms: NotificationService every minute with wake-up from
	 * the start of the current minute, and SolatService roughly hourly without wake-up.
	 */
	public void createService3() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.SECOND, 0);

		AlarmManager alarmmanager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, NotificationService.class);

		// Request codes 5 and 4 keep the two PendingIntents distinct, and cancelling first means
		// repeated calls leave one alarm of each kind.
		PendingIntent pendingintent = PendingIntent.getService(this, 5, intent,
				0);
		alarmmanager.cancel(pendingintent);
		alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 60 * 1000, pendingintent);

		Intent g = new Intent(this, SolatService.class);
		PendingIntent pi1 = PendingIntent.getService(this, 4, g, 0);
		alarmmanager.cancel(pi1);
		alarmmanager.setInexactRepeating(AlarmManager.RTC,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pi1);
	}

	/**
	 * Adds 12 to the hour; for example, "4:30" becomes "16:30". Every caller here passes only
	 * values with a one-digit hour. If parsing fails, the input is returned unchanged.
	 */
	private String Convert12to24(String time) {
		String convertedTime = time;

		try {
			String[] arrTime = time.toString().split(":");
			int val = Integer.parseInt(arrTime[0]);

			convertedTime = Integer.toString(val + 12) + ":" + arrTime[1];

			System.out.println("convertedTime : " + convertedTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertedTime;
	}

	/**
	 * Waits 400 ms off the UI thread so the visibility set by showhidelayout is drawn. Then, on
	 * the UI thread, it saves the header capture as a PNG in DCIM/WSM and opens a share chooser
	 * with the image and a text link.
	 */
	private class ShareTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				String file_path = Environment.getExternalStorageDirectory()
						.toString() + "/DCIM/WSM/";
				File dir = new File(file_path);
				// Every file already in the folder is deleted first, so the folder holds only the
				// latest capture.
				if (!dir.exists()) {
					dir.mkdirs();

				}
				try {
					if (dir.isDirectory()) {

						File[] files = dir.listFiles();
						if (files != null) {
							for (File f : files) {
								f.delete();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Date date = new Date();
				// File names use the yyyyMMdd_HHmmss pattern, so two shares within the same second
				// would reuse the name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String filename = sdf.format(date);

				File file = new File(dir, filename + ".png");
				FileOutputStream fOut = new FileOutputStream(file);

				Bitmap bmp = headerLayoutShare.getDrawingCache();
				// With no cached bitmap, nothing is shared, the empty file is removed and no
				// fallback is offered. The fallback runs only when an exception is thrown.
				if (bmp != null) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();

					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					share.putExtra(Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.pelrivex.waktusolatlite");
					share.putExtra(Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name));

					startActivity(Intent.createChooser(share, "Share via"));
				} else {
					fOut.close();
					file.delete();
				}

				// Turning the cache off and on discards the captured bitmap, so the next share
				// draws the header again.
				headerLayoutShare.setDrawingCacheEnabled(false);
				headerLayoutShare.setDrawingCacheEnabled(true);
			} catch (Exception ex) {
				// Any exception while writing or sharing the image falls back to a text-only share
				// with the same subject and link.
				ex.printStackTrace();
				try {

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
							R.string.app_name));
					i.putExtra(Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.pelrivex.waktusolatlite");

					startActivity(Intent.createChooser(i, "Share via"));

				} catch (Exception exx) {
					exx.printStackTrace();
				}
			}

		}

	}

	/**
	 * Turns a LatLng into the first geocoder Address off the UI thread. On a match it passes the
	 * address and the original Location to LocationBroadcastReceiver, turns auto location on and
	 * cancels the location timeout. A null address, from no match or an IOException, does nothing.
	 */
	private class ReverseGeocodingTask extends
			AsyncTask<LatLng, Void, Address> {
		Context mContext;
		double latitude = 0.0;
		double longitude = 0.0;
		Location loc = null;

		public ReverseGeocodingTask(Context context, Location loc) {
			super();
			mContext = context;
			this.loc = loc;
		}

		@Override
		protected Address doInBackground(LatLng... params) {
			Geocoder geocoder = new Geocoder(mContext);

			latitude = params[0].latitude;
			longitude = params[0].longitude;

			List<Address> addresses = null;
			Address userAddress = null;
			try {

				// Asks for at most one result; only the first address is used.
				addresses = geocoder.getFromLocation(latitude, longitude, 1);

				Thread.sleep(500);

				if (addresses != null && addresses.size() > 0) {
					userAddress = addresses.get(0);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return userAddress;
		}

		@Override
		protected void onPostExecute(Address address) {

			if (address != null) {
				LocationBroadcastReceiver.getInstance().doLoc(address, loc,
						mContext);

				boolean isAutoLocation = settings.getBoolean(
						"preference_auto_location", false);
				if (!isAutoLocation) {

					settings.edit().putBoolean("preference_auto_location", true)
							.commit();

					LocationLibrary.startAlarmAndListener(getBaseContext());
				}

				if (cdTimerLocation != null) {
					cdTimerLocation.cancel();
					cdTimerLocation = null;
				}

			}

		}
	}

	/**
	 * First step of manual selection. It closes any area dialog, then lists the country's states;
	 * a choice stores its index and opens the area step.
	 */
	private void openNegeriDialog() {
		if (kawasanDialog != null) {
			kawasanDialog.dismiss();
			kawasanDialog = null;
		}

		String country = settings.getString("country", "malaysia");
		negeriDialog = new AlertDialog.Builder(SolatMain.this)
				.setTitle(R.string.select_negeri_default)
				.setItems(CariMasjidConstants.getDefaultNegeriArray(country),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
								selectnegeri(i);
							}
						}).create();
		negeriDialog.setCancelable(false);
		negeriDialog.show();

	}

	/**
	 * Stores only the state index in the activity preferences; names are written after an area is
	 * picked, and openKawasanDialog uses this index to choose the area list.
	 */
	private void selectnegeri(int i) {

		getPreferences(MODE_PRIVATE).edit()
				.putLong("negeri", i).commit();
		negeriDialog = null;
		openKawasanDialog();
	}

	/**
	 * Lists the areas of the stored state index, closing any open place dialog first; Back returns
	 * to the state list. The index must be within range of the country's area arrays.
	 */
	private void openKawasanDialog() {
		if (tempatDialog2 != null) {
			tempatDialog2.dismiss();
			tempatDialog2 = null;
		}

		String country = settings.getString("country", "malaysia");
		kawasanDialog = new AlertDialog.Builder(SolatMain.this)
				.setTitle(R.string.select_kawasan_default)
				.setItems(
						CariMasjidConstants.getDefaultNamaKawasanArray(country)[(int) getPreferences(
								MODE_PRIVATE).getLong("negeri",
								0)], new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
								selectkawasan(i);
							}
						})
				.setNeutralButton("Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openNegeriDialog();
					}
				}).create();
		kawasanDialog.setCancelable(false);
		kawasanDialog.show();
	}

	/**
	 * Stores the code, name, coordinates and state for the chosen area. An area naming several
	 * comma-separated places leads to the place step; a single place becomes tempat directly, auto
	 * location is turned on, and reInit downloads the new timetable.
	 */
	private void selectkawasan(int i) {

		String country = settings.getString("country", "malaysia");
		getPreferences(MODE_PRIVATE).edit()
				.putLong("kawasan", i).commit();

		Intent data = new Intent();
		// The same state index and position i select from the parallel code, name and coordinate
		// arrays, so those arrays must stay aligned.
		data.putExtra(
				"kod_kawasan",
				CariMasjidConstants.getDefaultKodKawasanArray(country)[(int) getPreferences(
						MODE_PRIVATE).getLong("negeri", 0)][i]);

		data.putExtra(
				"kawasan",
				CariMasjidConstants.getDefaultNamaKawasanArray(country)[(int) getPreferences(
						MODE_PRIVATE).getLong("negeri", 0)][i]);

		data.putExtra(
				"kawasan_gps",
				CariMasjidConstants.getDefaultGpsKawasanArray(country)[(int) getPreferences(
						MODE_PRIVATE).getLong("negeri", 0)][i]);
		data.putExtra("negeri",
				CariMasjidConstants.getDefaultNegeriArray(country)[(int) getPreferences(
						MODE_PRIVATE).getLong("negeri", 0)]);

		Bundle extras = data.getExtras();
		final String kod_kawasan = extras
				.getString("kod_kawasan");
		settings.edit()
				.putString("kod_kawasan", kod_kawasan)
				.commit();

		final String kawasan = extras.getString("kawasan");
		settings.edit().putString("kawasan", kawasan)
				.commit();

		final String kawasan_gps = extras
				.getString("kawasan_gps");
		settings.edit()
				.putString("kawasan_gps", kawasan_gps)
				.commit();

		final String negeri = extras.getString("negeri");
		settings.edit().putString("negeri", negeri).commit();
		kawasanDialog = null;

		// For example, an area "A, B" gives two places and opens the place dialog with both; an
		// area without ", " gives one place and skips that dialog.
		tempats = kawasan.split(", ");
		tempats_gps = kawasan_gps.split(", ");

		if (tempats.length > 1) {
			openTempatDialog2();
		} else {

			settings.edit()
					.putString("tempat", kawasan)
					.commit();
			settings.edit().putString("tempat_gps", kawasan_gps).commit();

			settings.edit().putInt("negeri_idx",
					(int) getPreferences(MODE_PRIVATE).getLong("negeri", 0)).commit();

			settings.edit().putInt("kawasan_idx", 
					(int) getPreferences(MODE_PRIVATE).getLong("kawasan", 0)).commit();

			// A single-place area always has place index 0, so both place indexes are written as 0
			// rather than read back.
			settings.edit().putInt("tempat_idx", 0).commit();

			settings.edit().putInt("tempat_gps_idx",
					0).commit();
			
			// check auto location
			boolean flagAuto = settings.getBoolean(
					"preference_auto_location", false);
			if (!flagAuto) {
				settings.edit()
						.putBoolean("preference_auto_location", true)
						.commit();

				LocationLibrary.startAlarmAndListener(getBaseContext());

			}
			
			// re-init
			reInit();
		}

	}

	/**
	 * Stores the place exactly like selecttempat, then redraws the qibla, downloads the timetable
	 * through reInit and turns auto location on; it handles the place dialog that has a Back
	 * button.
	 */
	private void selecttempat2(int i) {
		getPreferences(MODE_PRIVATE).edit()
				.putLong("tempat", i).commit();

		getPreferences(MODE_PRIVATE).edit()
				.putLong("tempat_gps", i).commit();
		Intent data = new Intent();
		data.putExtra(
				"tempat",
				tempats[(int) getPreferences(MODE_PRIVATE).getLong(
						"tempat", 0)]);
		data.putExtra(
				"tempat_gps",
				tempats_gps[(int) getPreferences(MODE_PRIVATE).getLong(
						"tempat_gps", 0)]);

		Bundle extras = data.getExtras();
		final String tempat = extras.getString("tempat");
		final String tempat_gps = extras
				.getString("tempat_gps");
		settings.edit().putString("tempat", tempat).commit();

		settings.edit()
				.putString("tempat_gps", tempat_gps)
				.commit();
		// The label is set without the padding spaces; updateview adds them on its next refresh.
		txtCityName.setText(tempat);
		tempatDialog2 = null;

		settings.edit()
				.putInt("negeri_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"negeri", 0)).commit();

		settings.edit()
				.putInt("kawasan_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"kawasan", 0)).commit();

		settings.edit()
				.putInt("tempat_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"tempat", 0)).commit();

		settings.edit()
				.putInt("tempat_gps_idx",
						(int) getPreferences(MODE_PRIVATE).getLong(
								"tempat_gps", 0)).commit();

		// update kiblat
		drawKiblat();

		// re-init
		reInit();

		// check auto location
		boolean flagAuto = settings.getBoolean("preference_auto_location", false);
		if (!flagAuto) {
			settings.edit()
					.putBoolean("preference_auto_location", true)
					.commit();

			LocationLibrary.startAlarmAndListener(getBaseContext());

		}

	}

	private void openTempatDialog2() {
		tempatDialog2 = new AlertDialog.Builder(SolatMain.this)
				.setTitle(R.string.select_tempat_default)
				.setItems(tempats, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						selecttempat2(i);
					}
				})
				.setNeutralButton("Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openKawasanDialog();
					}
				}).create();
		// Not cancelable; Back on the dialog's button returns to the area step instead of closing
		// the selection.
		tempatDialog2.setCancelable(false);
		tempatDialog2.show();
	}

	/**
	 * Raises the reset and updatetime preference flags, refreshes the widgets and downloads the
	 * month for the newly chosen area.
	 */
	private void reInit() {

		// update widget
		settings.edit().putBoolean("reset", true).commit();
		new UpdateWidgetTask(getApplicationContext()).execute();

		// update jadual
		settings.edit().putBoolean("updatetime", true).commit();
		updateJadualByTask();

	}

	public static void setLoc(LocationInfo location, Context ctx) {
		// Cancels the pending single location request and forgets the manager, like the lifecycle
		// methods, but without needing an instance.
		if (locationmanager != null) {
			if (locationPendingIntent != null)
				locationmanager.removeUpdates(locationPendingIntent);
			locationmanager = null;
		}
	}

	/**
	 * Paints the action bar header with the given colour and recolours the back and share buttons,
	 * the share layout and the divider by theme name. Empty input returns at once; other values
	 * must be in a form Color.parseColor accepts, such as #5DBDFE.
	 */
	private void changeHeaderColor(String newColor) {

		if (newColor.isEmpty())
			return;

		View v = getActionBar().getCustomView();

		if (v != null) {

			FrameLayout fl = (FrameLayout) v.findViewById(R.id.headerLayout);

			if (fl != null)
				fl.setBackgroundColor(Color.parseColor(newColor));

			// The share layout is looked up in the activity layout, not in the header view that
			// holds the buttons.
			RelativeLayout f2 = (RelativeLayout) findViewById(R.id.layoutShareBack);
			btnBack = (Button) v.findViewById(R.id.buttonInfo);
			btnShare = (ImageButton) v.findViewById(R.id.buttonShare);

			String headerColorName = settings.getString(
					"preference_theme_desc", "");
			CariMasjidConstants.changeButtonColor(btnBack, headerColorName);
			CariMasjidConstants.changeButtonColor(btnShare, headerColorName);
			CariMasjidConstants.changeLayoutColor(f2, headerColorName);

			ImageView img = (ImageView) v
					.findViewById(R.id.bottom_action_bar_info_divider1);

			CariMasjidConstants.changeImageColor(img, headerColorName);

		}

	}

	/**
	 * Asks for one coarse fix, with cost allowed, delivered as a broadcast to the location
	 * library's LOCATION_CHANGED action. It returns true once the request is accepted; any
	 * exception, such as a missing permission or no matching provider, returns false.
	 */
	private boolean getAutoLocation() {

		locationmanager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		// Retrieve the best fix by using a one-shot update; the result is
		// delivered to the PendingIntent as a location changed broadcast.
		locationPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				"com.pelrivex.waktusolatlite.littlefluffylocationlibrary.LOCATION_CHANGED"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setCostAllowed(true);

		boolean isFound = false;

		try {
			// The manager and PendingIntent are kept in the static fields, so onPause, onStop,
			// onDestroy and setLoc can remove this request later.
			locationmanager.requestSingleUpdate(criteria,
					locationPendingIntent); // by Criteria
			isFound = true;
		} catch (Exception ex) {

		}

		return isFound;

	}

	/**
	 * Shown when the 60-second search timeout ends. Retry starts a new 60-second timer that
	 * reopens this dialog when it fires and requests a fresh fix; Manual hides the search banner
	 * and opens the state dialog.
	 */
	private void doLocationNotDetect() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Location Not Detected");
		builder.setMessage("Unable to locate your current location.");

		builder.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// The new timer replaces cdTimerLocation, so updateview or
						// ReverseGeocodingTask can still cancel it when a location arrives.
						try {
							// add cd timer
							cdTimerLocation = new CountDownTimer(60000, 1000) {
								@Override
								public void onFinish() {

									doLocationNotDetect();
								}

								@Override
								public void onTick(long millisUntilFinished) {
								}
							};
							cdTimerLocation.start();

							startLocationServices();
						} catch (ActivityNotFoundException anf) {
							anf.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("Manual",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// let the user pick the location manually
						try {
							settings.edit()
									.putBoolean("open_location_services", false)
									.commit();
							// Hiding the search banner before the state dialog keeps it from
							// showing behind a manual choice.
							layout_search_location.setVisibility(View.GONE);
							openNegeriDialog();

							alertDialogLS.dismiss();
						} catch (ActivityNotFoundException anf) {
							anf.printStackTrace();
						}
					}
				});

		alertDialogLS = builder.create();
		alertDialogLS.setCanceledOnTouchOutside(false);
		alertDialogLS.setCancelable(false);
		alertDialogLS.show();

	}

	private void startLocationServices() {

		SolatMain.mThis = this;

		// check auto location
		boolean isAutoLocation = settings.getBoolean(
				"preference_auto_location", false);
		// Turns auto location on when it is off, so the location flow that follows treats the
		// result as automatic, then requests a single fix.
		if (!isAutoLocation) {
			settings.edit().putBoolean("preference_auto_location", true)
					.commit();
		}

		getAutoLocation();
	}

	/**
	 * Downloads a version list and passes the trimmed version field of the last array entry to
	 * checkUpdate. Any error yields an empty string, which checkUpdate ignores.
	 */
	private class CheckAppUpdate extends AsyncTask<Void, Void, String> {
		public CheckAppUpdate() {
		}

		@Override
		protected String doInBackground(Void... params) {

			String version = "";
			HttpURLConnection con = null;
			try {

				String fullString = "http://solat-api.example/waktusolatliteversion.json";

				JSONObject jObject = executeHttpGet(fullString);
				JSONArray json = jObject.getJSONArray("solat");

				// Each row overwrites version, so only the last entry in the array counts; an
				// empty array leaves the empty string.
				for (int i = 0; i < json.length(); i++) {
					JSONObject row = json.getJSONObject(i);
					version = row.optString("version");
				}

				version = version.trim();

			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url exception ", e);
			} catch (IOException e) {
				Log.d(TAG, "IO exception ", e);
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (con != null) {
					con.disconnect();
				}

			}
			return version;
		}

		@Override
		protected void onPostExecute(String version) {
			checkUpdate(version);
		}

		private JSONObject executeHttpGet(String uri) throws Exception {
			HttpGet req = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(req);
				BufferedReader r = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = r.readLine()) != null) {
					sb.append(line);
				}

				return new JSONObject(sb.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

}
