// Stand-in for Google Maps' GoogleMap (Play services are not served by any registry here). A
// map renderer is not rebuilt: this map keeps the markers, the lines and the camera bounds it is
// given, so the screens that use it can run.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final UiSettings uiSettings = new UiSettings();
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<LatLng[]> lines = new ArrayList<LatLng[]>();
	public LatLngBounds cameraBounds;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		markers.clear();
		lines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Keeps a line through the given points; the route drawer uses it. */
	public void addLine(LatLng... points) {
		lines.add(points);
	}

	public void animateCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update);
		// Calls onFinish at once, inside this call, where Google Maps calls it when the animation
		// ends; onCancel is never called here.
		if (callback != null)
			callback.onFinish();
	}
}
