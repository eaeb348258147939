/*
 * Holds a route's summary as text (name, total distance and duration), its steps as Segment
 * objects and its path as map coordinates. Only the id is fixed at construction; every other field
 * stays null until its setter runs.
 */
package mc.bluewave.cmap.models.location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A route to the point of interest mId. Not stored.
 */
public class Itinerary {

	private String mId;
	private String mName;
	private String mTotalDistance;
	private String mTotalDuration;
	/**
	 * Stays null when the route has no steps.
	 */
	private ArrayList<Segment> segmentList;
	/**
	 * The points of the route's line on the map, in order. The getter returns the stored list
	 * itself, not a copy.
	 */
	private ArrayList<LatLng> mPolyline;

	/**
	 * The id can't change after construction, because mId has no setter.
	 */
	public Itinerary(String id) {
		mId = id;
	}

	public String getmId() {
		return mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmTotalDistance() {
		return mTotalDistance;
	}

	public void setmTotalDistance(String mTotalDistance) {
		this.mTotalDistance = mTotalDistance;
	}

	public String getmTotalDuration() {
		return mTotalDuration;
	}

	public void setmTotalDuration(String mTotalDuration) {
		this.mTotalDuration = mTotalDuration;
	}

	public ArrayList<Segment> getSegmentList() {
		return segmentList;
	}

	public void setSegmentList(ArrayList<Segment> segmentList) {
		this.segmentList = segmentList;
	}

	public ArrayList<LatLng> getmPolyline() {
		return mPolyline;
	}

	public void setmPolyline(ArrayList<LatLng> mPolyline) {
		this.mPolyline = mPolyline;
	}
}
