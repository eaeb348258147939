// Stand-in for Google Play services maps' CircleOptions.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class CircleOptions {
	LatLng center;
	double radius;
	int strokeColor = Color.BLACK, fillColor = Color.TRANSPARENT;
	float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
