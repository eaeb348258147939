/*
 * Static helpers for the location and map screens: spherical distance and offset math on LatLng
 * values, camera fitting, Geocoder lookups, polyline decoding, and fragment navigation that passes
 * on a copy of the caller's arguments. Most of the other methods work on static state held in
 * CMAP_Application (geoCommand, geoData, locations, currentPoint, routeFrom, config). They first
 * call the matching Preferences getter, such as getGeoCommand or getGeoData, and then read or
 * change that field, so the getter call must come first. Category selection flags are changed in
 * place on the geoData entries. _IDString, DistanceToString and LocationsToString turn that state
 * into query fragments, which getPoiPath appends to LOCATIONS_BASE_URL.
 */
package mc.bluewave.cmap.tools.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.location.MapDataList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataTab_Fragment;
import mc.bluewave.cmap.fragments.location.Map_Fragment;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.CustomDialog;

public class Locations_Helper {
	public static final String PhoneNumber_Tag = "PhoneNumber";
	public static final String FaxNumber_Tag = "FaxNumber";
	public static final String MobileNumber_Tag = "MobileNumber";
	public static final String Description_Tag = "Description";
	public static final String ZipCode_Tag = "ZipCode";
	public static final String City_Tag = "City";
	public static final String Email_Subject_Tag = "EmailSubject";
	public static final String Email_Body_Tag = "EmailBody";
	public static final String Email_Tag = "Email";
	public static final String Country_Tag = "Country";
	public static final String ImageId_Tag = "ImageId";
	public static final String Website_Tag = "Website";
	public static final String Directions_Tag = "Directions";
	public static final String Itinerary_Tag = "Itinerary";
	
	/**
	 * Mode values in the form the Google Directions API accepts for its mode parameter.
	 */
	public static final String TravelModeDriving = "driving";
	public static final String TravelModeWalking = "walking";
	public static final String TravelModeBicycling = "bicycling";
	public static final String TravelModeTransit = "transit";
	
	/**
	 * Ends with "?" so callers can append name=value parameters directly.
	 */
	public static final String Directions_Base_URL = "http://maps.googleapis.com/maps/api/directions/json?";
	
	/**
	 * Gives the distance in kilometres between the south-west and north-east corners of the
	 * visible region, which is the full diagonal. The int cast truncates it, so 3.9 km becomes 3.
	 */
	public static int getVisibleMapRadius(GoogleMap mMap){
		VisibleRegion vr = mMap.getProjection().getVisibleRegion();
		return (int) HaverSineDistance(vr.latLngBounds.southwest, vr.latLngBounds.northeast);
	}
	
	/**
	 * Label for the kilometre values produced by HaverSineDistance.
	 */
	public static final CharSequence DISTANCE_UNIT = "Km"; 
	
	// Great-circle distance in kilometres
	public static double HaverSineDistance(LatLng startP, LatLng endP) {
		  // Stays 0 when either point is null, so a missing endpoint gives a distance of zero
		  // rather than an exception.
		  double distance = 0.0D;
		  double lat1;
		  double lat2;
		  double lon1;
		  double lon2;
		  double dLat;
		  double dLon;
		  double a;
		  if (startP != null && endP != null) {
		    lat1 = startP.latitude;
		    lat2 = endP.latitude;
		    lon1 = startP.longitude;
		    lon2 = endP.longitude;
		    dLat = Math.toRadians(lat2 - lat1);
		    dLon = Math.toRadians(lon2 - lon1);
		    // Haversine term a = sin²(dLat/2) + cos(lat1)·cos(lat2)·sin²(dLon/2), computed with
		    // every angle in radians.
		    a = Math.sin(dLat / 2.0D) * Math.sin(dLat / 2.0D) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2.0D) * Math.sin(dLon / 2.0D);
		    double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
		    // 6371 km is the mean Earth radius. For two points one degree of latitude apart on the
		    // same meridian, c ≈ 0.01745 and distance ≈ 111.2 km.
		    distance = 6371.0D * c;
		  }

