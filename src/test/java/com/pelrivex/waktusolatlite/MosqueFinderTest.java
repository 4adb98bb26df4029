/*
 * Tests the mosque finder screen end to end: it opens the finder, feeds a location fix, waits
 * until the nearby venue list fills, and then checks the rows, the cached list, pull to refresh,
 * the offline and empty panels, the venue detail screen and the back button. The static
 * CariMasjidConstants.venues is shared state between the screen and these checks. It holds the
 * last fetched list, and it is cleared before every test so each one starts without a cache. The
 * helpers are meant to be used in order: finder, then giveFix, then waitFor on rows.
 */
package com.pelrivex.waktusolatlite;

import static com.pelrivex.waktusolatlite.TestSupport.giveFix;
import static com.pelrivex.waktusolatlite.TestSupport.network;
import static com.pelrivex.waktusolatlite.TestSupport.settle;
import static com.pelrivex.waktusolatlite.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrivex.waktusolatlite.foursquare.FoursquarePhotosResquestListener;
import com.pelrivex.waktusolatlite.foursquare.FoursquareVenuesNearbyRequest;
import com.pelrivex.waktusolatlite.foursquare.FoursquareVenuesResquestListener;
import com.pelrivex.waktusolatlite.foursquare.FoursquareVenuesPhotoRequest;
import com.pelrivex.waktusolatlite.foursquare.Photo;
import com.pelrivex.waktusolatlite.foursquare.Venue;
import com.pelrivex.waktusolatlite.foursquare.VenuesCriteria;
import com.pelrivex.waktusolatlite.solat.SolatMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(HttpsTestRunner.class)
public class MosqueFinderTest {

