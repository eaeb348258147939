// Stand-in for the AT Internet (Xiti) tagging SDK's ATTag: an analytics service that keeps the hits it is given
// (getHits) instead of sending them, and holds them offline as the offline mode says.
package com.at;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ATTag {

	/** Never: hits made without a network are lost; Required: they are kept offline; Always: every hit is kept offline. */
	public enum OfflineMode {
		OfflineModeNever, OfflineModeRequired, OfflineModeAlways
	}

	private static ATTag sInstance;

	private final Context mContext;
	private String mSubDomain, mSiteId, mSubSiteId;
	private boolean mHttps = false;
	private OfflineMode mOfflineMode = OfflineMode.OfflineModeNever;
	private final List<String> mHits = new ArrayList<String>();
	private final List<String> mHitsOffline = new ArrayList<String>();

	private ATTag(Context context) {
		mContext = context;
	}

	/** One tagger per process; a new init sets its site and keeps the stored hits. */
	public static synchronized ATTag init(Context context, String subDomain, String siteId, String subSiteId) {
		if (sInstance == null)
			sInstance = new ATTag(context.getApplicationContext());
		sInstance.mSubDomain = subDomain;
		sInstance.mSiteId = siteId;
		sInstance.mSubSiteId = subSiteId;
		return sInstance;
	}

	public synchronized void setSubDomain(String subDomain) {
		mSubDomain = subDomain;
	}

	public synchronized void setSiteId(String siteId) {
		mSiteId = siteId;
	}

	public synchronized void setModeHttps(boolean https) {
		mHttps = https;
	}

	public synchronized void setOfflineMode(OfflineMode mode) {
		mOfflineMode = mode;
	}

	public synchronized int getNbHitsOffline() {
		return mHitsOffline.size();
	}

	/** Deletes the oldest count offline hits. */
	public synchronized void deleteHitsOffline(int count) {
		mHitsOffline.subList(0, Math.max(0, Math.min(count, mHitsOffline.size()))).clear();
	}

	/** Sends the offline hits when there is a network. */
	public static void sendNow() {
		ATTag tag = sInstance;
		if (tag != null) {
			synchronized (tag) {
				if (tag.isOnline()) {
					tag.mHits.addAll(tag.mHitsOffline);
					tag.mHitsOffline.clear();
				}
			}
		}
	}

	/** The hits sent so far, as hit URLs, oldest first. */
	public synchronized List<String> getHits() {
		return new ArrayList<String>(mHits);
	}

	/** From ATParams.xt_sendTag; level2 null means the site's sub-site. */
	static void hit(String level2, String page, String clic) {
		ATTag tag = sInstance;
		if (tag != null)
			tag.add(level2, page, clic);
	}

	private synchronized void add(String level2, String page, String clic) {
		StringBuilder hit = new StringBuilder(mHttps ? "https://" : "http://").append(mSubDomain)
				.append(".xiti.com/hit.xiti?s=").append(mSiteId);
		String s2 = level2 != null ? level2 : mSubSiteId;
		if (s2 != null && s2.length() > 0)
			hit.append("&s2=").append(encode(s2));
		hit.append("&p=").append(encode(page));
		if (clic != null)
			hit.append("&clic=").append(clic).append("&type=click");
		boolean online = isOnline();
		if (mOfflineMode == OfflineMode.OfflineModeAlways || (!online && mOfflineMode == OfflineMode.OfflineModeRequired))
			mHitsOffline.add(hit.toString());
		else if (online)
			mHits.add(hit.toString());
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
