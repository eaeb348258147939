// Stand-in for Google Play services maps' UiSettings: keeps the settings it is given.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mZoomControls = true, mCompass = true, mMyLocationButton = true;
	private boolean mRotateGestures = true, mScrollGestures = true, mZoomGestures = true, mTiltGestures = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) { mZoomControls = enabled; }
	public void setCompassEnabled(boolean enabled) { mCompass = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButton = enabled; }
	public void setRotateGesturesEnabled(boolean enabled) { mRotateGestures = enabled; }
	public void setScrollGesturesEnabled(boolean enabled) { mScrollGestures = enabled; }
	public void setZoomGesturesEnabled(boolean enabled) { mZoomGestures = enabled; }
	public void setTiltGesturesEnabled(boolean enabled) { mTiltGestures = enabled; }

	public boolean isZoomControlsEnabled() { return mZoomControls; }
	public boolean isCompassEnabled() { return mCompass; }
	public boolean isMyLocationButtonEnabled() { return mMyLocationButton; }
	public boolean isRotateGesturesEnabled() { return mRotateGestures; }
	public boolean isScrollGesturesEnabled() { return mScrollGestures; }
	public boolean isZoomGesturesEnabled() { return mZoomGestures; }
	public boolean isTiltGesturesEnabled() { return mTiltGestures; }
}
