// Stand-in for Google Play services maps' UiSettings: the stand-in map draws no controls and takes no gestures, so the
// settings it is given change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) { }
	public void setCompassEnabled(boolean enabled) { }
	public void setMyLocationButtonEnabled(boolean enabled) { }
	public void setRotateGesturesEnabled(boolean enabled) { }
	public void setScrollGesturesEnabled(boolean enabled) { }
	public void setZoomGesturesEnabled(boolean enabled) { }
	public void setTiltGesturesEnabled(boolean enabled) { }
}
