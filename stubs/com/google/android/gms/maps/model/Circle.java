// Stand-in for Google Play services maps' Circle: a circle kept on a GoogleMap until removed; draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final CircleOptions mOptions;
	private final List<Circle> mLayer;

	/** Made by GoogleMap.addCircle; layer is the map's circle list. */
	public Circle(CircleOptions options, List<Circle> layer) {
		mOptions = options;
		mLayer = layer;
	}

	public LatLng getCenter() { return mOptions.center; }
	public double getRadius() { return mOptions.radius; }

	/** True while it is on the map. */
	public boolean isVisible() {
		// Here this means being in the map's list, not a settable visible flag as in the library.
		return mLayer.contains(this);
	}

	public void remove() {
		mLayer.remove(this);
	}
}