		  distance = Math.abs(distance);
		  return distance;
	}
	
	/**
	 * Moves the centre north by distance/2 metres, using integer division, then measures that
	 * offset with Location.distanceTo, which returns metres, and multiplies by 1000. For distance
	 * 10 the point moves 5 m, distanceTo gives about 5, and the result is about 5000. Distance 1
	 * halves to 0 and gives 0.
	 */
	public static float getSearchCircleRadius(LatLng searchCenter,	int distance) {
		Location baseLoc = new Location("");
		baseLoc.setLatitude(searchCenter.latitude);
		baseLoc.setLongitude(searchCenter.longitude);
		
		LatLng destLatLng = moveByDistance(searchCenter, distance/2, 0);
		Location dest = new Location("");
		dest.setLatitude(destLatLng.latitude);
		dest.setLongitude(destLatLng.longitude);
		return baseLoc.distanceTo(dest)*1000;
		
	}
	
	/**
	 * Angle is in degrees clockwise from north: 0 is north, 90 east and 180 south. The offset is
	 * split into north and east metres, each turned into degrees separately, which is a flat
	 * approximation that suits short distances.
	 */
	public static LatLng moveByDistance(LatLng startGp, double distance, double angle){
		double arc = Math.toRadians(angle);
		double toNorth = distance * Math.cos(arc); //Distance from North
	    double toEast = distance * Math.sin(arc);  //Distance from East

	    double lonDiff = meterToLongitude(toEast, startGp.latitude);
	    double latDiff = meterToLatitude(toNorth);

	    return new LatLng(startGp.latitude + latDiff, startGp.longitude + lonDiff);
	}
	
	/**
	 * With this radius, one degree of latitude is 6366198·π/180 ≈ 111111 m, so 1000 m north is
	 * about 0.009°.
	 */
	private static final double EARTHRADIUS = 6366198;
	/**
	 * Divides by the radius of the circle of latitude. At 60° cos is 0.5, so 1000 m east becomes
	 * about 0.018°. Near the poles the divisor approaches zero and the degree offset grows without
	 * bound.
	 */
	private static double meterToLongitude(double meterToEast, double latitude) {
	    double latArc = Math.toRadians(latitude);
	    double radius = Math.cos(latArc) * EARTHRADIUS;
	    double rad = meterToEast / radius;
	    return Math.toDegrees(rad);
	}

	private static double meterToLatitude(double meterToNorth) {
	    double rad = meterToNorth / EARTHRADIUS;
	    return Math.toDegrees(rad);
	}
	
	/**
	 * Distance is in kilometres. The camera move waits for the next global layout because
	 * newLatLngBounds with padding needs a map view that has been measured. If the observer is no
	 * longer alive, nothing is registered and the camera is left as it is.
	 */
	public static void fitToScreen(final View mapView, final GoogleMap mMap, final LatLng center, final int distance) {
		try {
			if (mapView.getViewTreeObserver().isAlive())
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The bounds span 2×distance km north to south and have no east-west
						// width, so the zoom is set by the view's height with zero padding.
						LatLng north = moveByDistance(center,
								distance * 1000, 0);
						LatLng south = moveByDistance(center,
								distance * 1000, 180);

						LatLngBounds bounds = new LatLngBounds.Builder()
								.include(north).include(center).include(south)
								.build();

						// Removes itself before moving the camera, so later layout passes do not
						// move the camera again.
						mapView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						if (bounds != null) {
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(bounds, 0));
						}
					}
				});

		} catch (Exception ex) {
			Log.e("[Fit Map View]", "Error", ex);
		}
	}
	
	/**
	 * Forward geocoding asks for a single result. It returns null when no result comes back or
	 * when an IOException is raised, in which case the stack trace is printed.
	 */
	public static LatLng AddressToLatLng(Context context, String locationName) {
        int maxResults = 1;
        LatLng point = null;
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        try {
        	List<Address> geoResults = geoCoder.getFromLocationName(locationName, maxResults);
        	// An empty first answer triggers one identical second request before giving up.
        	if (geoResults.size() == 0) {
        	    geoResults = geoCoder.getFromLocationName(locationName, maxResults);
        	}
        	if (geoResults.size() > 0) {
        	    Address addr = geoResults.get(0);
        	    point = new LatLng(addr.getLatitude(), addr.getLongitude());
        	} 
		} catch (IOException e) {
			e.printStackTrace();
		}
        return point;
    }
	
	/**
	 * Reverse geocoding joins every address line of the first result, each followed by a space, so
	 * a non-empty result ends with a trailing space. It returns an empty string when there is no
	 * result or an IOException occurs.
	 */
	public static String LatLngToAddress(Context context, LatLng point) {
        String address = "";
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        try {
        	List<Address> addresses = geoCoder.getFromLocation(point.latitude,
					point.longitude, 1);
        	if (addresses.size() > 0) {
				// getMaxAddressLineIndex is inclusive, hence <=. It returns -1 when there are no
				// lines, which leaves the string empty.
				for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++)
					address += addresses.get(0).getAddressLine(index) + " ";
					
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return address;
    }
	
	/**
	 * Loads the locations list through prefs, then returns the first entry whose id equals Id. It
	 * returns null when the list is null or empty, or when nothing matches.
	 */
	public static mc.bluewave.cmap.models.location.Location getLocationById(Preferences prefs,String Id){
		prefs.getLocations();
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.locations))
			for(mc.bluewave.cmap.models.location.Location loc : CMAP_Application.locations){
				if(loc.getmId().equals(Id))
					return loc;
			}
		return null;
	}
	
	// Decodes an encoded polyline string into a list of points
	public static ArrayList<LatLng> decodePolyLine(final String poly) {
	    // A null poly throws here. An empty string returns an empty list.
	    int len = poly.length();
	    int index = 0;
	    ArrayList<LatLng> decoded = new ArrayList<LatLng>();
	    int lat = 0, lng = 0;

	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            // Each character minus 63 carries 5 data bits plus a continuation flag (0x20). The
	            // chunks are OR-ed in from the least significant end. The string must hold
	            // complete latitude/longitude pairs, or charAt throws
	            // StringIndexOutOfBoundsException.
	            b = poly.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // A set low bit marks a negative value. For example, result 5 gives ~(5>>1) = -3,
	        // while 4 gives 2. Values are deltas added to the running total.
	        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = poly.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lng += dlng;

	        // Totals are stored at five decimal places, so a running total of 4371234 becomes
	        // 43.71234°.
	        LatLng p = new LatLng(lat / 1E5,
	                lng / 1E5);
	        decoded.add(p);
	    }

	    return decoded;
	}
	
	public static void StartMap(Context mContext,Fragment caller){
		Fragment mapFg = new Map_Fragment();
		
		// Bundle.clone makes a shallow copy, so removing "FinishOnBack" does not change the
		// caller's own arguments. A caller without arguments gives a map fragment without
		// arguments.
		Bundle bundle = caller.getArguments() == null ? null : (Bundle) caller.getArguments().clone();
		if(bundle!=null){
			bundle.remove("FinishOnBack");
			mapFg.setArguments(bundle);
		}
		
		UtilityClass._StartFragment(mContext, caller, mapFg, false);
	}
	
	/**
	 * Reads fromFlipView from the copied arguments and passes it on to _StartFragment. The key is
	 * removed so it does not reach the new fragment. Without arguments, false is passed.
	 */
	public static void StartMapDataTab(Context mContext,Fragment caller){
		Fragment mapFg = new MapDataTab_Fragment();
		Bundle bundle = caller.getArguments() == null ? null : (Bundle) caller.getArguments().clone();
		
		boolean fromFlipView = false;
		if(bundle!=null){
			fromFlipView = bundle.getBoolean("fromFlipView",false);
			bundle.remove("FinishOnBack");
			bundle.remove("fromFlipView");
			mapFg.setArguments(bundle);	
			
			
		}
				
		UtilityClass._StartFragment(mContext, caller, mapFg, fromFlipView);
	}
	
	/**
	 * Unlike the other Start methods, this one makes sure the fragment has a Bundle, so that
	 * "destination" can always be stored.
	 */
	public static void StartMapDataList(Context mContext,Fragment caller,String destination){
		Fragment dataListFg = new MapDataList_Fragment();
		Bundle bundle = caller.getArguments() == null ? null : (Bundle) caller.getArguments().clone();
		
		boolean fromFlipView = false;
		if(bundle!=null){
			fromFlipView = bundle.getBoolean("fromFlipView",false);
			bundle.remove("FinishOnBack");
			bundle.remove("fromFlipView");
			dataListFg.setArguments(bundle);			
		}else
			dataListFg.setArguments(new Bundle());
			
		dataListFg.getArguments().putString("destination", destination);
					
		UtilityClass._StartFragment(mContext, caller, dataListFg, fromFlipView);
	}
	
	/**
	 * Clears the in-memory geo state and the persisted geo data together. The System.gc call is
	 * only a request to the VM.
	 */
	public static void ResetGeoValues(Context mContext){
		CMAP_Application.refresh = false;
		CMAP_Application.GeoEnd = false;
		CMAP_Application.geoCommand = null;
		CMAP_Application.geoData = null;
		CMAP_Application.locations = null;
		new Preferences(mContext).resetGeoData();
		CMAP_Application.currentPoint = null;
		CMAP_Application.routeFrom = null;
		System.gc();
		Log.v("[GeoLocation]", "Reset Values");
	}
	
	/**
	 * mContext is unused. currentPoint must already be set, for example by _SetUpLocations, or a
	 * NullPointerException is thrown. The output has the form "&Latitude=43.7&Longitude=7.42".
	 */
	public static String LocationsToString(Context mContext) {
		return "&Latitude=" + CMAP_Application.currentPoint.latitude+ "&Longitude="
				+ CMAP_Application.currentPoint.longitude;
	}
	
	/**
	 * A stored distance of zero or less is replaced by the configured default before being
	 * returned. If that replacement fails, the value of zero or less is returned unchanged.
	 */
	public static int SearchDistance(Context mContext){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoCommand();
		if(CMAP_Application.geoCommand.getDistance()<=0)
			_SetDefaultDistanceIntervals(prefs,mContext);
		return CMAP_Application.geoCommand.getDistance();
	}
	
	public static String DistanceToString(Context mContext){
		return "&Distance=" + SearchDistance(mContext);
	}
	
	/**
	 * Takes the midpoint with integer division: min 0 and max 100 give 50, and min 5 and max 20
	 * give 12. If reading the config throws, the fallbacks 0 and 100 stay in place for whichever
	 * values were not read. Any other failure is swallowed and the distance is left unchanged.
	 */
	public static void _SetDefaultDistanceIntervals(Preferences prefs,Context context){
		try{
			if(CMAP_Application.geoCommand.getDistance()<=0){
				prefs.getAdminConfig();
				
				int MIN_DISTANCE = 0;
				int MAX_DISTANCE = 100;
				try{
					MIN_DISTANCE = CMAP_Application.config.getGeolocationDistanceMinimumValue();
					MAX_DISTANCE = CMAP_Application.config.getGeolocationDistanceMaximumValue();
				}catch(Exception e){
					
				}	
				CMAP_Application.geoCommand.setDistance((MAX_DISTANCE+MIN_DISTANCE)/2);
			}
		}catch(Exception e){
			
		} 
	}
	
	/**
	 * Builds "&POINT_ID=…&ID=…&ID=…". When geoData is loaded, the ids come from the selected
	 * categories. Otherwise they come from geoCommand's selected id list.
	 */
	public static String _IDString(Context mContext){
		
		String ID_Query = "";
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoCommand();
		prefs.getGeoData();
		
		// getPointId must not be null, since equals is called on it.
		if(!CMAP_Application.geoCommand.getPointId().equals("")){
			ID_Query += "&POINT_ID="+CMAP_Application.geoCommand.getPointId();
		}
		
		if(CMAP_Application.geoData!=null){
			ArrayList<Categorie> remove = null; 
			// With removal on, a selected top-level category A that has children is left out.
			// Selecting A and its child B therefore sends only "&ID=B".
			if(CMAP_Application.geoCommand.isShouldRemoveCategories())
				remove = _RemoveParents(mContext);
			else
				remove = new ArrayList<Categorie>();
			for(Categorie cat: CMAP_Application.geoData){
				if(cat.isSelected() && !remove.contains(cat)){
						ID_Query += "&ID="+cat.getcID();	
				}
			}	
			return ID_Query;
		}else{
			for(String id: CMAP_Application.geoCommand.getSelectedIDs()){
				ID_Query += "&ID="+id;	
			}
			return ID_Query;
		}
		
			
		
	}
	
	/**
	 * Linear scan that returns true as soon as any entry names parentID as its parent.
	 */
	private static boolean hasSubCategories(ArrayList<Categorie> geoData,String parentID){
		for(Categorie subCat:geoData){
			if(subCat.getcParentID().equals(parentID))
				return true;
		}
		return false;
	}
	
	/**
	 * Collects the selected top-level non-tag categories, those with parent "0", that have at
	 * least one child in geoData, whether or not any child is selected.
	 */
	private static ArrayList<Categorie> _RemoveParents(Context mContext){
		Preferences prefs = new Preferences(mContext);
		 prefs.getGeoData();
		 ArrayList<Categorie> selected = new ArrayList<Categorie>();
		 for(Categorie cat:CMAP_Application.geoData){
				 if(cat.isSelected() && cat.getcParentID().equals("0") && !cat.isTag()){
					 if(hasSubCategories(CMAP_Application.geoData, cat.getcID()))
						 selected.add(cat);
				 }
		 }
		 return selected;
	}
	
	/**
	 * Checks geoCommand's selected id list and returns false when that list is null. isSelected
	 * below checks the selected flags on the geoData entries instead.
	 */
	public static boolean _IsSelected(Context mContext,String id){
		 Preferences prefs = new Preferences(mContext);
		 prefs.getGeoCommand();
		 return (CMAP_Application.geoCommand.getSelectedIDs()!=null)?CMAP_Application.geoCommand.getSelectedIDs().contains(id):false;
	}
	
	public static boolean isSelected(Context mContext,String id){
		 Preferences prefs = new Preferences(mContext);
		 ArrayList<Categorie> geoData = prefs.getGeoData();
		 
		 for(Categorie cat:geoData){
			if(cat.getcID().equals(id) && cat.isSelected())
				return true;
		 }
		 return false;
	}
	
	public static void _ClearSelection(Context mContext){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		
		for(Categorie categorie:CMAP_Application.geoData)
			categorie.setSelected(false);
	}
	
	/**
	 * Changes only non-tag entries whose parent is idParent. Passing "0" changes every top-level
	 * category.
	 */
	public static void _SetAllSelection(Context mContext,String idParent,boolean isSelected){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		
		for(Categorie cat:CMAP_Application.geoData){
			if(!cat.isTag() && cat.getcParentID().equals(idParent))
				cat.setSelected(isSelected);
		}
	}
	
	public static void _SetAllTagsSelection(Context mContext,boolean isSelected){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		
		for(Categorie cat:CMAP_Application.geoData){
			if(cat.isTag())
				cat.setSelected(isSelected);
		}
	}
	
	/**
	 * Matches by id, so every entry sharing that id is deselected. _SetSelectedId below selects
	 * the same way.
	 */
	public static void _RemoveSelectedId(Context mContext,String id){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		
		for(Categorie cat:CMAP_Application.geoData){
			if(cat.getcID().equals(id))
				cat.setSelected(false);
		}
	}
	
	public static void _SetSelectedId(Context mContext,String id){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		
		for(Categorie cat:CMAP_Application.geoData){
			if(cat.getcID().equals(id))
				cat.setSelected(true);
		}
	}
	
	/**
	 * For each geoData entry, the entry is deselected if its id appears anywhere in currentList.
	 * The cost is proportional to the product of the two list sizes.
	 */
	public static void _ClearCurrentSelectedIDs(Context mContext,ArrayList<Categorie> currentList){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		
		for(Categorie cat:CMAP_Application.geoData){
			for(int i=0;i<currentList.size();i++){
				String list_id = currentList.get(i).getcID();
				if(cat.getcID().equals(list_id))
					cat.setSelected(false);
			}
		}
	}
	
	public static void _DiscardSelection(Context context,ArrayList<Categorie> currentList){
		_ClearCurrentSelectedIDs(context, currentList);
		UtilityClass.show_Toast(context,"Selection canceled !");
	}
	
	/**
	 * Only turns flags on. Entries that are selected but not in geoCommand's list stay selected.
	 */
	public static void _SetCurrentSelectedIDs(Context mContext){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		prefs.getGeoCommand();
		
		for(Categorie cat:CMAP_Application.geoData){
			if(CMAP_Application.geoCommand.getSelectedIDs().contains(cat.getcID()))
					cat.setSelected(true);
		}
	}
	
	/**
	 * Acts like a radio group among siblings: within selectedCat's parent, only the entry with its
	 * id ends up selected. Entries under other parents are left alone.
	 */
	public static void _SetOnlySelectedId(Context mContext,Categorie selectedCat){
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoData();
		
		for(Categorie cat:CMAP_Application.geoData){
			if(cat.getcParentID().equals(selectedCat.getcParentID()))
				cat.setSelected(cat.getcID().equals(selectedCat.getcID()));
		}
	}

	/**
	 * Example result: LOCATIONS_BASE_URL +
	 * "cmd=getinterestplaces&ID=12&Distance=50&Latitude=…&Longitude=…". The _IDString argument
	 * must already start with "&" or be empty.
	 */
	public static String getPoiPath(Context mContext,String _IDString) {
		String command = "getinterestplaces";
		String MyLocationST = LocationsToString(mContext);
		String distance = DistanceToString(mContext);
		return CMAP_Application.LOCATIONS_BASE_URL + "cmd=" + command
				+ _IDString + distance + MyLocationST;
	}
	
	public static ArrayList<Categorie> _Tags(Context mContext){
		 Preferences prefs = new Preferences(mContext);
		 prefs.getGeoData();
		 ArrayList<Categorie> Tags = new ArrayList<Categorie>();
		 
		 for(Categorie cat:CMAP_Application.geoData){
			 if(cat.isTag()){
					Tags.add(cat);
			 }
		 }
		return Tags;
	}
	
	/**
	 * Top-level categories are non-tag entries whose parent id is "0".
	 */
	public static ArrayList<Categorie> _Categories(Context mContext){
		 Preferences prefs = new Preferences(mContext);
		 prefs.getGeoData();
		 ArrayList<Categorie> categories = new ArrayList<Categorie>();
		 
		 for(Categorie cat:CMAP_Application.geoData){
			 if(cat.getcParentID().equals("0") && !cat.isTag()){
					categories.add(cat);
			 }
		 }
		 return categories;
	}
	
	/**
	 * For each selected id, adds the children of that id, or of its parent if the id is itself a
	 * child, without duplicates.
	 */
	public static ArrayList<Categorie> _SubCategory(Context mContext){
		ArrayList<Categorie> subCategories = new ArrayList<Categorie>();
		
		Preferences prefs = new Preferences(mContext);
		prefs.getGeoCommand();
		
		for(String idParent : CMAP_Application.geoCommand.getSelectedIDs()){
			Log.v("[ID Parent]",""+idParent);
			addSubs(mContext, idParent,subCategories);
		}
			
		return subCategories;
	}
	
	/**
	 * Returns id unchanged when it is top-level or unknown. Otherwise it returns the id's parent.
	 */
	public static String _ParentID(Context mContext,String id){
		Preferences prefs = new Preferences(mContext);
		 prefs.getGeoData();
		 for(Categorie cat:CMAP_Application.geoData){
			 if(cat.getcID().equals(id)){
				 if(cat.getcParentID().equals("0"))
					 return id;
				 else
					 return cat.getcParentID();
			 }
		 }
		 return id;
	}
	
	/**
	 * Resolving to the parent first means that passing a child B of A adds all of A's children, B
	 * included. contains relies on Categorie.equals to skip entries already added.
	 */
	public static void addSubs(Context mContext,String id, ArrayList<Categorie> subCategories){
		 Preferences prefs = new Preferences(mContext);
		 prefs.getGeoData();
		 String parent = _ParentID(mContext,id);
		 for(Categorie cat:CMAP_Application.geoData){
			 if(cat.getcParentID().equals(parent)){
				 if(!subCategories.contains(cat))
					 subCategories.add(cat);
			 }
		 }
	}
	
	/**
	 * Does not load prefs, so it uses whatever geoData is already in memory. It returns "" when
	 * that is null or the id is absent.
	 */
	public static String getCategoryName(String id){
		if(CMAP_Application.geoData!=null){
			for(Categorie cat: CMAP_Application.geoData){
				if(cat.getcID().equals(id)){
					return cat.getcName(); 
				}	
			}
		}
		return "";
	}
	
	/**
	 * A non-empty destination always wins. Otherwise the result is "map" when any id is selected
	 * or a point id is set, and "tabs" when neither is.
	 */
	public static String getGeoCmdMode(){
		if(!CMAP_Application.geoCommand.getDestination().equals(""))
			return CMAP_Application.geoCommand.getDestination();
		return (CMAP_Application.geoCommand.getSelectedIDs().size()>0 || !CMAP_Application.geoCommand.getPointId().equals(""))?"map":"tabs";
	}
	
	public static void _SetUpLocations(double latitude,double longitude){
		try{
			
			// routeFrom is overwritten on every call, while currentPoint is set only while it is
			// still null.
			CMAP_Application.routeFrom = new LatLng(latitude, longitude);
			
			if(CMAP_Application.currentPoint==null){
				// Coordinates stored in geoCommand take priority when both strings are non-empty.
				// If parsing them throws, the exception is swallowed and currentPoint stays null.
				if(!CMAP_Application.geoCommand.getLatitude().equals("") && !CMAP_Application.geoCommand.getLongitude().equals(""))
					CMAP_Application.currentPoint = new LatLng(Double.valueOf(CMAP_Application.geoCommand.getLatitude()),
							Double.valueOf(CMAP_Application.geoCommand.getLongitude()));
				else
					CMAP_Application.currentPoint = new LatLng(latitude, longitude);
	
			}
				
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Reports true when no LocationManager is available, and false when isProviderEnabled throws.
	 */
	public static boolean IsGpsActivated(Context cxt) {
		LocationManager mgr = (LocationManager) cxt
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = true;

		if (mgr != null) {
			gps_enabled = false;
			try {
				gps_enabled = mgr
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
				
			}
		}
		return gps_enabled;
	}

	/**
	 * The positive button opens the system location settings. Cancel pops the current content only
	 * when finishOnCancel is set and the context implements IFragmentActivity.
	 */
	public static void _Enable_GPS_Dialog(final Context cxt,final boolean finishOnCancel) {
		@SuppressWarnings("deprecation")
		CustomDialog dialog = new CustomDialog(
				cxt,
				UtilityClass.getLabelByUserLanguageName(cxt, "L_GpsTitle_Text"),
				UtilityClass.getLabelByUserLanguageName(cxt, "L_EnableGpsMsg_Text"),
				UtilityClass.getLabelByUserLanguageName(cxt, "L_Cancel_Text"), "",
				UtilityClass.getLabelByUserLanguageName(cxt, "L_GpsBt_Text")) {
			public void onPositiveClick() {
				super.onPositiveClick();
				UtilityClass.StartActivity(
						cxt,
						new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}

			public void onNegativeClick() {
				super.onNegativeClick();
				if(finishOnCancel && cxt instanceof IFragmentActivity)
					((IFragmentActivity)cxt).popContent(true);
			};
		};
		dialog.show();
	}
}
