// Stand-in for Google Play services maps' CircleOptions: keeps the centre and radius; the stand-in map draws no circle,
// so its colours and stroke change nothing.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}
}
