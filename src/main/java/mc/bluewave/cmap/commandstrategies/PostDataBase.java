/*
 * Posts a command's form data to a web server and tells the user how it went. Redirect parses the
 * command text into data_cmd. When the command does not wait for device parameters, Redirect calls
 * RedirectDiffered at once; otherwise RedirectDiffered has to be called with the completed
 * command. RedirectDiffered checks the URL, shows a loading dialog and starts a background request
 * whose reply reaches mHandler. mHandler hides the dialog, reacts to the reply and leaves the
 * current content. Subclasses can replace the feedback through onPostSuccess and onPostError, or
 * the request through sendPostData and setCommandParameters.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;

public class PostDataBase implements ICommandStrategy  {

	protected Context mCxt;
	protected Command data_cmd;
	protected Fragment fragment;
	
	private CmdTransferObject cmd_data;
	private LoadingDialog dialog;
	private Thread mThread;
	
	protected String ContentType;
	
	/**
	 * Receives the background request's reply, stored under the RESPONSE key, on the thread that
	 * created this handler.
	 */
	protected final Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			String res=msg.getData().getString("RESPONSE");
			Log.i("[PostData Result]", ""+res);
			_HideProgress();
			
			// CONN_KO calls onPostError, SESSION stores the activity's intent in
			// CMAP_Application.sessionIntent without a toast, and Server-Error (matched
			// case-sensitively) shows nothing; any other reply counts as success.
			if(res.equalsIgnoreCase("CONN_KO")){
				onPostError(res);
			}
			else if(res.equalsIgnoreCase("SESSION")){
				CMAP_Application.sessionIntent=((Activity)mCxt).getIntent();
			}
			else if(!res.equals("Server-Error")){
				onPostSuccess();
			}
			
			// Runs after every reply, whatever its value.
			_Exit();
		}
	};
	
	protected void onPostSuccess(){
		UtilityClass.show_Toast(mCxt,UtilityClass.getLabelByUserLanguageName(mCxt, "L_PostDataSuccess_Text"));
	}
	
	protected void onPostError(String error){
		UtilityClass.show_Toast(mCxt,UtilityClass.getLabelByUserLanguageName(mCxt, "L_PostDataErrorMsg_Text"));
	}
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		mCxt=cmd_data.cxt();
	 	fragment=cmd_data.fragment();
		this.cmd_data=cmd_data;
		
		// acquiring PostParams from cmd or set it
        if (!UtilityClass.IsNullOrEmpty(cmd_data.cmdParameters()))
               setCommandParameters(cmd_data.cmdParameters());
		
		if(data_cmd==null)
			_Error();
		
		//call RedirectDiffered if no need to setup "device-parameters"
		else if(!data_cmd.shouldWaitForDeviceParams())
			RedirectDiffered(data_cmd);
	}
	///@param cmd must be a completed postparam command, i.e must include device-parameters if any
	@Override
	public void RedirectDiffered(Command cmd) {
		// send postParams
		try {
			data_cmd = cmd;

			if (cmd != null && !UtilityClass.IsNullOrEmpty(cmd.getUrl()))
				_SendPostData();
			else
				_Error();
		} catch (Exception e) {
			_Error();
		}
	}
	
	/** WebServer postData request **/
	private void _SendPostData(){
		// When offline, no dialog is shown and the connection-failure toast is followed by _Exit.
		if(RemoteUtilityClass.isInternetOn(mCxt)){
			try {
				dialog = new LoadingDialog(mCxt,UtilityClass.getLabelByUserLanguageName(mCxt, "L_Loading_Text"));
				dialog.show();
				sendPostData();
			} catch (Exception e) {
				_HideProgress();
				_Error();
			}
		}
		else{
			if(mThread!=null && mThread.isAlive())
				mThread.interrupt();
			UtilityClass.show_Toast(mCxt,UtilityClass.getLabelByUserLanguageName(mCxt, "L_ConnectionFail_Text"));
			_Exit();
		}
	}

	protected void sendPostData(){
		// The command's query string becomes name-value pairs sent as form data, and the reply
		// arrives through mHandler.
		RemoteUtilityClass.performOnBackgroundThread(mCxt,mHandler, "Cmd:PostData",data_cmd.getUrl(),
				RemoteUtilityClass.FormEntity("Cmd:PostData",WebCommands_Parser._QueryToNameValuePair(data_cmd.getQueryString())),null,null,null);
	}
	
	protected void setCommandParameters(String cmd_txt){
		data_cmd=WebCommands_Parser.get_PostData_Cmd_Params(mCxt, fragment,new Command(),cmd_txt,this);
	}
	
	private void _Error(){
		UtilityClass._ShowErrorToast(mCxt);
		_Exit();
	}
	
	private void _Exit() {
		// Leaves the current content only when cmd_data.isNav() is false and the context
		// implements IFragmentActivity.
		if (!cmd_data.isNav() && mCxt instanceof IFragmentActivity) {
			IFragmentActivity act = ((IFragmentActivity) mCxt);
			act.popContent(true);
		}
	}
	
	private void _HideProgress() {
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
	}
	
	
	/**
	 * Always true, so RedirectHandler shows a no-connection toast instead of running this strategy
	 * offline.
	 */
	@Override
	public boolean doNeedConnection() {
		return true;
	}
}
