/*
 * Shows the startup splash, or a change-password dialog when the starting intent asks for one. Two
 * intent flags close it at once. On the password path, the dialog's sign button calls
 * onClickChangePassWord, which runs DataValidated and then ChangePass. ChangePass builds the form
 * fields in setParameters and sends them on a background thread. The reply arrives in
 * mChangePassHandler, which stores the password and finishes, resends, or resets the form. The
 * wantchange flag separates a change the user asked for from a forced one; it picks the command,
 * the prompt text and whether the old password is checked locally.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.Credential_Dialog;
import mc.bluewave.cmap.ui.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Splash extends Activity {
	
	private Thread mThread				= null;
	private LoadingDialog dialog;
	private ArrayList<NameValuePair> parameters;
	private Credential_Dialog authdialog;
	private ProgressBar progress;
	private TextView loading_text;
	private View root;
	/**
	 * True when the user chose to change the password and false when the change is forced. It is
	 * read from the "wantchange" extra only on the password path, and otherwise keeps its default
	 * of true.
	 */
	private boolean wantchange = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE); 
				setContentView(R.layout.splash);
				// Either extra finishes the activity before any view is looked up, so root,
				// progress and loading_text stay null in that case.
				if(getIntent().getBooleanExtra("hasFocus", false) || getIntent().getBooleanExtra("finish", false)) finish();
				else{	
					root = findViewById(R.id.splash);
					root.setBackgroundDrawable(UtilityClass.getSplash(this));
					loading_text = (TextView)findViewById(R.id.splashtext);
					progress = (ProgressBar)findViewById(R.id.progressbar);
					if(getIntent().getBooleanExtra("password", false)){
						wantchange = getIntent().getBooleanExtra("wantchange", true);
						ShowChangePassDialog();
						// A pending shared error dialog is shown once and then cleared, so a later
						// screen does not show it again.
						if(CMAP_Application.error_dialog != null){
							CMAP_Application.error_dialog.show();
							CMAP_Application.error_dialog = null;
						}
					}else showLoading();
				}
			}	
			catch(Exception e){
				Log.e("[Splash]", "Exit ..", e);
				finish();
			}
		}

	/**
	 * Called only after a reply containing "OK"; it saves the value still held in the dialog's
	 * new-password field.
	 */
	private void storeNewPassword() {
		new Preferences(Splash.this).updateUser(authdialog.getPASS());
	}

	/**
	 * Clears all three fields after a rejected change and moves focus back to the old-password
	 * field.
	 */
	protected void refreshMsg(){
		authdialog.getM_loggin().setText("");
		authdialog.getM_loggin().requestFocus();
		authdialog.getM_pass().setText("");
		authdialog.getM_confirm().setText("");
		authdialog.setMessage(UtilityClass.getLabelByUserLanguageName(this, 
					(wantchange)?"L_ChangePass_Msg_Text":"L_MustChangePass_Msg_Text"));
	}
	
	/**
	 * Each call creates a new LoadingDialog and replaces the reference, so hideProgress dismisses
	 * only the most recent one.
	 */
	protected void showProgress() {
        dialog = new LoadingDialog(Splash.this, 
        		UtilityClass.getLabelByUserLanguageName(this, "L_Loading_Text"));
        dialog.show();
    }
    protected void hideProgress(){
	    if(dialog != null) dialog.dismiss();
	}
	/**
	 * Any exception from the views is ignored.
	 */
	private void hideLoading(){
		try {
			progress.setVisibility(View.GONE);
			loading_text.setVisibility(View.GONE);
		} catch (Exception e) {}
	}
	private void showLoading(){
		 try {
			loading_text.setText(UtilityClass.getLabelByUserLanguageName(this, "L_Loading_Text"));
			loading_text.setTextColor(CMAP_Application.progressColor);
			root.setBackgroundDrawable(UtilityClass.getSplash(this));
		} catch (Exception e) {}
		 
	}
	
	/**
	 * The dialog and its listeners are built on the first call only; later calls show the existing
	 * instance. Cancelling the dialog closes the activity.
	 */
	private void ShowChangePassDialog()  {
		hideLoading();
		if(authdialog == null){
			authdialog = new Credential_Dialog(this,true,true,false);
			authdialog.cancel(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			authdialog.getM_sign().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClickChangePassWord();
				}	
			});
		}else authdialog.show();
	}
	
	/**
	 * In this dialog the login field holds the old password, the password field the new one, and
	 * the confirm field its repeat.
	 */
	private void onClickChangePassWord() {
		String OldPwd = authdialog.getLOG();
		String NewPwd = authdialog.getPASS();
		String NewPwdConfirm = authdialog.getConfirmPASS();
		if (DataValidated(OldPwd, NewPwd, NewPwdConfirm)) ChangePass();
	}
	
	/**
	 * Checks run in order and stop at the first failure, each setting a message and focusing the
	 * field: empty old, empty new, empty confirm, then a mismatch. For example, new "b" with
	 * confirm "c" shows the confirm error and clears the confirm field.
	 */
	private boolean DataValidated(String OldPwd, String NewPwd, String NewPwdConfirm) {
		if(UtilityClass.IsNullOrEmpty(OldPwd)){
			authdialog.getM_loggin().requestFocus();
			authdialog.setMessage(
					UtilityClass.getLabelByUserLanguageName(this, "L_Required_Text"));
			return false;
		}else if(UtilityClass.IsNullOrEmpty(NewPwd)){
			authdialog.getM_pass().requestFocus();
			authdialog.setMessage(
					UtilityClass.getLabelByUserLanguageName(this, "L_Required_Text"));
			return false;
		}else if(UtilityClass.IsNullOrEmpty(NewPwdConfirm)){
			authdialog.getM_confirm().requestFocus();
			authdialog.setMessage(
					UtilityClass.getLabelByUserLanguageName(this, "L_Required_Text"));
			return false;
		} else if (!NewPwdConfirm.equals(NewPwd)) {
			authdialog.setMessage(
				UtilityClass.getLabelByUserLanguageName(this, "L_PwdConfirmError_Text"));
			authdialog.getM_confirm().setText("");
			authdialog.getM_confirm().requestFocus();
			return false;	
		}else if(wantchange){
			if(!UtilityClass.IsNullOrEmpty(CMAP_Application.PASSWORD)){
				if(!OldPwd.equals(CMAP_Application.PASSWORD)){
					authdialog.setMessage(
							UtilityClass.getLabelByUserLanguageName(this, "L_OldPwdError_Text"));
					authdialog.getM_loggin().setText("");
					authdialog.getM_loggin().requestFocus();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * The list is rebuilt on every call, so a resend after "SESSION_NEXT" carries the dialog's
	 * current values.
	 */
	private void setParameters(){
		parameters = new ArrayList<NameValuePair>();
		String value = (wantchange)?"wantchangepassword":"mustchangepassword";
		parameters.add(new BasicNameValuePair("cmd", value));
			Log.i("[CMD]", " "+value);
		parameters.add(new BasicNameValuePair("Login", CMAP_Application.LOGGIN));
			Log.i("[Login]", " "+CMAP_Application.LOGGIN);
		parameters.add(new BasicNameValuePair("OldPassword", authdialog.getLOG()));
		parameters.add(new BasicNameValuePair("NewPassword", authdialog.getPASS()));
		parameters.add(new BasicNameValuePair("ConfirmPassword", authdialog.getConfirmPASS()));
	}
	
	public void ChangePass(){
			if(RemoteUtilityClass.isInternetOn(this)) {
				try {
					showProgress();
					setParameters();
						// The reply is delivered to mChangePassHandler, whose message data carries
						// the server text under "RESPONSE".
						mThread = RemoteUtilityClass.performOnBackgroundThread(this, mChangePassHandler, 
					   			"ChangePass", 
					   			CMAP_Application.PROVIDER_URL, 
					   			RemoteUtilityClass.FormEntity("ChangePass", parameters), 
					   			null, null, null);
				} catch (Exception e) {}
			} 
			else{
				// Offline, the activity shows a toast and closes instead of leaving the dialog
				// open.
				if (mThread!=null) mThread.interrupt();
				UtilityClass.show_Toast(this, UtilityClass
						.getLabelByUserLanguageName(this, "L_ConnectionFail_Text"));
				finish();
			}
			
	}

	/**
	 * Any reply containing "OK" counts as success. "SESSION_NEXT", compared case-insensitively,
	 * sends the request again. "SESSION" only hides the progress dialog. Any other text shows a
	 * failure toast, resets the form and shows a pending error dialog.
	 */
	private final Handler mChangePassHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("RESPONSE");
				Log.i("[Change Pass Response]", ""+str );
			hideProgress();
			if(str.contains("OK")){
				storeNewPassword();
				// On a forced change, the user context is validated again before closing.
				if(!wantchange) UtilityClass.GetValidatedUserCxt(Splash.this);	
				finish();
			}
			else if(str.equalsIgnoreCase("SESSION_NEXT")) ChangePass();
			else if(!str.equalsIgnoreCase("SESSION")){
				UtilityClass.show_Toast(Splash.this, 
						UtilityClass.getLabelByUserLanguageName(Splash.this, "L_ChangePass_KO_Text"));
				refreshMsg();
				if(CMAP_Application.error_dialog!=null){
					CMAP_Application.error_dialog.show();
					CMAP_Application.error_dialog = null;
				}
			}	
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UtilityClass.refreshSplashOnUI(this, root,
				((progress != null) && (progress.isShown())));
		
	}
	
	/**
	 * Finishing on pause means that leaving the screen always ends the splash instead of resuming
	 * it later.
	 */
	@Override
	protected void onPause() {
		Log.i("[PAUSE SPLASH]", "splash ended!");
		finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before the reference is dropped, and the shared error dialog is
		// cleared as well.
		if(authdialog != null) {
			if(authdialog.isShowing()) authdialog.dismiss();
			authdialog = null;
		}
		CMAP_Application.error_dialog = null;
		UtilityClass.SystemGC();
		Log.i("[PAUSE SPLASH]", "splash ended!");
	}

}