	@Before
	public void deviceLocationOn() {
		// Clearing the shared list makes the first fix of each test trigger a fetch. The cache
		// test below depends on this, because it needs its first call to located to fill the list
		// itself.
		CariMasjidConstants.venues = null;
		LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	static MainActivity finder(String source) {
		// The "sourceActivity" extra decides where back leads. The back test shows "waktusolat"
		// only finishing and "notification" opening SolatMain.
		Intent intent = new Intent(TestSupport.app(), MainActivity.class).putExtra("sourceActivity", source);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static ListView list(MainActivity finder) {
		// The id points to the pull-to-refresh wrapper, and the ListView that holds the adapter is
		// inside it.
		return ((PullToRefreshListView) finder.findViewById(R.id.list)).getRefreshableView();
	}

	static int rows(MainActivity finder) {
		ListAdapter a = list(finder).getAdapter();
		// Header and footer views are counted by the adapter, so they are subtracted. For example,
		// a count of 12 with one header and one footer gives 10 venue rows. With no adapter yet,
		// the result is 0, which is what waitFor polls on.
		return a == null ? 0 : a.getCount() - list(finder).getHeaderViewsCount() - list(finder).getFooterViewsCount();
	}

	/** The finder at this place, once its list is filled. */
	static MainActivity located(double lat, double lng) {
		MainActivity finder = finder("waktusolat");
		giveFix(lat, lng);
		// Blocks for up to the waitFor limit until at least one venue row exists, so callers can
		// read rows right away.
		waitFor("the mosques", () -> rows(finder) > 0);
		return finder;
	}

	static View row(MainActivity finder, int i) {
		ListView lv = list(finder);
		// Adapter positions include the header views, so venue i sits at i plus the header count.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	@Test
	public void nearbyMosquesAreListedNearestFirst() {
		MainActivity finder = located(3.14, 101.69);
		assertTrue(rows(finder) >= 3);
		View first = row(finder, 0);
		assertEquals("Masjid Negara", ((TextView) first.findViewById(R.id.json_name)).getText().toString());
		assertEquals("283 m", ((TextView) first.findViewById(R.id.json_place)).getText().toString());
		assertEquals("Kuala Lumpur", ((TextView) first.findViewById(R.id.json_address)).getText().toString());
		// Starting at -1 lets the first distance pass. Each later distance must be at least the
		// one before it, so equal distances are allowed.
		double last = -1;
		for (Venue v : CariMasjidConstants.venues) {
			assertTrue(v.getDistanceDbl() >= last);
			last = v.getDistanceDbl();
		}
	}

	@Test
	public void aRecycledRowForAVenueWithoutAPictureShowsThePlaceholder() {
		MainActivity finder = located(3.14, 101.69);
		// This venue has no photo id, so its row has nothing to load and should show only the
		// placeholder image.
		Venue bare = new Venue();
		bare.setId("surau");
		bare.setName("Surau");
		bare.setDistance("120");
		bare.setCity("");
		ArrayList<Venue> venues = new ArrayList<>();
		venues.add(CariMasjidConstants.venues.get(0));
		venues.add(bare);
		LazyAdapter adapter = new LazyAdapter(finder, finder.getContentResolver(), venues);
		View row = adapter.getView(0, null, list(finder));
		ImageView image = (ImageView) row.findViewById(R.id.list_image);
		// Waits until the first venue's own picture has replaced the placeholder in this view.
		// Only then does reusing the view prove anything.
		waitFor("the first venue's picture", () -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.mosque_img_data);
		// Passes the same row view back as the recycled view. The bare venue must reset the image
		// instead of keeping the first venue's picture.
		adapter.getView(1, row, list(finder));
		assertEquals(R.drawable.mosque_img_data, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void venuesRequestTakesAQueryWithSpacesAndAnAmpersandUnderADecimalCommaLocale() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Locale machine = Locale.getDefault();
		// Under the German locale a decimal formats with a comma, for example 3,14. The request
		// must still produce a query the service answers.
		Locale.setDefault(Locale.GERMANY);
		try {
			for (String token : new String[] { "token", null }) { // explore, then search
				VenuesCriteria c = new VenuesCriteria();
				Location at = new Location("gps");
				at.setLatitude(3.14);
				at.setLongitude(101.69);
				c.setLocation(at);
				c.setQuery("masjid & surau");
				c.setToken(token);
				c.setApiDate("20150131");
				// A new list each pass keeps the two requests' results apart. onError does
				// nothing, so a failed request shows up as a waitFor timeout.
				List<ArrayList<Venue>> got = new ArrayList<>();
				new FoursquareVenuesNearbyRequest(host, new FoursquareVenuesResquestListener() {
					public void onVenuesFetched(ArrayList<Venue> venues) {
						got.add(venues);
					}

					public void onError(String error) {
					}
				}, c).execute("");
				waitFor("the venues", () -> !got.isEmpty());
				assertEquals("Masjid Negara", got.get(0).get(0).getName());
			}
		} finally {
			// Restoring in finally keeps the changed locale from leaking into later tests, even
			// when an assertion fails.
			Locale.setDefault(machine);
		}
	}

	@Test
	public void samePlaceShowsTheCachedListAndAPullAsksAgain() throws Exception {
		located(3.14, 101.69);
		ArrayList<Venue> fetched = CariMasjidConstants.venues;
		MainActivity again = located(3.14, 101.69);
		// The second finder at the same place must reuse the very same list object, not fetch an
		// equal one.
		assertSame(fetched, CariMasjidConstants.venues);
		PullToRefreshListView pull = (PullToRefreshListView) again.findViewById(R.id.list);
		pull(pull);
		// The pull alone does not replace the list. The new fetch also needs a fresh fix before it
		// runs.
		giveFix(3.14, 101.69);
		waitFor("a new request", () -> CariMasjidConstants.venues != fetched);
		assertNotSame(fetched, CariMasjidConstants.venues);
	}

	/** What the list's pull gesture ends in: its refresh listener is called. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView list) throws Exception {
		// The listener is a private field of PullToRefreshBase, so reflection reads it. Calling
		// onRefresh directly skips the touch gesture that would normally end in it.
		java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
	}

	@Test
	public void withoutNetworkThePanelShowsAndItsRetryStartsAgain() {
		network(false);
		MainActivity finder = finder("waktusolat");
		// With both networks down, the finder shows its network panel as soon as it starts, before
		// any fix.
		assertEquals(View.VISIBLE, finder.findViewById(R.id.h_linear_layout_network).getVisibility());
		network(true);
		// retryNetwork is passed null for its View argument, as a click handler is called.
		finder.retryNetwork(null);
		assertTrue(finder.findViewById(R.id.h_linear_layout_network).getVisibility() != View.VISIBLE);
		giveFix(3.14, 101.69);
		// After the retry, the usual fix-then-fill path must work again.
		waitFor("the mosques", () -> rows(finder) > 0);
	}

	@Test
	public void noVenuesShowTheNoDataPanel() {
		MainActivity finder = finder("waktusolat");
		giveFix(51.5074, -0.1278); // London: none in the service's table
		waitFor("the no-data panel", () -> finder.findViewById(R.id.h_linear_layout_data).getVisibility() == View.VISIBLE);
		// The no-data panel appears, and the list has no venue rows.
		assertEquals(0, rows(finder));
	}

	@Test
	public void aRowOpensTheMosqueWithItsMapShareCardAndDirections() {
		MainActivity finder = located(3.14, 101.69);
		View first = row(finder, 0);
		// The click position includes the header count, matching the adapter positions used by
		// row.
		list(finder).performItemClick(first, list(finder).getHeaderViewsCount(), 0);
		Intent open = shadowOf(finder).getNextStartedActivity();
		assertEquals(MasjidActivity.class.getName(), open.getComponent().getClassName());
		MasjidActivity masjid = Robolectric.buildActivity(MasjidActivity.class, open).setup().get();
		assertEquals("Masjid Negara", ((TextView) masjid.findViewById(R.id.editText)).getText().toString());
		assertEquals("Kuala Lumpur, Wilayah Persekutuan", ((TextView) masjid.findViewById(R.id.textLocality)).getText().toString());
		GoogleMap map = ((SupportMapFragment) masjid.getSupportFragmentManager().findFragmentById(R.id.gmapMasjid)).getMap();
		// The detail map holds two markers and one line between them.
		assertEquals(2, map.markers.size());
		assertEquals(1, map.lines.size());

		masjid.OnSolatClick(null);
		Intent chooser = shadowOf(masjid).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The share chooser wraps a send intent. Its stream must point to an image file that was
		// actually written and is not empty.
		assertTrue(new File(image.getPath()).length() > 0);

		masjid.OnGetDirectionClick(null);
		Intent maps = shadowOf(masjid).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The start address begins with the device fix latitude, and the destination is the
		// venue's own coordinates.
		assertTrue(maps.getDataString().startsWith("http://maps.google.com/maps?saddr=3.14"));
		assertTrue(maps.getDataString().contains("daddr=3.1419,101.6917"));

		masjid.OnGetDirectionClick1(null);
		// The second directions button opens a URI with an app-specific scheme instead of a web
		// map link.
		assertEquals("waze", shadowOf(masjid).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void photoRequestHandsAtMostFivePhotosToItsListener() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		VenuesCriteria c = new VenuesCriteria();
		// The photo request is keyed by a venue id. The first photo's URL below is expected to
		// contain that same id.
		c.setPhotoID("4b0587f0f964a520b3a222e3");
		c.setToken("token");
		c.setApiDate("20150131");
		List<Photo> got = new ArrayList<>();
		new FoursquareVenuesPhotoRequest(host, new FoursquarePhotosResquestListener() {
			public void onPhotosFetched(ArrayList<Photo> photos) {
				got.addAll(photos);
			}

			public void onError(String error) {
			}
		}, c).execute("");
		waitFor("the photos", () -> !got.isEmpty());
		// Exactly five photos arrive, the most the listener is handed.
		assertEquals(5, got.size());
		assertTrue(got.get(0).getUrl().startsWith("https://api.foursquare.com/img/4b0587f0f964a520b3a222e3/original"));
	}

	@Test
	public void backReturnsAsTheSourceSays() {
		MainActivity fromMenu = finder("waktusolat");
		fromMenu.onBackClick(null);
		assertTrue(fromMenu.isFinishing());
		// Coming from the menu, back only finishes the finder and starts nothing.
		assertEquals(null, shadowOf(fromMenu).getNextStartedActivity());
		MainActivity fromNotification = finder("notification");
		fromNotification.onBackClick(null);
		assertEquals(SolatMain.class.getName(), shadowOf(fromNotification).getNextStartedActivity().getComponent().getClassName());
	}
}
