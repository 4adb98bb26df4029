/*
 * Shows a pull-to-refresh list of venues near the device, fetched from Foursquare, and opens
 * MasjidActivity for a tapped venue. A lookup starts in onCreate, on a pull, or from a retry
 * button through getLocation. getLocation checks mobile and Wi-Fi connectivity, starts a 30-second
 * give-up timer and asks MyLocation for a fix, which arrives in locationResult.gotLocation. A null
 * fix falls back to doFluffyLoc. When the rounded fix matches the coordinates stored in
 * SharedPreferences and CariMasjidConstants.venues already holds venues, that list is shown again;
 * otherwise requestVenues sends a nearby-venues request whose EasyFoursquareAsync callbacks fill
 * the list and toggle the network and data panels. The running flag, shared by the timer, the
 * callbacks and populateLocationList, keeps lookups from overlapping.
 */
package com.pelrivex.waktusolatlite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.pelrivex.waktusolatlite.foursquare.ExampleTokenStore;
import com.pelrivex.waktusolatlite.foursquare.FoursquareVenuesNearbyRequest;
import com.pelrivex.waktusolatlite.foursquare.FoursquareVenuesResquestListener;
import com.pelrivex.waktusolatlite.foursquare.Venue;
import com.pelrivex.waktusolatlite.foursquare.VenuesCriteria;
import com.pelrivex.waktusolatlite.solat.SolatMain;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MainActivity extends Activity {
	/**
	 * Copied, with CLIENT_SECRET, into every VenuesCriteria that requestVenues builds.
	 */
	final String		CLIENT_ID				= "YOUR_FOURSQUARE_CLIENT_ID";
	final String		CLIENT_SECRET			= "YOUR_FOURSQUARE_CLIENT_SECRET";

	/**
	 * 120000 milliseconds: the window isBetterLocation uses to call a fix significantly newer or
	 * older.
	 */
	private final int	TWO_MINUTES				= 1000 * 60 * 2;

	private String		foursquareID			= null;
	/**
	 * Origin coordinates passed to MasjidActivity; set by gotLocation or doFluffyLoc before any
	 * list is shown.
	 */
	private LatLng		LatLngSource;
	private Location	locc;
	private TextView	textLogo;
	/**
	 * Rounds to at most three decimals with no grouping, e.g. 3.1415926 becomes "3.142" and 101.5
	 * stays "101.5"; stored coordinates and the same-place test both use this form.
	 */
	NumberFormat		formatter				= new DecimalFormat("####.###");
	private LocationInfo																				locationInfo;
	private Button																						btnBack, btnNetwork;
	/**
	 * requestVenues sends nothing while this is true; both listener callbacks reset it.
	 */
	private boolean																						is4squareRunning		= false;
	private AlertDialog																					ad;
	private FoursquareVenuesResquestListener															listener;
	private boolean																						isPopulatedVenues		= false;

	private SharedPreferences																			settings;
	private boolean																						isSearchLocation		= false;
	/**
	 * Result of the same-place test in gotLocation; a pull forces it false so a new request is
	 * sent.
	 */
	boolean																								isLocSame				= false;
	private LazyAdapter																					adapter;
	private PullToRefreshListView																		mPullRefreshListView;
	private ProgressBar																					bar;
	/**
	 * True when the lookup came from the pull gesture; the progress bar then stays hidden because
	 * the list shows its own refresh header.
	 */
	private boolean																						isPull					= false;
	private boolean																						isInit					= true;
	/**
	 * Shown when neither mobile nor Wi-Fi is connected; layout_data is shown when a lookup ends
	 * with no venues to display.
	 */
	private RelativeLayout																				layout_network;
	private RelativeLayout																				layout_data;

	/**
	 * Timeout for the current lookup; cancelled on fetched venues, on error, on the cached-list
	 * path and when setup throws.
	 */
	private CountDownTimer																				cdTimer;
	boolean																								networkResult			= false;
	/**
	 * True while a lookup is in flight. getLocation refuses to start another until it is reset by
	 * the timer, an error, or populateLocationList.
	 */
	boolean																								running					= false;

	/**
	 * Best fix so far as judged by isBetterLocation; it lives as long as the activity, so later
	 * lookups compare against it.
	 */
	private Location																					currentBestLocation		= null;

	/**
	 * isNetwork is true after a check found no connection; isMobile and isWifi are reset at the
	 * start of every getLocation.
	 */
	private boolean																						isNetwork				= true;
	boolean																								isMobile				= false;
	boolean																								isWifi					= false;
	/**
	 * Defaults to "waktusolat" when the intent has no extras, in which case onBackClick only
	 * finishes.
	 */
	private String																						sourceActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.header_masjid);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Loads the header logo font from the app assets.
		Typeface myTypeface2 = Typeface.createFromAsset(this.getAssets(), "fonts/Nurkholis.ttf");
		textLogo = (TextView) findViewById(R.id.textLogoHeader);
		textLogo.setTypeface(myTypeface2);

		Bundle intentbundle = getIntent().getExtras();
		if (intentbundle != null) {
			sourceActivity = (String) getIntent().getExtras().get("sourceActivity");
		}
		else {
			sourceActivity = "waktusolat";
		}

		btnNetwork = (Button) findViewById(R.id.buttonNetwork);
		layout_network = (RelativeLayout) findViewById(R.id.h_linear_layout_network);
		layout_data = (RelativeLayout) findViewById(R.id.h_linear_layout_data);
		bar = (ProgressBar) findViewById(R.id.marker_progress_2);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Only pulling down from the top of the list triggers a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Current date and time in abbreviated form, shown as the pull header's
				// last-updated text.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Set before getLocation so the progress bar stays hidden and gotLocation skips
				// the same-place shortcut.
				isPull = true;
				getLocation();

			}
		});

		// The stored "latitudesource"/"longitudesource" values are read back in gotLocation.
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		// Stored theme value, empty when none; a failure while applying it leaves the default
		// header.
		String headerColor = settings.getString("preference_theme_value", "");
		try {
			CariMasjidConstants.changeHeaderColor(actionBar, settings, R.id.headerMasjidLayout, headerColor);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// First lookup at creation, treated as a non-pull.
		isPull = false;
		getLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Start the Analytics tracker
			EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
			// Starts analytics for this activity; onStop makes the matching activityStop call.
			easyTracker.activityStart(this);
		}
		catch (Exception re) {
			re.printStackTrace();
		}
	}

	public void onStop() {
		super.onStop();

		// Stop the Analytics tracker
		try {
			EasyTracker.getInstance(this).activityStop(this);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates of an in-flight fix request; running is not cleared here, so the
		// timer or a callback still has to release it.
		if (myLocation != null) myLocation.killGps();
	}

	/**
	 * Hides the no-network panel and starts a non-pull lookup; if one is already running,
	 * getLocation returns at once.
	 */
	public void retryNetwork(View v) {
		if (layout_network != null) layout_network.setVisibility(View.GONE);
		isPull = false;
		getLocation();
	}

	public void retryData(View v) {
		if (layout_data != null) layout_data.setVisibility(View.GONE);
		isPull = false;
		getLocation();
	}

	public void onBackClick(View v) {
		// Coming from any other screen, SolatMain is brought back: CLEAR_TOP and SINGLE_TOP reuse
		// an existing instance and remove activities above it.
		if (!sourceActivity.equals("waktusolat")) {
			Intent solat = new Intent(MainActivity.this, SolatMain.class);
			solat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(solat);
		}
		finish();
	}

	private void getLocation() {
		if (running) {
			System.out.println("is running");
			// A second call during a lookup only ends a pull animation so the list header does not
			// keep spinning.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}

			return;
		}

		isMobile = false;
		isWifi = false;
		try {

			// Each network type is queried in its own try: getNetworkInfo returns null for a type
			// the device lacks, and the swallowed exception leaves that state null.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo.State mobileState = null;
				NetworkInfo.State wifiState = null;
				try {
					mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				}
				catch (Exception ex2) {

				}
				try {
					wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				}
				catch (Exception ex3) {

				}
				if (mobileState != null && mobileState == NetworkInfo.State.CONNECTED) {
					isMobile = true;
				}

				if (wifiState != null && wifiState == NetworkInfo.State.CONNECTED) {
					isWifi = true;
				}
			}

			// Online: mark the lookup running, hide both panels, start the timeout, then request a
			// fix.
			if (isMobile || isWifi) {
				networkResult = true;
				running = true;
				isNetwork = false;
				if (layout_network != null) layout_network.setVisibility(View.INVISIBLE);
				if (layout_data != null) layout_data.setVisibility(View.INVISIBLE);

				// Give up waiting for a location/venues after 30 seconds
				cdTimer = new CountDownTimer(30000, 1000) {

					public void onTick(long millisUntilFinished) {
					}

					// After 30 seconds without venues, the lookup is abandoned. Dropping
					// myLocation and listener lets a later getLocation start fresh.
					public void onFinish() {
						try {
							myLocation = null;
							running = false;
							listener = null;
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										bar.setVisibility(View.INVISIBLE);
										if (mPullRefreshListView.isRefreshing()) {
											mPullRefreshListView.onRefreshComplete();
										}

										// After a timeout the data panel appears only when no
										// venues are cached, so a list already shown stays usable.
										if (CariMasjidConstants.venues != null && CariMasjidConstants.venues.size() > 0) {
											if (layout_data != null) layout_data.setVisibility(View.INVISIBLE);

										}
										else {
											if (layout_data != null) layout_data.setVisibility(View.VISIBLE);
										}
										if (layout_network != null) layout_network.setVisibility(View.INVISIBLE);
									}
									catch (Exception ex) {
										System.out.println(ex.getMessage());
									}
								}
							});
						}
						catch (Exception ex) {
							System.out.println(ex.getMessage());
						}
					}

				}.start();

				if (isPull) {
					bar.setVisibility(View.INVISIBLE);
				}
				else {
					bar.setVisibility(View.VISIBLE);
				}

				// A new MyLocation per lookup; the fix is delivered to locationResult.
				myLocation = new MyLocation();
				networkResult = myLocation.getLocation(this, locationResult, false);

			}
			else {
				// Offline: running stays false so a retry can start at once, and the network panel
				// is shown.
				networkResult = false;
				running = false;
				isNetwork = true;
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
				if (layout_network != null) layout_network.setVisibility(View.VISIBLE);
				if (layout_data != null) layout_data.setVisibility(View.INVISIBLE);
			}

		}
		catch (Exception ex) {
			// A failure during setup releases the lock, stops the timer and shows the data panel.
			running = false;
			if (cdTimer != null) cdTimer.cancel();
			bar.setVisibility(View.INVISIBLE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}

			if (layout_network != null) layout_network.setVisibility(View.INVISIBLE);
			if (layout_data != null) layout_data.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Fallback for a null fix: reads the last position held by LocationInfo, creating it on first
	 * use and refreshing it afterwards, stores the rounded coordinates and requests venues.
	 */
	private void doFluffyLoc() {
		if (locationInfo == null) {
			locationInfo = new LocationInfo(this);
		}
		else {
			locationInfo.refresh(this);
		}

		// The Location carries only provider, latitude and longitude, no time or accuracy.
		locc = new Location(locationInfo.lastProvider);
		locc.setLatitude(locationInfo.lastLat);
		locc.setLongitude(locationInfo.lastLong);

		// The toString and parse round trip returns the same double, so only the formatter changes
		// the value.
		String lat2 = formatter.format(Double.parseDouble(Double.toString(locc.getLatitude())));
		String lon2 = formatter.format(Double.parseDouble(Double.toString(locc.getLongitude())));

		LatLngSource = new LatLng(locc.getLatitude(), locc.getLongitude());
		settings.edit().putString("latitudesource", lat2).commit();
		settings.edit().putString("longitudesource", lon2).commit();
		running = true;
		requestVenues(locc, null);
	}

	/**
	 * Receives the venues request result; both callbacks cancel the timer and clear running and
	 * is4squareRunning.
	 */
	public class EasyFoursquareAsync implements FoursquareVenuesResquestListener {
		@Override
		public void onError(String errorMsg) {
			is4squareRunning = false;
			running = false;
			if (cdTimer != null) cdTimer.cancel();
			// Panel changes are posted with runOnUiThread so they run on the main thread whichever
			// thread calls back; an error keeps any list already shown.
			runOnUiThread(new Runnable() {
				public void run() {
					bar.setVisibility(View.INVISIBLE);
					if (mPullRefreshListView.isRefreshing()) {
						mPullRefreshListView.onRefreshComplete();
					}
					if (CariMasjidConstants.venues == null || CariMasjidConstants.venues.size() == 0) {

						if (layout_data != null) layout_data.setVisibility(View.VISIBLE);
					}
					else {
						if (layout_data != null) layout_data.setVisibility(View.INVISIBLE);
					}
					if (layout_network != null) layout_network.setVisibility(View.INVISIBLE);
				}
			});
		}

		@Override
		public void onVenuesFetched(final ArrayList<Venue> venues) {
			runOnUiThread(new Runnable() {
				public void run() {
					bar.setVisibility(View.INVISIBLE);
					if (mPullRefreshListView.isRefreshing()) {
						mPullRefreshListView.onRefreshComplete();
					}

					if (layout_data != null) layout_data.setVisibility(View.INVISIBLE);
					if (layout_network != null) layout_network.setVisibility(View.INVISIBLE);
					if (venues == null || !(venues.size() > 0)) {
						if (layout_data != null) layout_data.setVisibility(View.VISIBLE);
					}
					else {

						if (layout_data != null) layout_data.setVisibility(View.INVISIBLE);
					}
				}

			});
			if (cdTimer != null) cdTimer.cancel();

			// A null or empty result leaves the cached venues and the shown list unchanged; only a
			// non-empty one replaces CariMasjidConstants.venues.
			if (venues != null && venues.size() > 0) {

				isPopulatedVenues = false;
				CariMasjidConstants.venues = venues;
				populateLocationList(venues);

			}

			is4squareRunning = false;
			running = false;
		}
	}

	/**
	 * Builds the nearby request with this activity as context and the given listener, and executes
	 * it with a single empty-string argument.
	 */
	public void getVenuesNearby(FoursquareVenuesResquestListener listener, VenuesCriteria criteria) {
		FoursquareVenuesNearbyRequest req = new FoursquareVenuesNearbyRequest(this, listener, criteria);
		req.execute("");
	}

	/**
	 * Offers to open system settings; ad holds the shown dialog and either button clears it.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

		// Setting Dialog Title
		alertDialog.setTitle("Network settings");

		// Setting Dialog Icon
		alertDialog.setIcon(R.drawable.ic_launcher);

		// Setting Dialog Message
		alertDialog.setMessage("Either WiFi or Mobile Data is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
				ad = null;
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				ad = null;
			}
		});

		// Showing Alert Message
		ad = alertDialog.show();
	}

	/**
	 * Sends nothing when loc is null, leaving running as the caller set it until the timer ends.
	 */
	private void requestVenues(Location loc, String search) {
		if (loc != null) {
			if (!is4squareRunning) {
				try {

					// Fixed value passed to setApiDate with every request.
					String currentDate = "20150131";

					VenuesCriteria c = new VenuesCriteria();
					c.setLocation(loc);
					c.setClientID(CLIENT_ID);
					c.setClientSecret(CLIENT_SECRET);
					c.setApiDate(currentDate);

					// Uses the token held by ExampleTokenStore when it is non-empty, otherwise the
					// fixed token value.
					if (!TextUtils.isEmpty(ExampleTokenStore.get().getToken())) {
						c.setToken(ExampleTokenStore.get().getToken());
					}
					else {
						c.setToken("YOUR_FOURSQUARE_OAUTH_TOKEN");
					}
					c.setQuery(null);

					// Kept in the listener field; the timer and the cached-list path set it back
					// to null.
					listener = new EasyFoursquareAsync();
					getVenuesNearby(listener, c);
				}
				catch (Exception ex) {
					// A failure while building the request releases running so a later lookup can
					// start; the timer still runs to its end.
					running = false;
					System.out.println(ex.getMessage());
				}
			}
		}
	}

	/**
	 * Populates the list with parsed location data
	 * 
	 * @param objVenuesList
	 *            list of venues to populate the listview
	 */
	private void populateLocationList(ArrayList<Venue> objVenuesList) {
		try {
			if (mPullRefreshListView != null) {
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}

				// A new LazyAdapter is built for every population, replacing the previous list
				// contents.
				adapter = null;
				adapter = new LazyAdapter(this, getContentResolver(), objVenuesList);
				mPullRefreshListView.setAdapter(adapter);
				mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// Each row's tag is cast to its Venue; a failed cast or a null venue
							// is caught below and the tap is ignored.
							final Venue venue = (Venue) view.getTag();
							final ImageView thumb = (ImageView) view.findViewById(R.id.list_image);

							if (thumb != null) {
								// The row thumbnail is stored in CariMasjidConstants.bitmapMasjid;
								// a drawable that is not a BitmapDrawable throws and is caught
								// below.
								Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
								if (bitmap != null) {
									CariMasjidConstants.bitmapMasjid = bitmap;
								}
							}

							String alamatLokasi = "";
							// Case-insensitive match of city and state: city "Melaka" with state
							// "melaka" gives "Melaka", while "Shah Alam" with "Selangor" gives
							// "Shah Alam, Selangor".
							if (venue.getCity().trim().toLowerCase().equals(venue.getState().trim().toLowerCase())) {
								alamatLokasi = venue.getCity();
							}
							else {
								alamatLokasi = venue.getCity() + ", " + venue.getState();
							}

							foursquareID = venue.getId();

							// MasjidActivity opens only for a venue with a non-empty id.
							if (!TextUtils.isEmpty(foursquareID)) {
								Intent itnMasjid = new Intent(MainActivity.this, MasjidActivity.class);
								itnMasjid.putExtra("venueid", foursquareID);
								itnMasjid.putExtra("venuename", venue.getName());
								itnMasjid.putExtra("venueaddress", alamatLokasi);
								// Source coordinates are the device fix; the dest values are the
								// venue's own position.
								itnMasjid.putExtra("latitudesource", Double.toString(LatLngSource.latitude));
								itnMasjid.putExtra("longitudesource", Double.toString(LatLngSource.longitude));
								itnMasjid.putExtra("latitudedest", Double.toString(venue.getLatLng().latitude));
								itnMasjid.putExtra("longitudedest", Double.toString(venue.getLatLng().longitude));
								startActivity(itnMasjid);
							}
						}
						catch (Exception ex) {
							System.out.println(ex.getMessage());
						}
					}
				});
			}
		}
		catch (Exception ex) {
			System.out.println("Error populate list : " + ex.getMessage());
		}

		// Runs even when building the list threw, so running is released and isPopulatedVenues is
		// set either way.
		isPopulatedVenues = true;
		running = false;
		isInit = false;

	}

	/**
	 * Capitalises the first letter and each letter after a space, apostrophe, hyphen or slash, and
	 * lowercases the rest: "masjid AL-falah" becomes "Masjid Al-Falah".
	 */
	public String toDisplayCase(String s) {
		StringBuilder newString = new StringBuilder();
		boolean nextTitleCase = true;
		String titleSeparators = " '-/";
		for (char c : s.toCharArray()) {
			if (nextTitleCase) c = Character.toUpperCase(c);
			else c = Character.toLowerCase(c);
			newString.append(c);
			nextTitleCase = titleSeparators.indexOf(c) >= 0;
		}

		return newString.toString();
	}

	public MyLocation.LocationResult	locationResult	= new MyLocation.LocationResult() {

															@Override
															public void gotLocation(final Location location) {
																// A null fix goes to doFluffyLoc instead.
																if (location != null) {
																	makeUseOfNewLocation(location);
																	if (currentBestLocation == null) currentBestLocation = location;

																	// Works from the best fix, which can be an earlier
																	// fix than the one just delivered.
																	locc = currentBestLocation;

																	// Stored values default to "0" and are stripped of
																	// commas, then reformatted like the new ones, so
																	// both sides compare in the same form: stored
																	// "3.142" and a new 3.14204 both give "3.142".
																	String sLatitudeOld = formatter.format(Double.parseDouble(settings.getString("latitudesource", "0").replaceAll(",", "")));
																	String sLongitudeOld = formatter.format(Double.parseDouble(settings.getString("longitudesource", "0").replaceAll(",", "")));
																	String sLatitudeNew = formatter.format(Double.parseDouble(Double.toString(locc.getLatitude()))).replaceAll(",", "");
																	String sLongitudeNew = formatter.format(Double.parseDouble(Double.toString(locc.getLongitude()))).replaceAll(",", "");

																	if (isPull) {
																		isLocSame = false;
																	}
																	else {
																		if (sLatitudeOld.equals(sLatitudeNew) && sLongitudeOld.equals(sLongitudeNew)) {
																			isLocSame = true;
																		}
																		else {
																			isLocSame = false;
																		}
																	}

																	// Preferences are rewritten only when the rounded
																	// position changed.
																	if (!isLocSame) {
																		settings.edit().putString("latitudesource", (sLatitudeNew)).commit();
																		settings.edit().putString("longitudesource", (sLongitudeNew)).commit();
																	}

																	LatLngSource = new LatLng(locc.getLatitude(), locc.getLongitude());

																	// Same place with cached venues: no request is sent;
																	// the timer stops and the cached list is shown
																	// again. Same place with no cache still falls
																	// through to a request.
																	if (isLocSame && (CariMasjidConstants.venues != null && CariMasjidConstants.venues.size() > 0)) {
																		if (cdTimer != null) cdTimer.cancel();
																		listener = null;
																		running = false;
																		runOnUiThread(new Runnable() {
																			public void run() {
																				bar.setVisibility(View.INVISIBLE);
																				if (mPullRefreshListView.isRefreshing()) {
																					mPullRefreshListView.onRefreshComplete();
																				}

																				if (layout_data != null) layout_data.setVisibility(View.INVISIBLE);
																				if (layout_network != null) layout_network.setVisibility(View.INVISIBLE);
																				populateLocationList(CariMasjidConstants.venues);
																			}
																		});
																	}
																	else {
																		running = true;
																		requestVenues(locc, null);
																	}
																}
																else {
																	doFluffyLoc();
																}

															}

															/** Keeps the given location if it is better than the current best fix */
															void makeUseOfNewLocation(Location location) {

																// Replaces the best fix only when isBetterLocation
																// prefers the new one; with no best fix yet, the new
																// one is taken.
																if (isBetterLocation(location, currentBestLocation)) {
																	currentBestLocation = location;
																}

															}

															/** Determines whether one Location reading is better than the current Location fix
															 * 
															 * @param location
															 *            The new Location that you want to evaluate
															 * @param currentBestLocation
															 *            The current Location fix, to which you want to compare the new one
															 */
															protected boolean isBetterLocation(Location location, Location currentBestLocation) {
																boolean isBetter = false;

																// A new location is always better than no location
																if (currentBestLocation == null) {
																	isBetter = true;
																}
																else {
																	// Check whether the new location fix is newer or older
																	long timeDelta = location.getTime() - currentBestLocation.getTime();
																	boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
																	boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
																	boolean isNewer = timeDelta > 0;

																	// If it's been more than two minutes since the current location, use the new location
																	if (isSignificantlyNewer) {
																		isBetter = true;
																		// If the new location is more than two minutes older, it must be worse
																	}
																	else if (isSignificantlyOlder) {
																		isBetter = false;
																	}
																	else {
																		// Check whether the new location fix is more or less accurate
																		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
																		boolean isLessAccurate = accuracyDelta > 0;
																		boolean isMoreAccurate = accuracyDelta < 0;
																		// Example: a newer fix from the same provider at 400
																		// m against 150 m is 250 worse, over the 200 limit,
																		// so it is rejected; at 300 m it would be accepted.
																		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

																		// Check if the old and new location are from the same provider
																		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

																		// Determine location quality using a combination of timeliness and accuracy
																		if (isMoreAccurate) {
																			isBetter = true;
																		}
																		else if (isNewer && !isLessAccurate) {
																			isBetter = true;
																		}
																		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
																			isBetter = true;
																		}
																	}
																}
																return isBetter;
															}

															/** Checks whether two providers are the same */
															private boolean isSameProvider(String provider1, String provider2) {
																// Two null providers count as the same; one null
																// against a name does not.
																if (provider1 == null) {
																	return provider2 == null;
																}
																return provider1.equals(provider2);
															}
														};

	/**
	 * Replaced on each lookup, set to null by the timer, and told to stop GPS in onPause.
	 */
	private MyLocation																	myLocation;

}
