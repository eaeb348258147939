/*
 * Routes the app at startup to a server environment and its configuration, using the splash layout
 * plus a list. init reads the stored environment label and URL. With a URL it fetches the
 * configuration at once. Without one it uses stored licenses or downloads them, then lets the user
 * pick a license and environment; a single choice is picked automatically. setCountry keeps the
 * pick, and next fetches the configuration. The config handler either shows an update dialog or
 * calls setNextActivity. setNextActivity loads shared application state from preferences and then
 * starts UserAccount_Activity or simply finishes. Connection failures fall back to stored data
 * where possible and otherwise close with a toast.
 */
package mc.bluewave.cmap.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class StartManager extends ListActivity { 
	
	private View root;
	private ProgressBar pg;
	private TextView title, loading_text;
	private ArrayList<License> Licences;
	private String label;
	private String url;
	private Thread mThread				= null;
	private Preferences prefs;
	/**
	 * back is true while one license's environments are listed, so Back returns to the license
	 * list. exit marks a close caused by an error or by Back, which onDestroy checks.
	 * hasFormTokenChanged is set by _CheckFormTokens.
	 */
	private boolean back = false, exit = false, hasFormTokenChanged = false;
	private ConnectivityManager conMgr;
	private Items_Helper helper;
	/**
	 * Form-token name and value from the stored admin config, captured at startup before a new
	 * config is fetched and compared with it later.
	 */
	private String formKey, formValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 try{
			 requestWindowFeature(Window.FEATURE_NO_TITLE); 
			 setViews();
			 init();
		 }catch (Exception e) {
			 Log.e("[Start Manager]","Exit: ",e);
			 UtilityClass._ReStart_Application(this);
		 }
	}
	
	private void setViews(){
		 setContentView(R.layout.splash);
		 root = findViewById(R.id.splash);	
		 loading_text = (TextView)findViewById(R.id.splashtext);
		 pg = (ProgressBar)findViewById(R.id.progressbar);
		 title = (TextView)findViewById(R.id.title);
	}
	/**
	 * initAppValues must run before the branch because it loads url from preferences.
	 */
	private void init(){
			prefs = new Preferences(this);
			helper = new Items_Helper(this);
			initScreanValues();
			initAppValues();
			if(!UtilityClass.IsNullOrEmpty(url))getXmlConfig();
			else{
				Licences = prefs.getLicenses();
				if(Licences != null) setEnvironement();
				else getCountryList(); 
			}
	}
	
	/**
	 * On "CONN_KO", the task root falls back to stored licenses, while a non-root instance closes
	 * with a toast. Any other reply re-reads the licenses from preferences instead of parsing the
	 * response text.
	 */
	private Handler mHandlerAppli_Licenses = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("RESPONSE");
				Log.i("[Licenses Response]", ""+str );
			if(str.equalsIgnoreCase("CONN_KO"))
				if(isTaskRoot()) onLicensesNoConnection();
				else showNoConnection(false);
			else{
				Licences = prefs.getLicenses();
				setEnvironement();
			}
		}
	};
	
	private void getCountryList() {
		try {
			if (isInternetOn()) {
				showLoading();
				RemoteUtilityClass.performOnBackgroundThread(this, mHandlerAppli_Licenses, 
					"Countries",
					CMAP_Application.DOMAIN_URL, 
					null, null, null, null);
			} else{
				pg.setVisibility(View.GONE);
				if (mThread!=null) mThread.interrupt();
				onLicensesNoConnection();
			}
		} 
		catch (Exception e) {pg.setVisibility(View.GONE);}
	}
	
	/**
	 * "CONN_KO" goes to the offline path. "_UpdateVersion" hides the loader and leaves the update
	 * dialog on screen. Any other reply continues to setNextActivity.
	 */
	private Handler mHandlerAppli_Config = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("RESPONSE");
				Log.i("[Application_Config Response]", ""+str );
			if(str.equalsIgnoreCase("CONN_KO"))
				if(isTaskRoot()) onConfigurationNoConnection();
				else showNoConfigConn(false);
			else if(str.equalsIgnoreCase("_UpdateVersion")) {
				hideLoading();
				UtilityClass._UpdateDialog(StartManager.this).show();
			}else setNextActivity();
		}
	};
	
	private void getXmlConfig() {
		try {
			// Runs before the request so the shared environment and URLs match the current label
			// and url.
			initAppResourceUrl();
			if (isInternetOn()) {
				showLoading();
				RemoteUtilityClass.performOnBackgroundThread(this, mHandlerAppli_Config, 
					"Config",
					CMAP_Application.APPLI_CONFIG_URL, 
					null, null, null, null);
			} else {
				pg.setVisibility(View.GONE);
				if (mThread!=null) mThread.interrupt();
				onConfigurationNoConnection();
			}
		} 
		catch (Exception e) {pg.setVisibility(View.GONE);}
	}
	
	/**
	 * Once licenses are known, a stored URL goes straight to the configuration; otherwise the user
	 * picks from the list.
	 */
	private void setEnvironement(){
		
		hideLoading();
		if(!UtilityClass.IsNullOrEmpty(url)) getXmlConfig();
		else initDomainList(true);
	}
	
	private void initDomainList(boolean canDoNext) {
		  // Without licenses there is nothing to list, so the activity closes.
		  if(Licences != null){
				title.setText(UtilityClass.getLabelByUserLanguageName(this, "L_DomainChoose_Text"));
				title.setVisibility(View.VISIBLE);
				setDomains(false, canDoNext);
		  }else{
			  UtilityClass.show_Toast(this, "Error Loading Data !");
			  finish();
		  }
	}
	
	/**
	 * With one license and one environment, that environment is chosen without showing the list.
	 * With several licenses, the licenses are listed. With one license and several environments,
	 * its environments are listed directly; for example, license A with environments x and y shows
	 * x and y. goBack is passed to the list animation.
	 */
	private void setDomains(boolean goBack, boolean canDoNext){
		boolean oneLicense = false, oneEnvironment = false;
		if(Licences.size() == 1){
			oneLicense = true;
			if(Licences.get(0).getEnvironments().size() == 1) 
				oneEnvironment = true;
		}
		if(oneEnvironment) setCountry(Licences.get(0).getEnvironments(), 0);
		else {
				try {	
					getListView().setVisibility(View.VISIBLE);
					getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
					BaseAdapter adapter = null;
					if(Licences.size() > 1) {
						adapter = new ListAdapter<License>(this, Licences, "list-licences", false);
						getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								final ArrayList<Environment> envs = Licences.get(position).getEnvironments();
								// A license with a single environment is chosen directly.
								// Otherwise its environments replace the list, and back is set so
								// Back can return to the licenses.
								if(envs.size() == 1) {
									setCountry(envs, 0);
								}else {
										back = true;
										ListAdapter<Environment> adapter = 
												new ListAdapter<Environment>(StartManager.this, envs, 
														"list-environments", false);
										UtilityClass._SetListAnimation(StartManager.this, 
													getListView(), 
													adapter, 
													false);
										setOnClickListener(envs);
									}
								
									
							}
						});
					}else if(oneLicense){
						final ArrayList<Environment> envs = Licences.get(0).getEnvironments();
						adapter = new ListAdapter<Environment>(this, envs, "list-environments", false);
						setOnClickListener(envs);
					}
					if(adapter != null)
						UtilityClass._SetListAnimation(this, getListView(), adapter, goBack);
					
				}catch (Exception e) {
					Log.e("[Environments]", e.getMessage());
					showNoConnection(false);
				}
		}
	}
	
	/**
	 * Replaces the list's click listener, so a tap picks the environment at that position in envs.
	 */
	private void setOnClickListener(final ArrayList<Environment> envs){
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				setCountry(envs, position);
			}
		});
	}
	/**
	 * Label and URL are kept only in fields here; _StoreEnvironment saves them once the
	 * configuration has arrived.
	 */
	private void setCountry(ArrayList<Environment> envs, int index){
		label = envs.get(index).getLabel();
		url = envs.get(index).getUrl();
		Toast.makeText(this, label,Toast.LENGTH_SHORT).show();
		next();
	}
	
	private void hideDomainViews(){
		back = false;
		title.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
	}
	
	private void initAppResourceUrl(){
		CMAP_Application.CURRENT_ENVIRONMENT = new Environment(label, url);	
		CMAP_Application.setURLs();
	}
	
	/**
	 * Hides the loader and replaces the splash drawable with a plain dark background behind the
	 * list.
	 */
	private void hideLoading(){
		root.setBackgroundColor(Color.parseColor("#242324"));
		loading_text.setVisibility(View.GONE);
		pg.setVisibility(View.GONE);
	}
	private void showLoading(){
		loading_text.setTextColor(CMAP_Application.progressColor);
		loading_text.setText(UtilityClass.getLabelByUserLanguageName(this,"L_Initializing_Text"));
		loading_text.setVisibility(View.VISIBLE);
		pg.setVisibility(View.VISIBLE);
		root.setBackgroundDrawable(UtilityClass.getSplash(this));
	}
	
	/**
	 * Needs a stored admin config; without one this is handled like a missing configuration. State
	 * is set in order: URLs, environment, user, items, then the token check. The next activity
	 * starts only for the task root, an upgrade, a catalog refresh or changed tokens. Otherwise
	 * the activity just finishes with a fade, returning to the activity beneath it in the task.
	 */
	private void setNextActivity(){
		if(prefs.getAdminConfig() != null){
			initAppResourceUrl();
			showLoading();
			_StoreEnvironment();
			_SetUser();
			_InitUserData();
			_CheckFormTokens();
			if(isTaskRoot() || CMAP_Application.AppisUpgrade || CMAP_Application.Refresh_xml_catalogItem
									|| hasFormTokenChanged) StartNextIntent();
			else {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}else showNoConfigConn(true);
	}
	
	private void _StoreEnvironment(){		
				CMAP_Application.environment = 
					CMAP_Application.CURRENT_ENVIRONMENT.getLabel();
				CMAP_Application.domain = 
					CMAP_Application.CURRENT_ENVIRONMENT.getUrl();
				prefs.setEnvironment();
	}
	private void _SetUser(){
		CMAP_Application.LOGGIN = prefs.getLogin();
		CMAP_Application.PASSWORD = prefs.getPassWord();
	}
	
	private void _InitUserData(){
		
		helper.getMobilityItems();
		helper.getHomeItem();
		prefs.setFromBg(false);
		Log.d("[Data]", ("INIT -- "+(CMAP_Application._mobility != null)));
		
	}
	
	/**
	 * Tokens count as changed when either stored value was empty at startup or differs from the
	 * shared config. For example, stored "t"/"1" against new "t"/"2" sets the flag. With a null
	 * config and non-empty stored values, the flag stays false.
	 */
	private void _CheckFormTokens(){
		
		if(UtilityClass.IsNullOrEmpty(formKey) || UtilityClass.IsNullOrEmpty(formValue))
			hasFormTokenChanged = true;
		else if(CMAP_Application.config != null)
			if(!formKey.equals(CMAP_Application.config.getFormTokenName()) ||
					!formValue.equals(CMAP_Application.config.getFormTokenValue()))
						hasFormTokenChanged = true;
	}
	
	/**
	 * Only these six boolean flags are forwarded; any missing one defaults to false.
	 */
	private Intent getNextIntent(){
		Intent i = new Intent(this, UserAccount_Activity.class);
		Bundle nextExtras = new Bundle();
		try{
			Bundle objetbundle = this.getIntent().getExtras();  
			if(objetbundle != null){
				nextExtras.putBoolean("session_expired", objetbundle.getBoolean("session_expired",false)); 
				nextExtras.putBoolean("Push", objetbundle.getBoolean("Push",false)); 
				nextExtras.putBoolean("finish", objetbundle.getBoolean("finish",false));
				nextExtras.putBoolean("LogIn", objetbundle.getBoolean("LogIn", false)); 
				nextExtras.putBoolean("LogOutPublic", objetbundle.getBoolean("LogOutPublic", false));  
				nextExtras.putBoolean("Item_Auth", objetbundle.getBoolean("Item_Auth",false));
			}
		}catch (Exception e) {}
		i.putExtras(nextExtras);
		return i;
	}
	
	private void StartNextIntent(){
		
		Intent next = getNextIntent();
		// The next activity starts only when UtilityClass.isFg returns true, but this activity
		// finishes either way.
		if(next != null && UtilityClass.isFg(this)) UtilityClass.StartActivity(this, next);      		
		finish();
	}
	
	/**
	 * If no admin config is stored, the exception is ignored and formKey and formValue stay null,
	 * which _CheckFormTokens treats as changed. Login and password are cleared here so _SetUser
	 * reloads them from preferences.
	 */
	private void initAppValues(){
		label = prefs.getEnvironment();
		url = prefs.getDomain();
			Log.e("[DOMAIN EXIST]"," "+url);
		try {
			formKey = prefs.getAdminConfig().getFormTokenName();
			formValue = prefs.getAdminConfig().getFormTokenValue();
		} catch (Exception e) {}
		CMAP_Application.LOGGIN = null;
		CMAP_Application.PASSWORD = null;
		InitWebCookies();
		CMAP_Application.Refresh_xml_catalogItem = false;
		CMAP_Application.should_intercept_thread = false;	
		NavigationsUtilityClass.should_intercept_thread = false;
			Log.d("[Init Values]", "done");
	}
	
	private void InitWebCookies(){
		
		// The cookie reset receives the intent extras only when the intent has any.
		if(UtilityClass.hasExtras(getIntent())){
			LoginUtilityClass.ResetWebSessionCookies(this, prefs, getIntent().getExtras());
		}
		else LoginUtilityClass.ResetWebSessionCookies(this, prefs); 
	}
	
	private void initScreanValues() {
		
		CMAP_Application.USER_AGENT = RemoteUtilityClass.getUserAgentString(this);
		UtilityClass.Log("[User Agent]", ""+CMAP_Application.USER_AGENT, Log.DEBUG);
	}
	
	/**
	 * Needs an active network that is both available and connected.
	 */
	public final boolean isInternetOn() {
		conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void next(){
		UtilityClass.Log("[Environment]", " "+url, Log.DEBUG);
		hideDomainViews();
		getXmlConfig();		
	}
	
	/**
	 * Stored licenses allow the flow to continue offline; without them the activity closes with a
	 * no-connection toast.
	 */
	private void onLicensesNoConnection(){
		
		if(Licences != null) setEnvironement();	
		else showNoConnection(true);	
	}
	private void showNoConnection(boolean noConn){
		
		UtilityClass.show_Toast(this, UtilityClass
						.getLabelByUserLanguageName(this, 
								(noConn)?"L_No_Conn_Text":"L_ConnectionFail_Text"));
		finish();
		exit = true;	
	}
	/**
	 * With a stored domain the activity closes. Without one it returns to the environment list, so
	 * another environment can be chosen.
	 */
	private void showNoConfigConn(boolean noConn){
		UtilityClass.show_Toast(this, UtilityClass
				.getLabelByUserLanguageName(this, (noConn)?"L_No_Conn_Text":"L_ConnectionFail_Text"));
		if(!UtilityClass.IsNullOrEmpty(prefs.getDomain())) {
			finish();
			exit = true;
		}else {
			hideLoading();
			initDomainList(false);
		}
	}
	
	/**
	 * The return value of getAdminConfig is not kept. After 500 ms the shared config decides the
	 * outcome: if present, setNextActivity runs; if absent, showNoConfigConn(true) runs.
	 */
	protected void onConfigurationNoConnection(){
		showLoading();
		prefs.getAdminConfig();
	     new Handler().postDelayed(new Runnable() {
	       public void run() {
	    	   if(CMAP_Application.config != null)setNextActivity();
	    	   else{
	    		   showNoConfigConn(true);
	    	   }
	     }}, 500L);		   		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UtilityClass.refreshSplashOnUI(this, root,
				((pg != null) && (pg.isShown())));
	}
	
	/**
	 * Returns from an environment list to the license list, passing goBack as true to the list
	 * animation.
	 */
	private void back(){
		back = false;
		setDomains(true, false);
	}
	/**
	 * Back is handled only in the environment list or while the list is visible, so Back does
	 * nothing during loading.
	 */
	@Override
	public void onBackPressed() {
		if(back)back();
		else if(getListView().isShown()){
			super.onBackPressed();
			finish();
			exit = true;
		}
	}
	
	/**
	 * Handlers and the thread reference are released. If the activity closed through exit while
	 * the list was visible, the task is moved to the background.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandlerAppli_Licenses = null;
		mHandlerAppli_Config = null;
		if(mThread!=null){
			mThread.interrupt();
			mThread = null;
		}
		Log.i("[Manager]", "splash termine!");
		if(exit && getListView().isShown()) UtilityClass.movetaskToBg(this);
		
	}

}
