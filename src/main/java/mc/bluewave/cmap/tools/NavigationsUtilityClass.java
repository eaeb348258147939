/*
 * Caches a list of web documents for offline use, one item at a time, and also offers static
 * helpers for configuring WebViews, building URLs and handling downloads. LoadCacheItems stores
 * the caller's Handler and item list, and InitLoading and Load then walk the list by index. Each
 * Load picks the next item and builds its URL. It then either posts a report request for "SQLv"
 * items or starts CookiesManager, which chains into WebContent to fetch the page off the UI
 * thread. WebContent saves the body to the WebCache directory under a name from getItemSaveName,
 * and then renders HTML into the offscreen WebView or calls Load again. When the list runs out, an
 * error is caught or the connection is lost, Terminate stores the outcome in Preferences, releases
 * the list, report thread and WebView, and sends "Download_OK" to the stored Handler.
 */
package mc.bluewave.cmap.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.browser.ChromeSecondaryClient;
import mc.bluewave.cmap.tools.browser.WebClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Instance state (the list index, current item, path and WebView) is shared by Load, the report
 * Handler and the AsyncTasks, which handle a single item at a time.
 */
@SuppressLint("UseSparseArrays")
public class NavigationsUtilityClass {

	/**
	 * Reset to false by Terminate together with the application-wide flag of the same name.
	 */
	public static boolean should_intercept_thread = false;
	
	public static final String ERROR_ST = "android-weberror";  
	/**
	 * WebContent puts this marker between a redirect target and the page body, and _Render splits
	 * on its first occurrence to recover the base URL.
	 */
	public static final String BASE_URL_SUFFIX = "_CMAP-BASE-URL_";
	public static final String NULL_FOLDER_ST = "file:///android_asset/webkit/";
	public static final String REDIRECT_PREFIX = "CMAP-CMD-REDIRECT:";
	/**
	 * Prepended to a PDF URL when the device cannot display PDFs itself; see downloadListener.
	 */
	public static String _GoogleDoc_Prefix = "https://docs.google.com/gview?embedded=true&url=";
	
	/**
	 * DOWNLOAD_END makes Terminate run once per run, and InitLoading resets it.
	 */
	private boolean DOWNLOAD_END = false;
	/**
	 * Starts true and is set false on any failure; this is the value Terminate stores in
	 * Preferences.
	 */
	private boolean DOWNLOAD_OK = true;
	/**
	 * Replaced by the localized label in setCacheLoadingTxt when that label is non-empty.
	 */
	private String CreateCacheMsg = "Creating Cache ...";
	
