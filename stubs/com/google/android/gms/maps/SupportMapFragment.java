// Stand-in for Google Play services maps' SupportMapFragment: a support Fragment whose plain view gives the map its
// size; getMap() hands one GoogleMap per fragment, which draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/** null until the fragment has its view. */
	public final GoogleMap getMap() {
		if (mMap == null && getView() != null)
			mMap = new GoogleMap(getActivity().getApplicationContext(), this);
		return mMap;
	}

	@Override
	public void onDestroy() {
		if (mMap != null)
			mMap.setMyLocationEnabled(false);
		super.onDestroy();
	}
}
