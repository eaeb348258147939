// Stand-in for Google Play services maps' Marker: a marker kept on a GoogleMap until removed; draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final MarkerOptions mOptions;
	private final List<Marker> mLayer;
	private boolean mInfoWindowShown;

	/** Made by GoogleMap.addMarker; layer is the map's marker list. */
	public Marker(MarkerOptions options, List<Marker> layer) {
		mOptions = options;
		mLayer = layer;
	}

	public LatLng getPosition() {
		return mOptions.position;
	}

	public String getTitle() {
		return mOptions.title;
	}

	/** Opens the info window (a marker with a title has one). */
	public void showInfoWindow() {
		mInfoWindowShown = mOptions.title != null && mLayer.contains(this);
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mInfoWindowShown = false;
		mLayer.remove(this);
	}
}