	private Context mContext;
	private TextView loading_text;
	private Item item = null;
	private String path = "";
	/**
	 * Index of the next item; Load reads it and then increments it, so after the Nth item it
	 * equals N.
	 */
	private int cacheListCount = 0;
	private String mWebCacheDir;
	private ArrayList<Item> mOffLineList;
	private WebView mWebView;
	private Handler handler;
	private Thread mExecuteReportThread = null;
	
	
	public NavigationsUtilityClass(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Created lazily on first use; an empty result is retried on the next call.
	 */
	private String getWebCacheDir() {
		if (UtilityClass.IsNullOrEmpty(mWebCacheDir))
			mWebCacheDir = UtilityClass.createDir(mContext,"WebCache");
		return mWebCacheDir;
	}
	
	/**
	 * A lost connection ends the whole run rather than skipping the current item.
	 */
	private void noConnection(){
		UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_Conn_Text"));
		DOWNLOAD_OK = false;
		Terminate();
	}
	
	// Web view 
	@SuppressLint("SetJavaScriptEnabled")
	public static void configurePageWeb(final WebView wv,boolean draw) {
		// With draw false (the offscreen WebView from initWebView), only JavaScript and caching
		// are set up; draw true also enables zoom, scrolling, DOM storage and popups. Cache
		// settings apply in both cases.
		WebSettings ws = wv.getSettings();
		setUA(ws);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
		ws.setJavaScriptEnabled(true);
		if (!draw) {
			wv.setWillNotDraw(true);
		} else {
			ws.setLightTouchEnabled(true);
			ws.setSupportZoom(true);
			ws.setLoadWithOverviewMode(true);
			wv.setVerticalScrollBarEnabled(true);
			wv.setSaveEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
		}
		enableCache(ws);
	}

	public static void setUA(WebSettings ws){
		String ua = ws.getUserAgentString();
        // The marker is appended only if missing, so repeated calls on the same settings do not
        // duplicate it.
        ua += ua.contains("bws_apmobility") ? "" : " bws_apmobility";
        ws.setUserAgentString(ua);
	}
	
	private void setWebClients() {
		// This instance is handed to WebClient.
		mWebView.setWebViewClient(new WebClient(mContext, null, this, true,true,""));
		mWebView.setWebChromeClient(new ChromeSecondaryClient());
	}

	private static void enableCache(WebSettings ws) {
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setSaveFormData(true);
		ws.setDatabaseEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes.
		ws.setAppCacheMaxSize(8 * 1024 * 1024);
	}
	
	
	
	//Web resource cache
	public static final Map<String, String> mExtensionList = Collections.unmodifiableMap(new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Keys are bare MIME types with no parameters such as charset, so a lookup needs only
			// the type part.
			put("text/html", ".html");
			put("application/pdf", ".pdf");
			put("image/bmp", ".bmp");
			put("image/gif", ".gif");
			put("image/png", ".png");
			put("image/jpeg", ".jpg");
			put("application/ogg", ".ogg");
			put("audio/mpeg", ".mpg");
			put("video/avi", ".avi");
			put("video/mp4", ".mp4");
			put("text/plain", ".txt");
			put("application/vnd.ms-powerpoint", ".ppt");
			put("application/x-binary", ".bin");
			put("application/msword", ".doc");
			put("text/xml", ".xml");
			put("application/excel", ".xls");
			put("application/javascript", ".js");
			put("text/css", ".css");
			put("application/rtf", ".rtf");
		}
	});
	
	
	/**
	 * Same lookup as _GetLocation but with logging; returns null when nothing is cached under the
	 * computed name.
	 */
	public File _GetLocalFile(String url,String version) {
		String save_name = getItemSaveName(url, version);
		File file = new File(getWebCacheDir() + "/" + save_name);
		if (file.exists()) {
			UtilityClass.Log("[WebFile:Saved]", " " + file.getPath(), Log.VERBOSE);
		} else {
			UtilityClass.Log("[WebFile:Saved]", "error", Log.VERBOSE);
			file = null;
		}
		return file;
	}

	
	//Check if file local exist
	public File _GetLocation(String url,String version) {
		String save_name = getItemSaveName(url, version);
		File file = new File(getWebCacheDir() + "/" + save_name);
		if (!file.exists())
			file = null;
		return file;
	}
	
	//Get local data
	public String getLocalData (String path,String version){
		// Returns an empty string both when the file is missing and when reading fails, so callers
		// cannot tell the two apart.
		String data = "";
		File local = _GetLocalFile(path,version);
		if(local!=null){
			try {
				data = new String(UtilityClass.readFileToByteArray(local), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			} catch(Exception ex){}
		}
		return data;
	}
	
	//Update progress
	private void UpdateProgress(final String progress){
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a completed count reaches "100", so the final item swaps to the dashboard
				// label; e.g. the 4th of 4 items gives "100%".
				if(progress.contains("100"))
					loading_text.setText(UtilityClass.getLabelByUserLanguageName(mContext,"L_CreatingDashboard_Text"));
				else
					loading_text.setText(CreateCacheMsg + " " + progress);
			}
		});
	}
	
	private void setCacheLoadingTxt(){
		String tmp = UtilityClass.getLabelByUserLanguageName(mContext,"L_CreatingCache_Text");
		if(!UtilityClass.IsNullOrEmpty(tmp))
			CreateCacheMsg = tmp;
	}
	
	//Run On UI Thread
	public void InitLoading(){
		// Reset here so that Terminate runs again for a new run.
		DOWNLOAD_END = false;
		CMAP_Application.OnLoadCacheDocuments = true;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The hosting Activity must contain splashtext; UpdateProgress posts to the same
				// UI queue later, so loading_text is set first.
				loading_text = (TextView) ((Activity) mContext).findViewById(R.id.splashtext);
				setCacheLoadingTxt();
			}
		});
	}
	
	private void initWebView(){
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView = new WebView(mContext);
				if(mWebView!=null){
					configurePageWeb(mWebView,false);
					setWebClients();
				}
				Log.v("[WebCache:Init]","Done");
			}
		});
	}
	
	//Start Load item in cache list
	public void Load() {
		// While the application flag is set, Load returns without calling Terminate.
		if (!CMAP_Application.should_intercept_thread) {
			Log.e("[WebCache:Count]",""+cacheListCount);
			try {
				// With 3 items, calls at index 0, 1 and 2 load items, and the fourth call
				// terminates.
				if (cacheListCount >= 0 && cacheListCount < mOffLineList.size()) {
					item = mOffLineList.get(cacheListCount);
					cacheListCount++;
					// Progress is computed after the increment, so the first of 4 items shows
					// "25%".
					UpdateProgress(getPrgress());
					// Creation is posted to the UI thread, so the WebView exists before any later
					// UI-thread task such as CookiesManager uses it.
					if(mWebView==null)
						initWebView();
					String Document_Id = item.getURLSuffix(); 
					// SQLv items first ask the server to run the report; the file is fetched from
					// FILES_URL only after "END_REPORT".
					if(item.getItemType().equalsIgnoreCase("SQLv")){//Mobility
						path = CMAP_Application.FILES_URL + Document_Id +"&DocQualifier=DOCQ1_MOBILITY";
						ExecuteMobilityReport();
					}else{
						path = (item.isHomeItem()?CMAP_Application.HOME_URL:CMAP_Application.HTML_URL) + item.getURLSuffix(); 
						loadOnUIThread();
					}
					System.gc();
				}else{
					Terminate();
				}
			} catch (Exception e) {
				DOWNLOAD_OK = false;
				Terminate();
			}
		}
	}
	
	private void ExecuteMobilityReport() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread, so handleMessage runs there. "END_REPORT" fetches the
				// file, "CONN_KO" marks failure but moves on, and any other or empty result skips
				// the item.
				Handler mSQLvHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String result = msg.getData().getString("RESPONSE");
						boolean loadReport = false;
						if (!UtilityClass.IsNullOrEmpty(result)) {
							UtilityClass.Log("[Report's Response]",""+ result,Log.ERROR);
							if (result.equalsIgnoreCase("END_REPORT")){
								loadOnUIThread();
								loadReport = true;
							}else if(result.equalsIgnoreCase("CONN_KO")){
								DOWNLOAD_OK = false;
							}
						}
						if(!loadReport)
							Load();// continue 
					}
				};
				
				// Kept so ClearResources can interrupt it.
				mExecuteReportThread = RemoteUtilityClass.performOnBackgroundThread(mContext, mSQLvHandler,"Report",
						CMAP_Application.RAPPORT_URL,RemoteUtilityClass.
						FormEntity("Report", ExecuteMobilityReportParameters(item)), null, null, null);
			}
		});
	}
	
	private ArrayList<NameValuePair> ExecuteMobilityReportParameters(Item item) {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Cmd","3"));
		parameters.add(new BasicNameValuePair("URLSuffix",""+item.getURLSuffix()));
		parameters.add(new BasicNameValuePair("DocumentQualifier","DOCQ1_MOBILITY"));
		return parameters;
	}
	
	//render html
	private void loadOnUIThread() {
		// When offline, the whole run ends instead of the item being skipped.
		if (RemoteUtilityClass.isInternetOn(mContext)) {
			((Activity)mContext).runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					// Executed from the UI thread, where its onPreExecute then runs.
					new CookiesManager().execute();
				}
			});
		} else {
			noConnection();
		}
	}
	
	//Terminate download
	private void Terminate(){
		// Repeated calls are no-ops until InitLoading clears DOWNLOAD_END.
		if (!DOWNLOAD_END) {
			new Preferences(mContext).setWebCache(DOWNLOAD_OK);
			new Items_Helper(mContext).saveCacheFilesToDelete();
			DOWNLOAD_END = true;
			should_intercept_thread = false;
			CMAP_Application.OnLoadCacheDocuments = false;
			CMAP_Application.should_intercept_thread = false;
			ClearResources();
			// "Download_OK" is sent whatever DOWNLOAD_OK holds; the real outcome is only in
			// Preferences.
			RemoteUtilityClass.sendResult(handler, "Download_OK");	
			System.gc();
			Log.v("[Resources Res]","Download_OK");
		}
	}
	
	private void ClearResources(){
		if (mOffLineList != null) {
			mOffLineList.clear();
			mOffLineList = null;
		}
		if (mExecuteReportThread != null) {
			mExecuteReportThread.interrupt();
			mExecuteReportThread = null;
		}
		ClearWebView();
	}
	
	private void ClearWebView(){
		try{
			// Destroy and nulling are posted to the UI thread, where the WebView was created.
			if(mWebView!=null)
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.destroy();
			        	mWebView = null;
					}
				});
		}catch(Exception ex){}
	}
	private String getPrgress (){
		String prg = "100";
		try{
			// Integer arithmetic: 2 * 100 / 3 = 66, giving "66%". A null list or a size of zero
			// throws, which is caught and gives "100%".
			prg = (""+cacheListCount * 100 /mOffLineList.size());
		}catch(Exception ex){}
		return prg + "%";
	}
	
	//Get Resource Path
	public String getResourcePath(String url){
		String noProtocol = noProtocolURL(url);
		int quesIndex = noProtocol.indexOf("?");
		return quesIndex>-1? noProtocol.substring(0,quesIndex) : noProtocol;
	}
	
	public static String noProtocolURL(String url) {
		return url.substring(url.indexOf("/") + 2);
	}
	
	//Get Save Path
	private String SavePath(String url,String version) {
		return getItemSaveName(url,version);
	}
	
	// Save web Html/Media
	public void SaveWebPage(final InputStream is,final boolean _ShouldDelete, final String url,final String version) {
		// Writes on a new thread so the caller returns at once; WebContent calls Load before the
		// file may be written.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					String localPath = getWebCacheDir() + "/" + SavePath(url,version);
					File file = new File(localPath);
					SaveWebFile(file, is);
					// SQLv output is registered so the file can be deleted later.
					if (_ShouldDelete) {
						CMAP_Application.mAddCacheFileToDelete(localPath);
					}
					UtilityClass.Log("[WebFile:Saved]", " " + file.getPath(), Log.VERBOSE);
				} catch (Exception e) {
					Log.d("[WebFile:Error]", "Save", e);
				}
			}
		};
		t.start();
	}

	public void SaveWebFile(File file, InputStream is) {
		try {
			// readBytesAndClose holds the whole body in memory. On failure the partial file is
			// deleted, so _GetLocalFile will not report it.
			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null) {		
				fos.write(UtilityClass.readBytesAndClose(is));
			}
			fos.close();
			UtilityClass.Log("[WebFile:New]", " " + file.getPath(), Log.ERROR);
		} catch (IOException e) {
			UtilityClass.Log("[WebFile:Save Fail]", " " + e,Log.ERROR);
			file.delete();
		} catch (Exception e) {
			UtilityClass.Log("[WebFile:Save Fail]", " " + e,Log.ERROR);
			file.delete();
		}
	}

	//Check If File exist
	public boolean _FileExist(Item item) {
		// Always builds on HTML_URL, even for home items.
		String path = CMAP_Application.HTML_URL + item.getURLSuffix();
		return _GetLocalFile(path,item.getItemVersion()) != null;
	}

	
	/**
	 * dcview and dashboard pages are named by resource, marker, version and LN id. Other URLs keep
	 * their host and path, so the name holds slashes and the matching subdirectories must exist
	 * for a save to succeed.
	 */
	public String getItemSaveName(String url,String version){
		String res_path = getResourcePath(url);
		// "dcview" is checked first, so a URL containing both words takes the dcview name.
		if(url.contains("dcview"))
			res_path = getSavename(url,"_dcview.asp_",version);
		else if(url.contains("dashboard"))
			res_path = getSavename(url,"_dashboard.asp_",version);
		return res_path;
	}
	
	private String getSavename(String url,String prefix_to_compare,String version){
		String saveName = UtilityClass.getResourceName(url);
		saveName+= (prefix_to_compare);
		// A null version is left out, and the LN id is appended when present, so each id gets
		// separate files.
		if(version!=null)
			saveName+=(version);
		if(CMAP_Application.LN!=null)
			saveName+=("_" + CMAP_Application.LN.getID());
		return saveName;	
	}
	
	
	/**
	 * Resolved under the WebCache directory; returns true if the directory already exists.
	 */
	public boolean createDirIfNotExists(String path) {
		boolean ret = true;
		File file = new File(getWebCacheDir() + "/" + path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}

	
	public void LoadCacheItems(Handler mHandler,ArrayList<Item> mOffLineList,String STATE){
		if(!CMAP_Application.should_intercept_thread){
			this.handler = mHandler;
			// STATE comes from the previous step. Only "Download_OK" with a non-empty list starts
			// caching; otherwise Terminate runs at once, so the Handler still gets its message.
			if (STATE.equals("Download_OK") && (mOffLineList != null && mOffLineList.size() > 0)) {
				// Start cache web documents
	        	this.mOffLineList = mOffLineList;
	        	cacheListCount = 0;
				InitLoading();
				Load();
			}else{
				Terminate();
			}
		}else{
			Terminate();
		}
	}
	
	// Get Cached items thread
	public static void getCacheThread(final Handler mHandlerOffLine, final Context mContext) {
		// While the application flag is set, no message is sent to the Handler.
		if(!CMAP_Application.should_intercept_thread){
			try {
				if (RemoteUtilityClass.isInternetOn(mContext)) {
					RemoteUtilityClass.performOnBackgroundThread(mContext, mHandlerOffLine,"CatalogItems", null,null,null,null,null);
				} else {
					// Offline or on an error, "Download_OK" is still sent so the caller moves on.
					RemoteUtilityClass.sendResult(mHandlerOffLine, "Download_OK");
				}
			} catch (Exception e) {
				RemoteUtilityClass.sendResult(mHandlerOffLine, "Download_OK");
			}
		}
	}

	// Get absolute url
	public static String _Url_Abs(Context mContext, String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			Preferences prefs = new Preferences(mContext);
			prefs.getDomain();
			// One leading slash is dropped, so "/a" and "a" both become domain + "a".
			if (url.startsWith("/")) {
				url = CMAP_Application.domain + url.substring(1);
			} else {
				url = CMAP_Application.domain +url;
			}
		}else{
			UtilityClass.Log("[text/html]",""+url,Log.ERROR);
		}
		return url;
	}
	
	/**
	 * Encodes with the platform default charset and checks whether those bytes decode as UTF-8; a
	 * fresh decoder reports malformed input as an exception.
	 */
	public static boolean isValidUTF8(String input) {
	    CharsetDecoder cs= Charset.forName("UTF-8").newDecoder();
	    try
	    {
	      cs.decode(ByteBuffer.wrap(input.getBytes()));
	      return true;
	    }
	    catch(CharacterCodingException e)
	    {
	      return false;
	    }
	  }
	
	
	public static String _Url_Protocol(String url){
		if(!UtilityClass.IsNullOrEmpty(url)){
			if (!url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://" + url;
			}
		}
		return url;
	}
	
	
	public static DownloadListener downloadListener(final Context mContext,final WebView browser,final String title,final String analytic_tag, final boolean isHeaderVisible ){
		return new DownloadListener() {
		     @Override
		     public void onDownloadStart(String url, String userAgent,
		                                 String contentDisposition, String mimeType,
		                                 long contentLength) {
		    	 
		         Log.i("[MimeType]", ""+ mimeType);
		         // PDFs open in the app when canDisplayPdf allows it, and otherwise go through the
		         // viewer prefix in the same WebView; every other type goes to a system intent.
		         if (mimeType.equals("application/pdf")) {
		     	if(UtilityClass.canDisplayPdf(mContext)){
					_OpenFile(url,mimeType);
				 }else{
					  browser.loadUrl(_GoogleDoc_Prefix + url);
				 }
		     }else{
		    	 UtilityClass.StartSysIntent(mContext,url,mimeType);
		     }
		     }

			private void _OpenFile(String url, String type) {
				// Wraps the URL in a new Item carrying the page title so NextItemProvider can
				// fetch it.
				Item item = new Item(title);
				item.setURLSuffix(url);
				item.setItemType(type);
				new NextItemProvider(mContext)._GetFile(item, analytic_tag);
			}
		 };
}
	
	
 public static void _LoadError(Context context , WebView webView){
		 try{
				// Loading stops and history is cleared before the error page is shown; any
				// exception is ignored.
				webView.stopLoading();
				webView.clearHistory();
				webView.loadData(UtilityClass._DocumentErrorText(context), "text/html; charset=utf-8", "UTF-8");	
			 }catch(Exception ex){}
		
	}
 
 public static void LogPostRequestEntity(HttpEntity entity){
	// Logs the entity body at debug level, and failures are ignored.
	try{ UtilityClass.Log("[Entity]", ""+UtilityClass.InputStreamtoString(entity.getContent()),Log.DEBUG);
	}catch(Exception ex){}
 }
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * doInBackground does nothing; the task only makes the cookie sync in onPreExecute happen
	 * before WebContent starts its fetch.
	 */
	private class CookiesManager extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			RemoteUtilityClass._SyncCookieManager(mWebView.getContext());
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... param) {
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			new WebContent().execute();
		}
	}
	
	private class WebContent extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Stays "text/html" when the response has no content type header, because that lookup's
		 * exception is caught.
		 */
		String type = "text/html";
		InputStream is = null;
		String data = "";
		@Override
		protected Boolean doInBackground(Void... params) {
			UtilityClass.Log("[text/html]",""+path,Log.DEBUG);
			HttpResponse res;
			try {
				res = RemoteUtilityClass.getWebFileStream(path);
				if (res != null) {
					try {
						type = res.getEntity().getContentType().getValue();
						} catch (Exception e) {
					}
					is = res.getEntity().getContent();
					// Only text bodies are read into data; other types stay in is so onPostExecute
					// can save the raw bytes.
					if (is != null && type.startsWith("text")) {
						data = UtilityClass.InputStreamtoString(is);
						Header redirect_path = res.getLastHeader("Location");
						if(redirect_path!=null){
							String redirectUrl = redirect_path.getValue();
							if(redirectUrl.startsWith("http"))
							data = redirectUrl + BASE_URL_SUFFIX + data;//Prepend the redirect target so it is used as base URL when rendering
						}
					}
				}
			} catch (Exception e) {
				Log.e("[WebFile:Error]", "Save", e);
			}
			// The result is unused; onPostExecute works from the fields.
			return false;
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
			// Connectivity is checked again because the fetch may have failed from losing it.
			if (RemoteUtilityClass.isInternetOn(mContext)) {
					if (is != null) {
						if (type.startsWith("text")){
							// An empty text body skips the item.
							if(UtilityClass.IsNullOrEmpty(data)){
								Load();
							}else{
								// Items marked offline-resource-only are rendered but not saved.
								if(!item.isOffLineResourceOnly())
									try {
										SaveWebPage(UtilityClass.StringToInputStream_UTF8(data),item.getItemType().equalsIgnoreCase("SQLv"), path,item.getItemVersion());
									} catch (UnsupportedEncodingException e) {}
								_Render();
							}
						}else{
							SaveWebPage(is,false, path,item.getItemVersion());
							Load();
						}
					} else {
						// A missing response or stream skips the item.
						Load();
					}
			} else {
				noConnection();
			}
		}
		
		private void _Render(){
			String baseUrl = path;
			if(data.contains(BASE_URL_SUFFIX)){
				try{
				baseUrl = data.substring(0, data.indexOf(BASE_URL_SUFFIX));
				data = data.substring(data.indexOf(BASE_URL_SUFFIX)+BASE_URL_SUFFIX.length());
				}catch(IndexOutOfBoundsException ex){
				data = "";	
				}
			}
			if(UtilityClass.IsNullOrEmpty(data)){
				Load();
			}else{
				// Load is not called on this branch.
				mWebView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
			}
		}
	}
	
	
}
