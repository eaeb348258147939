// Stand-in for Google Play services maps' VisibleRegion: the bounds the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	/**
	 * The library's also gives the four corner points.
	 */
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
