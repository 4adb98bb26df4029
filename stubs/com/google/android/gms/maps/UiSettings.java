// Stand-in for Google Maps' UiSettings (Play services are not served by any registry here).
package com.google.android.gms.maps;

public class UiSettings {

	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
