/*
 * Builds analytics tag strings from app state and hands them to the provider that the configured
 * analytics setting resolves to. Each static _Tag method starts a new thread that constructs a
 * helper and calls one _Send method, so building and sending happen off the calling thread. The
 * constructor loads admin config, looks up the provider through ServiceLocator and initializes it
 * unless CMAP_Application says it already is. When analytics is disabled or the lookup fails,
 * logger stays null and every _Send method does nothing. Tag parts are joined with "::".
 */
package mc.bluewave.cmap.analytics;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IAnalyticProvider;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.tools.location.Locations_Helper;

public class AnalyticsHelper {

	private Context mContext;
	private IAnalyticProvider logger;
	private static final String HomeTag = "Home";
	private static final String GeoTag = "Geolocation";
	public static final String QueryTag = "QueryResults";
	public static final String Searchcategory = "Searchcategory";
	public static final String Searchbrands = "Searchbrands";
	public static final String Searchsubcategory = "Searchsubcategory";
	/**
	 * Any exception while loading config or resolving the provider is swallowed, so a failed setup
	 * leaves logger null rather than reaching the caller.
	 */
	public AnalyticsHelper(Context context){
		this.mContext = context;
		try {
			Preferences settings = new Preferences(mContext);
			// The return value is ignored; the settings read next come from
			// CMAP_Application.config.
			settings.getAdminConfig();
			
			if (CMAP_Application.config.isAnalyticsEnabled()) {
				final String providerName = CMAP_Application.config.getAnalyticsProvider();
			    logger = ServiceLocator.GetService(mContext,providerName);
			    // The shared flag is set by the provider only after a successful initialize, so a
			    // failed initialize is retried the next time a helper is built.
			    if (logger != null && !CMAP_Application.isAnalyticProviderInitialized )
			    {
			    	logger.initialize(mContext);
			    }
			}
		} catch (Exception e) {
				
		}
	
	}
	//MODULES TAGS
	public void _SendHomeTag(){
		if (logger != null)
		{
			logger.tagPage(_GetHomeTag());
		}
	}
	/**
	 * Appends the current language ID after a space, e.g. an ID of "fr" gives "Home fr".
	 */
	private String _GetHomeTag(){
		
		Preferences settings = new Preferences(mContext);
		String LN = settings.getLanguage().getID();
		
		return HomeTag + " " + LN;
	}
	
	/**
	 * Returns currentTag + "::" + documentTitle, without the separator when currentTag is empty,
	 * and returns "" when currentTag already ends with the title. For example ("Docs","Guide")
	 * gives "Docs::Guide", ("","Guide") gives "Guide" and ("Docs::Guide","Guide") gives "". An
	 * empty title always yields "", because every string ends with "".
	 */
	public static String getDocumentTag(String currentTag, String documentTitle) {
		String tag = "";
		if (!currentTag.endsWith(documentTitle)) {
			StringBuilder sb = new StringBuilder(currentTag);
			if (!currentTag.equals(""))
				sb.append("::");
			sb.append(documentTitle);
			tag = sb.toString();
		} 
		
		return tag;
	}
	/**
	 * The tag is passed through unchanged; the Xiti provider drops an empty tag.
	 */
	public void _SendDocumentTag(String docTag) {
		if (logger != null) {
			logger.tagPage(docTag);
		}
	}

	public void _SendGeoCmdTag(){
		if (logger != null)
		{
			logger.tagPage(_GetGeoCmdTag());
		}
	}
	/**
	 * Produces "Geolocation::<mode>", followed by "::Id::[...]" when IDs are selected, and shows
	 * each ID's category name when it has a non-empty one. With IDs "12" (named "Food") and "40"
	 * (no name) this gives "Geolocation::<mode>::Id::[Food,40]".
	 */
	private String _GetGeoCmdTag(){
		
		StringBuilder sb = new StringBuilder(GeoTag); 
		Preferences pref = new Preferences(mContext);
		// Both return values are ignored; the selection used below is read from
		// CMAP_Application.geoCommand.
		pref.getGeoCommand();
		pref.getGeoData();
		sb.append("::"+Locations_Helper.getGeoCmdMode());
		
		if (CMAP_Application.geoCommand.getSelectedIDs().size() > 0)
		{
			sb.append("::Id::[");
			boolean first = true;
			for(String s:CMAP_Application.geoCommand.getSelectedIDs())
			{
				
				final String catName = Locations_Helper.getCategoryName(s);
				
				if(!first){
					sb.append(",");
				}
				sb.append(((catName.equals(""))?s:catName));
				first = false;
			}
			sb.append("]");
		}
		return sb.toString();
	}
	
