// Stand-in for Google Play services maps' Polyline: a line kept on a GoogleMap until removed; draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final PolylineOptions mOptions;
	private final List<Polyline> mLayer;

	/** Made by GoogleMap.addPolyline; layer is the map's polyline list. */
	public Polyline(PolylineOptions options, List<Polyline> layer) {
		mOptions = options;
		mLayer = layer;
	}

	public List<LatLng> getPoints() { return new ArrayList<LatLng>(mOptions.points); }

	/** True while it is on the map. */
	public boolean isVisible() {
		// Here this means being in the map's list, not a settable visible flag.
		return mLayer.contains(this);
	}

	public void remove() {
		mLayer.remove(this);
	}
}
