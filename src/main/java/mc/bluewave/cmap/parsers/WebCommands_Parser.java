/*
 * Turns JSON command text into Command objects for camera, post-data, catalog-item, open-URL,
 * email and QR commands, and writes map JSON into the shared CMAP_Application.geoCommand. Most
 * builders parse cmd_txt and resolve "url". getJsonParams then appends "params" to the query
 * string and flags device placeholders, and setDevicePostParams acts on those flags. Each builder
 * returns the Command it was given, or null when any step inside its try throws. JSONArrayDTO lets
 * a node hold one value or an array and hands each element to an overridden execute. Two helpers
 * decode "a=1&b=2" query strings.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.TelephoneSettings;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCommands_Parser {

	/**
	 * Walks a JSON node that may be an array or a single value; a subclass overrides the execute
	 * overload it needs, and the other stays a no-op.
	 */
	static class JSONArrayDTO {
		public boolean success = true;

		public void execute(JSONObject json) { }
		public void execute(String data) { }

		/**
		 * An array gives one execute call per element through optString, so a nested object
		 * arrives as its JSON text. Any other value makes getJSONArray throw, and the single value
		 * is passed instead, or "null" if the key is absent. For example, {"to":"a@x"} gives one
		 * call and {"to":["a","b"]} gives two.
		 */
		public void retrieveDataString(JSONObject item, String node) {
			try {
				JSONArray arr = item.getJSONArray(node);
				for (int i = 0; i < arr.length(); i++) {
					String data = arr.optString(i);
					execute(data);
				}
			} catch (JSONException e) {
				String data = item.optString(node, "null");
				execute(data);
			}
		}

		/**
		 * If an array element is not an object, the inner catch tries the node as a single object,
		 * which also fails, so success becomes false. Elements before the bad one have already
		 * been passed to execute.
		 */
		public void retrieveDataObject(JSONObject item, String node) {
			try {
				try {
					JSONArray arr = item.getJSONArray(node);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						execute(obj);
					}
				} catch (JSONException e) {
					JSONObject obj = item.getJSONObject(node);
					execute(obj);
				}
			} catch (JSONException e) {
				success = false;
			}
		}
	}

	/**
	 * Collects every string from a node into dataList; retrieveDataString returns this so that
	 * dataArray can be chained.
	 */
	static class JSONArrayDTOComplex {

		ArrayList<String> dataList = new ArrayList<String>();

		public String[] dataArray() {
			return dataList.toArray(new String[dataList.size()]);

		}

		public JSONArrayDTOComplex retrieveDataString(JSONObject item, String node) {
			new JSONArrayDTO() {
				@Override
				public void execute(String data) {
					dataList.add(data);
				}
			}.retrieveDataString(item, node);

			return this;
		}
	}

	/**
	 * Placeholder tokens looked for inside param values by _VerifyDeviceParameters; finding one
	 * sets the matching flag on the Command.
	 */
	public final static String lat = "$MOBILE_LATITUDE";
	public final static String longit = "$MOBILE_LONGITUDE";
	public final static String accuracy = "$MOBILE_ACCURACY";
	public final static String altitude = "$MOBILE_ALTITUDE";
	public final static String phNum = "$MOBILE_NUMBER";
	public final static String mID = "$MOBILE_ID";
	public final static String mLocal = "$MOBILE_LANGUAGE";


    /**
     * Needs integer "max" and "defaultView" whenever url is non-empty; a missing or non-numeric
     * value throws and makes the result null. Without a url the command comes back unchanged.
     */
    public static Command get_Cam_Cmd_Params(Context context, Fragment owner, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		try {
			JSONObject jsonRootObject = new JSONObject(cmd_txt);
			String url = jsonRootObject.optString("url");
			if (!UtilityClass.IsNullOrEmpty(url)) {

				cmd.setUrl(NavigationsUtilityClass._Url_Abs(context, url));
				cmd.Max = jsonRootObject.getInt("max");
				getJsonParams(cmd, jsonRootObject);
				setDevicePostParams(context, owner, cmd, strategy);
				cmd.setDefault_View(jsonRootObject.getInt("defaultView"));
			}


		} catch (JSONException e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		} catch (Exception e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		}
		return cmd;
	}


	public static Command get_PostData_Cmd_Params(Context context, Fragment owner, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		try {
			JSONObject jsonRootObject = new JSONObject(cmd_txt);
			String url = jsonRootObject.optString("url");
			if (!UtilityClass.IsNullOrEmpty(url)) {

				cmd.setUrl(NavigationsUtilityClass._Url_Abs(context, url));
				getJsonParams(cmd,jsonRootObject);
				setDevicePostParams(context, owner, cmd, strategy) ;
			}
		} catch (JSONException e) {
			Log.e(e.getMessage(),"Command JSON Parser");
			cmd = null;
		} catch (Exception e) {
			Log.e(e.getMessage(),"Command JSON Parser");
			cmd = null;
		}
		return cmd;
	}

	// Device values are only loaded when the command parameters ask for them
	private static void setDevicePostParams(Context context, Fragment owner, Command cmd, ICommandStrategy strategy) {
		// The three flags are set only while getJsonParams scans params, so this check must run
		// after getJsonParams.
		if (cmd.hasDeviceSettingsParameter ||cmd.hasLocationParameter || cmd.hasPhoneNumberParameter) {
			new TelephoneSettings(context, owner, cmd, strategy);
		}
	}

	/**
	 * Matches each top-level key case-insensitively and writes it into the shared geoCommand.
	 * has_parameters is set only when every key went through; a failure midway leaves earlier
	 * fields written and the flag untouched. For an empty object, names() returns null, the loop
	 * throws, and nothing is marked.
	 */
	public static void setGeoCommand(Context context, String cmd_txt){
		try {
			JSONObject jsonRootObject = new JSONObject(cmd_txt);
			JSONArray jsonArray = jsonRootObject.names();

			for (int i = 0; i < jsonArray.length(); i++) {
				String key = jsonArray.optString(i);

				if (key.equalsIgnoreCase("destination")){
					String destination = jsonRootObject.getString(key);
					CMAP_Application.geoCommand.setDestination(destination);
				}
				else if (key.equalsIgnoreCase("categories")||key.equalsIgnoreCase("subcategories")
						||key.equalsIgnoreCase("brands")||key.equalsIgnoreCase("ID")) {
					// All four id keys feed the same selected-id list, one _AddSelectedId call per
					// element when the value is an array.
					new JSONArrayDTO() {
						@Override
						public void execute(String data) {
							CMAP_Application.geoCommand._AddSelectedId(data);
						}
					}.retrieveDataString(jsonRootObject, key);
				}
				else if (key.equalsIgnoreCase("POINT_ID")){
					String id = jsonRootObject.getString(key);
				    CMAP_Application.geoCommand.setPointId(id);
				}
				else if (key.equalsIgnoreCase("ViewMode")){
					String viewMode = jsonRootObject.getString(key);
					CMAP_Application.geoCommand.setViewMode(viewMode);
				}
				else if (key.equalsIgnoreCase("RoadMode")){
					String mode = jsonRootObject.getString(key);
					CMAP_Application.geoCommand.setRoadMode(mode);
				}
				else if (key.equalsIgnoreCase("Zoom")){
					// getInt throws on a non-numeric value, which skips every key after this one.
					int zoom = jsonRootObject.getInt(key);
					CMAP_Application.geoCommand.setZoom(zoom);
				}

				else if (key.equalsIgnoreCase("PoiToRoad")){
					String poiToRoad = jsonRootObject.getString(key);
					CMAP_Application.geoCommand.setPoiToRoad(poiToRoad);
				}
				else if (key.equalsIgnoreCase("Distance")){
					int distance = jsonRootObject.getInt(key);
					CMAP_Application.geoCommand.setDistance(distance);
				}
				else if (key.equalsIgnoreCase("multiple")){
					String multiple = jsonRootObject.getString(key);
					CMAP_Application.geoCommand.setMultiple(StringToBoolean(multiple));
				}
				else {
					// Keys other than the ones matched above are read as strings here; only
					// Latitude and Longitude are used, and the rest are dropped.
					String value = jsonRootObject.getString(key);

					if (key.equalsIgnoreCase("Latitude")){
						CMAP_Application.geoCommand.setLatitude(value);
					}

					else if (key.equalsIgnoreCase("Longitude")){
						CMAP_Application.geoCommand.setLongitude(value);
					}
				}
			}
			CMAP_Application.geoCommand.setHas_parameters(true);

		} catch (JSONException e) {
			Log.v("[MapData Parser]", "", e);
		} catch (Exception e) {
			Log.v("[MapData Parser]",  "", e);
		}
	}


	/**
	 * Only "1" (in any case) is true, so "true", "0" and null all give false.
	 */
	private static boolean StringToBoolean(String value){

		if (value != null && value.equalsIgnoreCase("1"))
			return true;
		else return false;
	}


	/**
	 * Here url is kept raw as a suffix and used to find a stored Item rather than made absolute.
	 * The item is attached only when it is found and visible. Params and device values are added
	 * only for "text/html" or "SQLv" items. If no item is found, the command still comes back with
	 * just the suffix set.
	 */
	public static Command get_launchCatalogItem_Cmd_Params(Context context, Fragment owner, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		try {
			JSONObject jsonRootObject = new JSONObject(cmd_txt);
			String url = jsonRootObject.optString("url");
			if (!UtilityClass.IsNullOrEmpty(url)) {
				
				cmd.setURLSuffix(url);
				Items_Helper ItemsHelper = new Items_Helper(context);
						
				
				Item item = ItemsHelper.getItemByURLSuffix(url);
				
				if ( !UtilityClass.IsCatalogItemNullOrEmpty(item) &&  ItemsHelper._IsVisibile(item)) {
					Log.v("[Launch Item]", ": "+item.getItemCaption());
					
					Log.v("[Launch Item Type]", ": "+item.getItemType());
					item.setFromSearch(true);
					cmd.setItem(item);
					
					String type = item.getItemType();
					if (type.equalsIgnoreCase("text/html") || type.equalsIgnoreCase("SQLv") ) {
				
						getJsonParams(cmd, jsonRootObject);
						setDevicePostParams(context, owner, cmd, strategy);
					}
				}

			}
		} catch (JSONException e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		} catch (Exception e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		}
		return cmd;
	}

	/**
	 * Sets only the absolute url; params and device values are not read for this command.
	 */
	public static Command get_openURL_Cmd_Params(Context context, Command cmd, String cmd_txt) {
		try {
			JSONObject jsonRootObject = new JSONObject(cmd_txt);
			String url = jsonRootObject.optString("url");
			if (!UtilityClass.IsNullOrEmpty(url)) {
				cmd.setUrl(NavigationsUtilityClass._Url_Abs(context, url));
			}
		} catch (JSONException e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		} catch (Exception e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		}
		return cmd;
	}

	/**
	 * Sets a fresh Email first so every getmEmail call below is non-null. Each key is optional,
	 * and to, cc and bcc each accept one address or an array of them.
	 */
	public static Command get_Email_Cmd_Params(Context context, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		String value ="";
		try {
			cmd.setmEmail(new Email());

			JSONObject jsonRootObject = new JSONObject(cmd_txt);
			if (jsonRootObject.has("to")) {
				cmd.getmEmail().setmTo(
						new JSONArrayDTOComplex().retrieveDataString(jsonRootObject, "to").dataArray());
			}
			if (jsonRootObject.has("cc")) {
				cmd.getmEmail().setmCc(
						new JSONArrayDTOComplex().retrieveDataString(jsonRootObject, "cc").dataArray());
			}
			if (jsonRootObject.has("bcc")) {
				cmd.getmEmail().setmBcc(
						new JSONArrayDTOComplex().retrieveDataString(jsonRootObject, "bcc").dataArray());
			}
			if (jsonRootObject.has("subject")) {
				value = jsonRootObject.getString("subject");
				cmd.getmEmail().setmSubject(value);
			}
			if (jsonRootObject.has("body")) {
				value = jsonRootObject.getString("body");
				cmd.getmEmail().setmBody(value);
			}
			if (jsonRootObject.has("attachedFiles")) {
				getAttachments(cmd, jsonRootObject);
			}
		} catch (JSONException e) {

			Log.e(e.getMessage(),"Command JSON Parser");
			cmd = null;
		} catch (Exception e) {

			Log.e(e.getMessage(),"Command JSON Parser");
			cmd = null;
		}
		return cmd;
	}


	/**
	 * Replaces the file list, then adds one entry per object in attachedFiles. HasEmailAttachement
	 * takes retrieveDataObject's success, so it is false when the node is neither an object nor an
	 * array of objects.
	 */
	private static void getAttachments(final Command cmd, JSONObject jsonRootObject) {
		cmd.getmEmail().setmFileList(new HashMap<String, String>());

		JSONArrayDTO retrieve = new JSONArrayDTO() {
			@Override
			public void execute(JSONObject object) {
				_AddAttachmentFile(cmd, object);
			}
		};
		retrieve.retrieveDataObject(jsonRootObject, "attachedFiles");
		cmd.setHasEmailAttachement(retrieve.success);
	}

	/**
	 * The map is keyed by url. An attachment with the same url as an earlier one overwrites its
	 * name, and attachments without a url all share the "" key.
	 */
	private static void _AddAttachmentFile(Command cmd, JSONObject object) {
		String name="", url="";
		if (object.has("name")) {
			name = object.optString("name");
		}
		if (object.has("url")) {
			url = object.optString("url");
		}
		cmd.getmEmail().getmFileList().put(url, name);
	}

	/**
	 * Builds the same fields as get_PostData_Cmd_Params.
	 */
	public static Command get_QR_Cmd_Params(Context context, Fragment owner, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		try {

			JSONObject jsonRootObject = new JSONObject(cmd_txt);
			String url = jsonRootObject.optString("url");
			if (!UtilityClass.IsNullOrEmpty(url)) {
				
				cmd.setUrl(NavigationsUtilityClass._Url_Abs(context, url));
				getJsonParams(cmd, jsonRootObject);
				setDevicePostParams(context, owner, cmd, strategy);
			}
		} catch (JSONException e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		} catch (Exception e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
			cmd = null;
		}
		return cmd;
	}
	
	
	

	/**
	 * Appends each entry of params as key=value to querystring without URL-encoding, in the order
	 * given by params.names(). For example, querystring "a=1" and params
	 * {"lat":"$MOBILE_LATITUDE"} give "a=1&lat=$MOBILE_LATITUDE" and set hasLocationParameter.
	 * Exceptions are only logged, so the caller still returns cmd with whatever fields were set
	 * before the failure.
	 */
	private static void getJsonParams(Command cmd, JSONObject jsonRootObject) {
		try {
			String querystring = jsonRootObject.optString("querystring");
			JSONObject params = jsonRootObject.optJSONObject("params");


			// An empty params object has no names (null), and adds nothing.
			if (params != null && params.length() > 0){
				JSONArray jsonArray = params.names();
					
				for (int i = 0; i < jsonArray.length(); i++) {
					String key = jsonArray.optString(i);
					String value = params.optString(key);
					_VerifyDeviceParameters(cmd, value);
					// A separator is needed only between pairs, so addqrSeparator decides it from
					// the current text and the index.
					String separator = addqrSeparator(querystring, i)? "&":"";
					querystring += separator + key + "=" + value;
				}
			}
            querystring = querystring.trim();  // Trim surrounding whitespace
			cmd.setQueryString(querystring);
			
			cmd.mPhoneNumber = jsonRootObject.optString("phonenumber");
			// getBoolean throws if the value is not a boolean; that exception is logged, and
			// mPhoneNumber has already been set.
			if (jsonRootObject.has("confirmphonenumber"))
                cmd.confirmPhoneNumber = jsonRootObject.getBoolean("confirmphonenumber");

		} catch (Exception e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
		}
	}
		

	/**
	 * For the first param, returns true only if querystring has content that does not already end
	 * in "&"; every later param gets "&". For example, "" gives "k=v", and both "a=1" and "a=1&"
	 * give "a=1&k=v".
	 */
	private static boolean addqrSeparator(String querystring, int i){
		boolean  retValue = true;
		if (i>0)
			retValue = true;
		else if (i==0 ){
			retValue = !UtilityClass.IsNullOrEmpty(querystring)&& !querystring.endsWith("&");
		}
		else retValue = false;
		return retValue;
	}
		
	/**
	 * Uses substring matching, so a value such as "id_$MOBILE_NUMBER" counts. The flags are only
	 * ever set to true, never cleared.
	 */
	private static void _VerifyDeviceParameters(Command cmd, String value){
		if (value.contains(lat) || value.contains(longit) ||value.contains(accuracy) ||value.contains(altitude))
			cmd.hasLocationParameter = true;
		if (value.contains(phNum))
			cmd.hasPhoneNumberParameter = true;
		if (value.contains(mID) || value.contains(mLocal))
			cmd.hasDeviceSettingsParameter = true;
	}
	
	
    /**
     * Null or empty q gives an empty list. Names and values are URL-decoded as UTF-8, so "+"
     * becomes a space and %xx escapes are expanded, and a repeated name gives one pair per
     * occurrence.
     */
    public static ArrayList<NameValuePair> _QueryToNameValuePair( String q) {
    	
	    ArrayList<NameValuePair> params =new ArrayList<NameValuePair>();
    	try {
    	    if (!UtilityClass.IsNullOrEmpty(q)) {
    	      // Each pair is split at its first "=", so "a=b=c" gives name "a" and value "b=c". A
    	      // pair without "=" is a name with an empty value; an empty pair ("a=1&&b=2") is skipped.
    	      for (String param : q.split("&")) {
    	        if (param.isEmpty())
    	          continue;
    	        if (!param.contains("="))
    	          param += "=";
    	        int idx = param.indexOf("=");
    	        params.add(new BasicNameValuePair(URLDecoder.decode(param.substring(0, idx), "UTF-8"), URLDecoder.decode(param.substring(idx + 1), "UTF-8")));
        	  }
    	    }
    	} catch (UnsupportedEncodingException e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
    	}
    	return params ;
	}


	/**
	 * Splits the same way as _QueryToNameValuePair but into a JSONObject, so a repeated name keeps
	 * only its last value. It returns null for null or empty input or when decoding or put fails.
	 */
	@SuppressWarnings("unused")
	public static JSONObject _QueryToJsonObject( String q) {
		try {
			if (!UtilityClass.IsNullOrEmpty(q)) {
				JSONObject params = new JSONObject();
				for (String param : q.split("&")) {
					if (param.isEmpty())
						continue;
					if (!param.contains("="))
						param += "=";
					int idx = param.indexOf("=");
					params.put(URLDecoder.decode(param.substring(0, idx), "UTF-8"), URLDecoder.decode(param.substring(idx + 1), "UTF-8"));
				}
				return params;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
		} catch (JSONException e) {
			Log.e(e.getMessage(),"Cammande JSON Parser");
		}
		return null ;

	}

}
