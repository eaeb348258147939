/*
 * Holds the settings of one map command as plain fields that callers set and read back. Only the
 * road mode is processed, and only when it is read: getRoadMode rewrites a non-empty mode in place
 * to one of four lowercase modes. Selected ids are kept in a list that _AddSelectedId grows
 * without duplicates.
 */
package mc.bluewave.cmap.models.location;

import java.util.ArrayList;

public class GeoCommand {

	private String title;
	
	private String RoadMode ="";//TODO String to ENUM
	private String ViewMode ="";//TODO String to ENUM
	private int Zoom = -1;
	private int Distance = 0;
	private String latitude="";
	private String longitude="";
	private String PointId = "";
	private String poiToRoad = "";
	private boolean has_parameters=false;
	private boolean shouldRemoveCategories = true;
	private ArrayList<String> selectedIDs = new ArrayList<String>();
	private String Destination="";
	private boolean multiple = false;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setRoadMode(String roadMode) {
		RoadMode = roadMode;
	}
	/**
	 * Normalizing writes back into RoadMode, so the first read changes the stored value and later
	 * reads return the normalized one. An empty mode skips normalization and stays empty.
	 */
	public String getRoadMode() {
		if (!RoadMode.equals("")) // normalize a defined mode
			normalizeRoadMode();
		return RoadMode;
	}
	
	/**
	 * An exact lowercase mode is kept, a case variant is lowercased, and anything else becomes
	 * driving. For example, "Walking" becomes "walking" and "bus" becomes "driving".
	 */
	private void normalizeRoadMode(){
		try {
			if(RoadMode.equals("transit")|| RoadMode.equals("driving")||RoadMode.equals("bicycling")||RoadMode.equals("walking")){
				return;
			}else if (RoadMode.equalsIgnoreCase("transit")) {
				RoadMode = "transit";

			} else if (RoadMode.equalsIgnoreCase("driving")) {
				RoadMode = "driving";

			} else if (RoadMode.equalsIgnoreCase("bicycling")) {
				RoadMode = "bicycling";

			} else if (RoadMode.equalsIgnoreCase("walking")) {
				RoadMode = "walking";

			}else {// default mode
				RoadMode = "driving";// DRIVING
			}
		} catch (Exception e) {
			RoadMode = "driving";// DRIVING
		}
	}
	public void setViewMode(String viewMode) {
		ViewMode = viewMode;
	}
	public String getViewMode() {
		return ViewMode;
	}
	
	public void setZoom(int zoom) {
		Zoom = zoom;
	}
	public int getZoom() {
		return Zoom;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setPoiToRoad(String poiToRoad) {
		this.poiToRoad = poiToRoad;
	}
	public String getPoiToRoad() {
		return poiToRoad;
	}
	public void setDistance(int distance) {
		Distance = distance;
	}
	public int getDistance() {
		return Distance;
	}
	public String getPointId() {
		return PointId;
	}
	public void setPointId(String pointId) {
		PointId = pointId;
	}
	public String getDestination() {
		return Destination;
	}
	public void setDestination(String destination) {
		Destination = destination;
	}
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	public boolean isMultiple() {
		return multiple;
	}
	
	/**
	 * Returns the live list, so callers who add to it directly bypass the duplicate check in
	 * _AddSelectedId.
	 */
	public ArrayList<String> getSelectedIDs() {
		return selectedIDs;
	}
	/**
	 * Replaces the list reference with the list passed in. That list is used as is, without
	 * copying it or removing duplicates it already holds.
	 */
	public void setSelectedIDs(ArrayList<String> selectedIDs) {
		this.selectedIDs = selectedIDs;
	}

	/**
	 * Adds the id only when contains finds no equal entry, so adding "7" twice leaves one entry.
	 * Each call scans the whole list.
	 */
	public void _AddSelectedId(String id) {
		if (!getSelectedIDs().contains(id))
			getSelectedIDs().add(id);
	}
	public void setHas_parameters(boolean has_parameters) {
		this.has_parameters = has_parameters;
	}
	public boolean isHas_parameters() {
		return has_parameters;
	}
	public void setShouldRemoveCategories(boolean shouldRemoveCategories) {
		this.shouldRemoveCategories = shouldRemoveCategories;
	}
	public boolean isShouldRemoveCategories() {
		return shouldRemoveCategories;
	}

}
