/*
 * Implements the analytics provider on top of the AT tagging library (ATTag/ATParams). initialize
 * copies site settings from config into static fields, creates the shared static ATTag, sets HTTPS
 * from the domain scheme, turns on required offline mode, clears stored hits and then sets the
 * application's initialized flag. Because getInstance returns a new object each time, all state
 * shared between instances lives in the static fields. A tag with no action type is sent as a
 * page; any other tag is sent as a click.
 */
package mc.bluewave.cmap.analytics;

import android.content.Context;
import android.util.Log;

import com.at.ATParams;
import com.at.ATTag;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IAnalyticProvider;
import mc.bluewave.cmap.dal.Preferences;

public class XitiTagger implements IAnalyticProvider{
	private final static boolean LOG_ENABLED = true;
	private static final String TAG = "[XitiTagger]";
	private static boolean mSecure = false;
	private static String mSubDomain="";
	private static String mSiteId="";
	private static String mSubSiteId="";

	public static ATTag mAttag= null;
	public static XitiTagger getInstance() {
		return new XitiTagger();
	}
	public XitiTagger() {
		super();
	}
	
	@Override
	public void initialize(Context context) {
		try {
			setXitiParameters(context);
	        setSecure();
	        
			if(LOG_ENABLED){
				Log.e(TAG, "mSubDomain "+mSubDomain);
				Log.e(TAG, "mSiteId "+mSiteId);
				Log.e(TAG, "mSubSiteId "+mSubSiteId);
			}
			// The parameters and mSecure must be set before this call, and the mode setters below
			// need mAttag, so the order matters.
			mAttag = ATTag.init(context,mSubDomain,mSiteId,mSubSiteId);
        
			mAttag.setSubDomain(mSubDomain);
		    mAttag.setSiteId(mSiteId);
		    
		    setXitiMode();
		    setXitiOffLineMode();

			// Reached only when nothing above throws; after a failure the flag stays false.
			CMAP_Application.isAnalyticProviderInitialized = true;
		} catch (Exception e) {
			if(LOG_ENABLED){Log.e(TAG, "Initalize Error", e);}
		}
	}
	
	private void setXitiParameters(Context context) {
		Preferences pref = new Preferences(context);
		pref.getDomain();
		pref.getAdminConfig();
		mSubDomain = CMAP_Application.config.getAnalyticsSubDomain();
		mSiteId = CMAP_Application.config.getAnalyticsClientKey();
		mSubSiteId = CMAP_Application.config.getAnalyticsSubSiteId();
	}

	private void setXitiMode() {
		if (mSecure)
		    mAttag.setModeHttps(true); // If there is a need for securing tracking
		else
			mAttag.setModeHttps(false);
	}
	private void setXitiOffLineMode() {
		mAttag.setOfflineMode(ATTag.OfflineMode.OfflineModeRequired);			
		// Clears every offline hit stored at startup, using the count read just before.
		mAttag.deleteHitsOffline(mAttag.getNbHitsOffline()); 
	}

	private void setSecure() {
		if(CMAP_Application.domain.startsWith("https://")) {
        	mSecure = true;
        }
        else
        	mSecure = false;
	}
	
	@Override
	public void tagPage(String page) {
		tag(page, null);
	}
	
	@Override
	public void tagPage(String subSiteID, String page) {
		// The static field keeps this value for later click tags; page tags built in tag() do not
		// use it.
		mSubSiteId = subSiteID;
		tagPage(page);
	}
	
	@Override
	public void tagAction(String action, String level2) {
		tag(action,level2);
	}
	@Override
	public void tagAction(String action, String level2, String subSiteId) {
		mSubSiteId = subSiteId;
		tagAction(action,level2);
	}
	
	/**
	 * An empty name is ignored. A non-null actionType must exactly name a clicType constant,
	 * otherwise valueOf throws IllegalArgumentException.
	 */
	private void tag(String name, String actionType){
		if(!name.equals("")){
        	ATParams atp  = new ATParams();

			if(actionType != null){
        	    atp.xt_click(mSubSiteId, name, ATParams.clicType.valueOf(actionType));
			}else{
				atp.setPage(name);	
			}
           
        	atp.xt_sendTag();
			if(LOG_ENABLED){Log.e(TAG, String.format("Xiti tag sent: %s", name));}
		}
	}
	@Override
	public void tagOffLine() {
		// mAttag is assigned only in initialize, so this depends on initialize having succeeded.
		// After sendNow, the method deletes the number of hits counted before sending.
		int mHitNumber = mAttag.getNbHitsOffline();
		if(LOG_ENABLED){Log.e(TAG, String.format("Xiti Offline: %s", mHitNumber));}
		if(mHitNumber>0)
		{
			ATTag.sendNow();
			mAttag.deleteHitsOffline(mHitNumber);
		}
		
	}
}