	public void _SendCategoryTag(ListView listView,ArrayList<Categorie> currentList,String Geocategory ){
		if (logger != null)
		{
			logger.tagPage(_GetCategoryTag(listView, currentList, Geocategory));
		}
	}
	/**
	 * Gives "Geolocation::<Geocategory>::[names]" for the checked rows, e.g. rows named "Bank" and
	 * "Hotel" with "Searchcategory" give "Geolocation::Searchcategory::[Bank,Hotel]". It returns
	 * "" when nothing is checked, and the Xiti provider does not send an empty tag.
	 */
	private String _GetCategoryTag(ListView listView,ArrayList<Categorie> currentList, String Geocategory){
	
		ArrayList<String> categories = getSelectedList(listView,currentList);
		
		if(categories.size() > 0){
			StringBuilder sb = new StringBuilder(GeoTag); 
			sb.append("::"+Geocategory);
			
			sb.append("::[");
			boolean first = true; 
			
			for(String s:categories){
					
				if(!first){
					sb.append(",");
				}
				sb.append(s);
				first = false;
			}
			sb.append("]");
			
			return sb.toString();
		}else{
			return "";
		}
		
	}
	
	
	/**
	 * Relies on row i of the ListView matching element i of currentList; only positions below
	 * currentList.size() are examined.
	 */
	private  ArrayList<String> getSelectedList(ListView listView,ArrayList<Categorie> currentList){
		ArrayList<String> categories = new ArrayList<String>();
		
		for(int i=0; i<currentList.size();i++){
			if( listView.isItemChecked(i) == true){
				categories.add(currentList.get(i).getcName());
			}
		}
		
		return categories;
	}
	
	public void _SendPoiTag(String placeName){
		
		if (logger != null)
		{
			logger.tagPage(_GetPoiTag(placeName));
		}
	}
	private String _GetPoiTag(String placeName) {
		return GeoTag + "::" + placeName;
	}
	
	public void _SendPoiBtnClickTag(String placeName,String btName){
		if (logger != null)
		{
			// Passes "action" as the click type, which the Xiti provider turns into a clicType
			// constant by name.
			logger.tagAction(_GetPoiBtnClickTag(placeName, btName),"action");
		}	
	}
	public String _GetPoiBtnClickTag(String placeName,String btName){
		// Yields "Geolocation::<place>::<button>".
		StringBuilder strBuilder = new StringBuilder(_GetPoiTag(placeName));
		strBuilder.append("::" + btName );
		return strBuilder.toString();
	}
	
	//OFF LINE TAGS
	public void _SendOffline() {
		if (logger != null) {
			logger.tagOffLine();
		}
	}

    //Static methods
	public static void _TagHomePage(final Context mContext){
		// The try covers only creating and starting the thread; the constructor called inside run
		// handles its own exceptions.
		try
		{
	    	Thread t= new Thread(){
		        @Override
		        public void run() { 
		        	// The shared flag is checked before sending and set afterwards, so later calls
		        	// skip the home tag.
		        	if(!CMAP_Application.isHomeTagSent){
		        		AnalyticsHelper aHelper = new AnalyticsHelper(mContext);
						aHelper._SendHomeTag();
						CMAP_Application.isHomeTagSent =  true;
					}
		       }
	    	};
	    	t.start();
	    }
	    catch (Exception e) {
			
		}
	   
	
	}
	public static void _TagDocument(final Context mContext, final String documentTag) {
		try {
	    	Thread t= new Thread(){
		        @Override
		        public void run() { 
		        	AnalyticsHelper aHelper = new AnalyticsHelper(mContext);
					aHelper._SendDocumentTag(documentTag);
		       }
	    	};
	    	t.start();
	    }
	    catch (Exception e) {
			
		}
	}
	public static void _TagGeoCommand(final Context mContext){
		
		try
		{
	    	Thread t= new Thread(){
		        @Override
		        public void run() { 
		        	AnalyticsHelper aHelper = new AnalyticsHelper(mContext);
					aHelper._SendGeoCmdTag();
		       }
	    	};
	    	t.start();
	    }
	    catch (Exception e) {
			
		}
		
	}
	/**
	 * The ListView and list are read on the new thread when run executes, not at the moment of the
	 * call.
	 */
	public static void _TagGeoCategory(final Context mContext,final ListView listView,ArrayList<Categorie> currentList,final String searchType){
		try
		{
	    	Thread t= new Thread(){
		        @Override
		        public void run() { 
		        	AnalyticsHelper aHelper = new AnalyticsHelper(mContext);
					aHelper._SendCategoryTag(listView,currentList,searchType);
		       }
	    	};
	    	t.start();
	    }
	    catch (Exception e) {
			
		}
	
	}
	public static void _TagPoi(final Context mContext,final String placeName){
		
		try
		{
	    	Thread t= new Thread(){
		        @Override
		        public void run() { 
		        	AnalyticsHelper aHelper = new AnalyticsHelper(mContext);
					aHelper._SendPoiTag(placeName);
		       }
	    	};
	    	t.start();
	    }
	    catch (Exception e) {
			
		}
		
	}
	public static void _TagPoiButton(final Context mContext,final String placeName,final String btName){
		try
		{
	    	Thread t= new Thread(){
		        @Override
		        public void run() { 
		        	AnalyticsHelper aHelper = new AnalyticsHelper(mContext);
					aHelper._SendPoiBtnClickTag(placeName,btName);
		       }
	    	};
	    	t.start();
	    }
	    catch (Exception e) {
			
		}
	}
	public static void _TagOffLine(final Context mContext){
		try
		{
	    	Thread t= new Thread(){
		        @Override
		        public void run() { 
		        	AnalyticsHelper aHelper = new AnalyticsHelper(mContext);
					aHelper._SendOffline();
		       }
	    	};
	    	t.start();
	    }
	    catch (Exception e) {
			
		}
	}
}
