/*
 * Runs the sign-in step: it reads launch flags, chooses between a public session, a stored or
 * typed classic login, reused session cookies or a web login page, and posts a user-context
 * request whose reply reaches mHandler. A successful reply leads to _AuthenticationNext, which
 * either downloads the catalog (reply in mHandlerCatalogItem_xml) or goes on with stored data.
 * Most paths end in onUserManagerEnd, which picks the next screen intent, sometimes after a cache
 * load answered in mHandlerOffLine, and then startIntent, which finishes this activity. State is
 * shared through the flag fields and static fields of CMAP_Application such as LOGGIN, PASSWORD
 * and authenticationSuccess.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.parsers.Languages_Parser;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.Credential_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAccount_Activity extends Activity{
	/**
	 * Defaults until _SetAuthenticationMode replaces both from CMAP_Application.config; only
	 * AuthenticationMode steers a branch, the public check in _SetAuthentication.
	 */
	private String AuthenticationMode = "public";
	private String AuthenticationType = "Classic";
	
	/**
	 * Created by hideProgress on first use and set back to null by _DismissDialog; mHandler reads
	 * whether it is null.
	 */
	private Credential_Dialog dialog;
	
	private Items_Helper helper;
	
	/**
	 * Launch flags copied from the intent extras by _SetExtras; each stays false when there are no
	 * extras. FromItem and Finish are changed again later in the flow.
	 */
	private boolean FromSession = false;
    private boolean FromPush = false;
    private boolean getUserCxt = false;
    private boolean FromSettings = false;
    private boolean FromItem = false;
    private boolean Finish = false;
    private boolean LogIn = false;
    private boolean LogOutPublic = false;
    /**
     * Set when the catalog download answers CONN_KO; onUserManagerEnd then skips _WSVisibility and
     * goes to the database screen.
     */
    private boolean Data_Error = false;
    /**
     * True when onUserManagerEnd should load the web cache before leaving; mHandlerOffLine clears
     * it so the second pass does not start the cache thread again.
     */
    private boolean Check_Cache = false;
    
    /**
     * Set by GetUserInfos and not cleared in this class, so from the first request on the back key
     * only shows a toast.
     */
    private boolean isLoading = false;
    
    /**
     * Next screen chosen by onUserManagerEnd or _ManageSession; startIntent starts it only when
     * non-null.
     */
    private Intent intent = null;
    
    private Preferences prefs;
    private TextView loading;
    
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		// Progress and extras come first because every branch reads the flags and prefs. Settings
		// wins over getUserCxt, which wins over the normal authentication choice.
		try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            showProgress();
            _SetExtras();
    		_SetHelpers();
            if(RemoteUtilityClass.isInternetOn(this)){
            	if(FromSettings){
            		getXml();
            	}
            	else if(getUserCxt){
                	GetUserInfos(false);
                }
                else{
                	_SetAuthentication();
                }
            }
            else{
            	onInternetError();
            }
		}
		catch(Exception e){
			// Any failure during setup is logged and closes the activity.
			Log.e("[Authentication]", "Exit:", e);finish();
		}
	}
	
	private void _SetHelpers(){
		prefs = new Preferences(this);
		prefs.getAdminConfig();
		helper = new Items_Helper(this);
	}
	
	private void _SetExtras(){
		Bundle objetbundle = this.getIntent().getExtras();
        if(objetbundle != null){
        	getUserCxt = objetbundle.getBoolean("getUserCxt");
            FromSession = objetbundle.getBoolean("session_expired");
            FromPush = objetbundle.getBoolean("Push");
            FromSettings = objetbundle.getBoolean("Settings");
            FromItem = objetbundle.getBoolean("Item_Auth");
            LogIn = objetbundle.getBoolean("LogIn");
            LogOutPublic = objetbundle.getBoolean("LogOutPublic");
            Finish = objetbundle.getBoolean("finish", false);
        }
	}
	
	/**
	 * LogOutPublic takes precedence, then an explicit or item login; otherwise a public user in
	 * public mode keeps a public session and everyone else takes the private path.
	 */
	private void _SetAuthentication(){
		_SetAuthenticationMode();
		if(LogOutPublic){_OpenPublicSession();}
		else if(LogIn || FromItem){_OpenNewPrivateSession();}
		else{
			boolean isPrivateUser = true;
			if(AuthenticationMode.equalsIgnoreCase("public") && LoginUtilityClass.IsUserPublic()){
				_OpenPublicSession();
				isPrivateUser = false;
			}
			if(isPrivateUser){_SetPrivateSession();}
		}
	}
	
	private void _SetAuthenticationMode(){
		AuthenticationMode = CMAP_Application.config.getAuthenticationMode();
		AuthenticationType = CMAP_Application.config.getAuthenticationType();
		LoginUtilityClass._SetAuthenticationMode(AuthenticationType);
		_LogAuthenticationVariables();
	}
	
	/**
	 * Marks the current user public, then requests the public user context, which sends LOGGIN and
	 * PASSWORD as form fields.
	 */
	private void _OpenPublicSession(){
		LoginUtilityClass.setPublicUser();
		GetUserInfos(true);
	}
	
	/**
	 * Classic mode shows the credential dialog without a server call; other modes open a web login
	 * page.
	 */
	private void _OpenNewPrivateSession(){
		if(CMAP_Application.isClassicPrivate){
			LoginUtilityClass.initUserCredentials();hideProgress();
		}
		else{_OpenNewWebPrivateSession();}
	}
	
	private void _OpenNewWebPrivateSession(){
		// Runs first so this launch's flags are kept in CMAP_Application.PrivateSessionWebExtras
		// while the web page is open.
		_SetAuthenticationNextExtrasIntent();
		if(CMAP_Application.isWebPrivate){
			UtilityClass.OpenAuthenticationWebPage(this,true);
		}
		else if(CMAP_Application.isExternalPrivate){
			UtilityClass.OpenExternalAuthenticationWebPage(this,true);
		}
	}
	
	/**
	 * Non-classic sessions reuse stored session cookies when present; without them a new web login
	 * starts.
	 */
	private void _SetPrivateSession(){
		if(CMAP_Application.isClassicPrivate){_OpenPrivateClassic();}
		else if(LoginUtilityClass.isPrivateSessionCookiesExistAndNotEmpty(prefs)){
			GetUserInfos(false);
		}
		else{_OpenNewWebPrivateSession();}
	}
	
	private void _OpenPrivateClassic(){
		boolean _RememberUser = prefs.shouldStayConnected(true);
		Log.v("[RememberUser]", " "+_RememberUser);
		// Auto-login only when staying connected is enabled and a password is held; otherwise the
		// auth layout and dialog appear.
		if(_RememberUser && !CMAP_Application.PASSWORD.equals("")){GetUserInfos(false);}
		else{hideProgress();}
	}
	
	private void _AuthenticationNext(){
		if(RemoteUtilityClass.isInternetOn(this)){
			// Example: stored data with the refresh flag false skips the download and reaches
			// onUserManagerEnd with Check_Cache set.
			boolean refresh = shouldRefreshUserData();
			Log.v("[Data Auth]", "Refresh -- " + refresh);
			if(refresh){
				// Cleared so startIntent can start the next screen after the download.
				Finish = false;
				getXml();
				if(FromItem){
					FromItem = false;
					CMAP_Application.Current_Auth_Item_AnalyticTag = "";
				}
			}
			else{
				Check_Cache = true;
				onUserManagerEnd();
			}
		}
		else{onInternetError();}
	}
	
	private boolean _HasPushNotificationsRight(){
		// Needs a non-public user and an admin config that does not hide notifications; otherwise
		// FromPush falls through to the next cases.
		return (!LoginUtilityClass.IsUserPublic() && !prefs.getAdminConfig().isNotificationHidden());
	}
	
	private void onUserManagerEnd(){
		if(!Data_Error && helper.isDataLoaded()){
			helper._WSVisibility();
		}
		
		// Branch order is the priority. Example: a plain launch after a download has Check_Cache
		// true from _ResetRefreshFlags and an unloaded cache, so the cache thread starts; its
		// reply clears Check_Cache and the second pass picks the database intent.
		if(FromPush && _HasPushNotificationsRight()){
			intent = UtilityClass.getNotificationsIntent(this, UtilityClass.notificationsExtras(this));
		}
		else if(Data_Error){
			intent = UtilityClass.getdbExist_Intent(this);
		}
		else if(FromSession && CMAP_Application.authenticationSuccess){
			_ManageSession();
		}
		else if(FromItem){
			// Sets no intent, so unless one was set earlier startIntent just finishes the
			// activity.
			_ManageItemAuth();
		}
		else if(Check_Cache && !prefs.webCacheLoaded()){
			NavigationsUtilityClass.getCacheThread(mHandlerOffLine,this);
			// Returns before startIntent because mHandlerOffLine calls this method again when the
			// cache thread answers.
			return;
		}
		else{
			intent = UtilityClass.getdbExist_Intent(this);
		}
		_SetExtrasRequests();
		startIntent();
	}
	
	private void _SetAuthenticationNextExtrasIntent(){
		try{
            Bundle objetbundle = this.getIntent().getExtras();
			// Written only when the launch intent carried extras; any exception here is ignored.
			if(objetbundle != null){
				CMAP_Application.PrivateSessionWebExtras = new Bundle();
				CMAP_Application.PrivateSessionWebExtras.putBoolean("session_expired", FromSession);
				CMAP_Application.PrivateSessionWebExtras.putBoolean("Item_Auth", FromItem);
				CMAP_Application.PrivateSessionWebExtras.putBoolean("Push", FromPush);
				CMAP_Application.PrivateSessionWebExtras.putBoolean("finish", Finish);
			}
		}
		catch(Exception ex){}
	}
	
	private void _SetExtrasRequests(){
		// Notification and document counts are fetched only for a private user while online.
		if(RemoteUtilityClass.isInternetOn(this) && !LoginUtilityClass.IsUserPublic()){
			RemoteUtilityClass.getNotifCount(this);
			RemoteUtilityClass.getDocumentsNotifsCounts(this,null,null);
		}
	}
	
	private boolean shouldRefreshUserData(){
		boolean dbExist = helper.isDataLoaded();
		// Local data is cleared only when it exists and a refresh is requested. The result is true
		// when either holds, e.g. no data gives true even without the flag.
		if(dbExist && CMAP_Application.Refresh_xml_catalogItem){UtilityClass.clearData(this,false);}
		return CMAP_Application.Refresh_xml_catalogItem || !dbExist;
	}
	
	private void _ErrorAlert(String msg){
    	UtilityClass.show_Toast(this, msg);
    }
    
    private void AuthDialogInit(){
		// Cancelling the dialog closes the whole activity.
		dialog = new Credential_Dialog(this,false,true,FromItem);
		dialog.cancel(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog){
					finish();
				}
			}
		);
	}
	
	private boolean preventPublicId(String userID){
		boolean preventPublic = false;
		// A public id typed into the dialog is refused with the login-failed dialog, and the
		// dialog is cleared if showing.
		if(LoginUtilityClass.IsUserPublic(userID)){
			LoginUtilityClass._ShowLoginFailedDialog(this);
			resetLogin();
			preventPublic = true;
		}
		return preventPublic;
	}
	
	public void authentificate(View view){
		String userID = dialog.getLOG();
		if(!preventPublicId(userID)){
			if(RemoteUtilityClass.isInternetOn(this)){
				String userPwd = dialog.getPASS();
				// Both fields must be non-empty; they are stored in CMAP_Application first because
				// GetUserInfos reads them from there.
				if(!userID.equals("") && !userPwd.equals("")){
					CMAP_Application.LOGGIN = userID;
					CMAP_Application.PASSWORD = userPwd;
					dialog.hide();
					GetUserInfos(false);
				}
				else{dialog.setMessage(UtilityClass.getLabelByUserLanguageName(this,"L_EmptyFields_Text"));}
			}
			else{onInternetError();}
		}
	}
	
	private void onInternetError(){
		// The toast shows at once and onUserManagerEnd runs a second later, so the app moves on
		// with whatever data is stored.
		new Handler().postDelayed(new Runnable(){
				@Override
				public void run () {onUserManagerEnd();}
			}, 1000
		);
		UtilityClass.show_Toast(this, UtilityClass.getLabelByUserLanguageName(this, "L_ConnectionFail_Text"));
	}
	
	private void resetLogin(){
		if(dialog.isShowing()){dialog.reset("");}
	}
	
	public void lostPassword(View view){
		if(RemoteUtilityClass.isInternetOn(this)){
			UtilityClass.OpenLostPassWordWebPage(this,false);
		}
		else{
			UtilityClass.show_Toast(this, UtilityClass.getLabelByUserLanguageName(this, "L_No_Conn_Text"));
		}
	}
	
	/**
	 * Serves the first non-null session holder only: a stored intent becomes the next screen, a
	 * fragment is flagged for refresh, a handler gets SESSION_NEXT and is dropped.
	 * sessionMutexFlag is set in every case.
	 */
	private void _ManageSession(){
		if(CMAP_Application.sessionIntent != null){
			intent = CMAP_Application.sessionIntent;
			RemoteUtilityClass._ClearSession();CMAP_Application.Session_Down = false;
		}
		else if(CMAP_Application.sessionFragment != null){
			CMAP_Application.Session_Down = true;CMAP_Application.shouldRefreshAfterSession = true;RemoteUtilityClass._ClearSession();
		}
		else if(CMAP_Application.sessionHandler != null){
			RemoteUtilityClass.sendResult(CMAP_Application.sessionHandler, "SESSION_NEXT");
			CMAP_Application.sessionHandler = null;
		}
		CMAP_Application.sessionMutexFlag = true;
	}
	
	private void _ManageItemAuth(){
		Log.v("[Item Auth]", " After Authenticate !");
	}
	
	private void startIntent(){
		// Language labels are updated before the last text is shown.
		if(CMAP_Application.LN != null){Languages_Parser._UpdateLN(this, prefs, CMAP_Application.LN.getCCO_ID());}
		
		// Leaves for the next screen only when Finish is unset and an intent exists, starting it
		// only if the app is in the foreground; otherwise Finish is set and the activity just
		// closes.
		if(!Finish && !this.isFinishing() && intent != null){
			RemoteUtilityClass.registergcm(this);
			loading.setText(UtilityClass.getLabelByUserLanguageName(this,"L_CreatingDashboard_Text"));
			finish();
			if(UtilityClass.isFg(this)){UtilityClass.StartActivity(this, intent);}
		}
		else{Finish = true;finish();}
	}
	
	public void getXml(){
		try{
			if(RemoteUtilityClass.isInternetOn(this)){
				// Both intercept flags are cleared so replies are acted on again after interrupt
				// set them.
				NavigationsUtilityClass.should_intercept_thread = false;
				CMAP_Application.should_intercept_thread = false;
				// Marks the web cache unloaded, so the later onUserManagerEnd pass with
				// Check_Cache reloads it.
				prefs.setWebCache(false);
				loading.setText(UtilityClass.getLabelByUserLanguageName(this,"L_Loading_Text"));
				RemoteUtilityClass.performOnBackgroundThread(this, mHandlerCatalogItem_xml, "CatalogItems", CMAP_Application.CATALOGITEMS_URL, null, null, null, null);
			}
			else{onInternetError();}
		}
		catch(Exception e){}
    }
    
    public void GetUserInfos(boolean getPublic){
		try{
			showProgress();
			isLoading = true;
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// Credentials are sent only for public or classic logins, after wiping old session
			// cookies; other modes send an empty list and rely on stored cookies.
			if(getPublic || CMAP_Application.isClassicPrivate){
				prefs.emptySessionCookie();RemoteUtilityClass._ClearSessionCookies();
				parameters.add(new BasicNameValuePair("userName", CMAP_Application.LOGGIN));
				parameters.add(new BasicNameValuePair("passWord", CMAP_Application.PASSWORD));
			}
			RemoteUtilityClass.performOnBackgroundThread(this, mHandler, "Connection", LoginUtilityClass.getUserCxtUrl(getPublic), RemoteUtilityClass.FormEntity("Connection", parameters),null,null,null);
		}
		catch(Exception e){}
    }
    
    private void SetAuthDialog(){
		// Posted to the UI thread; reset gets the last login, the failure label is shown, then any
		// pending error dialog is shown once and dropped.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				hideProgress();
				dialog.reset(CMAP_Application.LOGGIN);
				String msg = UtilityClass.getLabelByUserLanguageName(UserAccount_Activity.this, "L_LogginFail_Text");
				dialog.setMessage(msg);
				dialog.show();
				if(CMAP_Application.error_dialog != null){
					CMAP_Application.error_dialog.show();
					CMAP_Application.error_dialog = null;
				}
			}
		});
    }
    
    /**
     * Swaps in the splash layout and rebinds loading to its text view, which later setText calls
     * use.
     */
    protected void showProgress(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                setContentView(R.layout.splash);
                loading = (TextView) findViewById(R.id.splashtext);
                loading.setText(UtilityClass.getLabelByUserLanguageName(UserAccount_Activity.this,"L_Loading_Text"));
                loading.setTextColor(CMAP_Application.progressColor);
                findViewById(R.id.splash).setBackgroundDrawable(UtilityClass.getSplash(UserAccount_Activity.this));
            }
        });
    }
    
    protected void hideProgress(){
		_SetAuthContent();
		// The first call creates the dialog; later calls only clear it.
		if(dialog == null){AuthDialogInit();}else{dialog.reset("");}
    }
    
    private void _SetAuthContent(){
		setContentView(R.layout.auth);
		StyleUtilityClass.setBackgroundColor(this, findViewById(R.id.auth_layout));
		StyleUtilityClass.setTitle_BG(this, findViewById(R.id.logo_layout));
		((ImageView)findViewById(R.id.title_icon)).setImageBitmap(UtilityClass.getHeaderBackgroundImage(this));
	}
    
    /**
     * Runs after every catalog reply other than SESSION and SESSION_NEXT. For a session launch it
     * stores the database intent for _ManageSession, clears the refresh and upgrade flags and sets
     * Check_Cache so the cache step runs next.
     */
    protected void _ResetRefreshFlags(){
		if(FromSession){
			CMAP_Application.sessionIntent = UtilityClass.getdbExist_Intent(this);
		}
		CMAP_Application.Refresh_xml_catalogItem = false;
		CMAP_Application.AppisUpgrade = false;
		Check_Cache = true;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		UtilityClass.refreshSplashOnUI(this, findViewById(R.id.splash), true);
    }
    
    private void _DismissDialog(){
	  	if(dialog != null){
			if (dialog.isShowing()){dialog.dismiss();}
			dialog = null;
		}
		CMAP_Application.error_dialog = null;
	}
	
	@Override
    public void onBackPressed(){
	    if(isLoading){
	        UtilityClass.show_Toast(this, UtilityClass.getLabelByUserLanguageName(this,"L_Loading_Text"));
	    }
	    else{
            super.onBackPressed();
	    }
	}
    
    @Override
    protected void onPause(){
    	super.onPause();
    	prefs._CredentialsSync();
    }
    
    /**
     * Any reply other than AUTH_OK to a login not typed into the dialog (e.g. a stored one) goes
     * straight to onUserManagerEnd when this activity is the task root.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            String response = msg.getData().getString("RESPONSE");
            Log.v("[Authentication Response]",""+response);
			// authenticationSuccess is reset to false after every reply, whatever branch ran.
			if(response.equalsIgnoreCase("AUTH_OK")){
				if(FromItem){CMAP_Application.Current_Auth_Item_Success = true;}
				_AuthenticationNext();
			}
			else{
				// A login typed into the dialog gets its error even at the task root.
				if(isTaskRoot() && dialog == null){onUserManagerEnd();}
				else{
					// Non-classic LOGIN-WEB replies just close. If authenticationSuccess was set
					// the flow goes on after an error toast; otherwise a private classic login
					// reopens the dialog and other cases close.
					if(!CMAP_Application.isClassicPrivate && response.equalsIgnoreCase("LOGIN-WEB")){finish();}
					else if(CMAP_Application.authenticationSuccess){
						_ErrorAlert(UtilityClass.getLabelByUserLanguageName(UserAccount_Activity.this,"L_Error_Text"));
						_AuthenticationNext();
					}
					else{
						_ErrorAlert(UtilityClass.getLabelByUserLanguageName(UserAccount_Activity.this,"L_ConnectionFail_Text"));
						if(!LoginUtilityClass.IsUserPublic() && !response.equalsIgnoreCase("LOGIN-WEB")){
							if(CMAP_Application.isClassicPrivate){SetAuthDialog();}
							else{finish();}
						}
						else{finish();}
					}
				}
			}
			CMAP_Application.authenticationSuccess = false;
        }
    };
    
    private void _LogAuthenticationVariables(){
    	Log.e("[Authentication Mode]", ""+AuthenticationMode);
    	Log.e("[Authentication Type]", ""+AuthenticationType);
    	Log.e("[Item Auth]", ""+CMAP_Application.Current_Auth_Item);
    }
    
    private Handler mHandlerOffLine = new Handler(){
        @Override
        public void handleMessage(Message msg){
            String response = msg.getData().getString("RESPONSE");
            Log.d("[Cache Items Response]",""+response);
			// Replies arriving after interrupt set the intercept flag are ignored.
			if(!CMAP_Application.should_intercept_thread){
				if(response.equalsIgnoreCase("CONN_KO")){
				    _ErrorAlert(UtilityClass.getLabelByUserLanguageName(UserAccount_Activity.this,"L_ConnectionFail_Text"));
				}
				Check_Cache = false;
				onUserManagerEnd();
			}
        }
    };
    
    private Handler mHandlerCatalogItem_xml = new Handler(){
        @Override
        public void handleMessage(Message msg){
            String response = msg.getData().getString("RESPONSE");
            Log.i("[CatalogItems Response]",""+response);
			//Session Down
			if(response.equalsIgnoreCase("SESSION")){UtilityClass.show_Toast(UserAccount_Activity.this, "Session Expired !");}
			else if(response.equalsIgnoreCase("SESSION_NEXT")){getXml();}
			else{
				if(response.equalsIgnoreCase("CONN_KO")){
				    Data_Error = true;
				    _ErrorAlert(UtilityClass.getLabelByUserLanguageName(UserAccount_Activity.this,"L_ConnectionFail_Text"));
				}
				_ResetRefreshFlags();
				onUserManagerEnd();
			}
        }
    };
    
    @Override
	public void onDestroy(){
		super.onDestroy();
		// Handlers are dropped and intercept flags set before the dialog is dismissed.
		interrupt();
		_DismissDialog();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		Log.d("[Authentication]", "Finish!");
	}
	
	/**
	 * For each handler it interrupts the thread of its looper and nulls the field, and it sets
	 * both intercept flags to true, which mHandlerOffLine checks before acting.
	 */
	private void interrupt(){
		if(mHandler != null){
			Thread t = mHandler.getLooper().getThread();
			if(t != null){t.interrupt();}
			mHandler = null;
		}
		if(mHandlerOffLine != null){
			Thread t = mHandlerOffLine.getLooper().getThread();
			if(t != null){t.interrupt();}
			mHandlerOffLine = null;
		}
		CMAP_Application.should_intercept_thread = true;
		if(mHandlerCatalogItem_xml != null){
			Thread t = mHandlerCatalogItem_xml.getLooper().getThread();
			if(t != null){t.interrupt();}
			mHandlerCatalogItem_xml = null;
		}
		NavigationsUtilityClass.should_intercept_thread = true;
		intent = null;
	}
}
