// Stand-in for Google Play services maps' BitmapDescriptor: a marker image, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
