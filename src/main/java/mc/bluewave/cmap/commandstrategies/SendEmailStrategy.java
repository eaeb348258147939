/*
 * Opens an email composer for a mail command, downloading an attachment first when the parsed
 * command has one. Without an attachment, Redirect launches the email at once. With one,
 * _SetAttachment starts a background download and mHandler launches the email when the download
 * replies. Launching the email, or failing to, ends in _Exit, as does the offline path.
 */
package mc.bluewave.cmap.commandstrategies;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;

public class SendEmailStrategy implements ICommandStrategy{

	private CmdTransferObject cmd_data;
	// data of MailTo URI scheme
		private Command data_cmd;
		
		private LoadingDialog dialog;
		
		private Thread mThread;
		
		 @Override
		public void Redirect(CmdTransferObject cmd_data) {
				this.cmd_data = cmd_data;
	        
			 
				String cmd_txt = cmd_data.cmdParameters();
				boolean launch_email = true;
				// set MailTo URI scheme if any
				if (!cmd_txt.equals("")) {
					data_cmd = WebCommands_Parser.get_Email_Cmd_Params(cmd_data.cxt(), new Command(), cmd_txt,this);
					if (data_cmd != null && data_cmd.hasEmailAttachement()) {
						// download and Save Attachment file
						launch_email = false;
						_SetAttachment();
					}
				}
				// launch Email Intent
				if (launch_email)
					_LaunchEmail();
			}
	
		/** set attachment file **/
		private void _SetAttachment(){
			
			if(RemoteUtilityClass.isInternetOn(cmd_data.cxt())) {
				try {
					dialog = new LoadingDialog(cmd_data.cxt(),UtilityClass.getLabelByUserLanguageName(cmd_data.cxt(), "L_Loading_Text"));
					dialog.show();
					// Kept so that a later offline call can interrupt a download that is still
					// running.
					mThread = RemoteUtilityClass.performOnBackgroundThread(cmd_data.cxt(), data_cmd, mHandler);
				} catch (Exception e) {
					// As for a failed download, the email is launched without the attachment.
					_HideProgress();
					_LaunchEmail();
				}
			}
			else{
				if(mThread!=null && mThread.isAlive())
					mThread.interrupt();
				
				UtilityClass.show_Toast(cmd_data.cxt(),UtilityClass.getLabelByUserLanguageName(cmd_data.cxt(), "L_ConnectionFail_Text"));
				_Exit();
			}
		}

		// launch Email Intent
		private void _LaunchEmail(){
				try {
					// With no parsed command, the composer starts with null data and no address.
					if(data_cmd!=null)
						UtilityClass._StartEmail(cmd_data.cxt(), data_cmd,data_cmd.getmEmail());
					else
						UtilityClass._StartEmail(cmd_data.cxt(), null,null);
						
					_Exit();
				} catch (Exception e) {
					_Exit();
				}
		}
		
		// download Attachment file Handler
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String res=msg.getData().getString("RESPONSE");
				Log.i("[PostEmail Result]", ""+res);
				_HideProgress();
				
				// SESSION saves the session and stops without opening the email or leaving the
				// content; any other reply, failures included, opens the email.
				if(res.equalsIgnoreCase("SESSION"))
					RemoteUtilityClass._SaveSession(cmd_data.cxt());
				else 
					_LaunchEmail();
			}
		};
		
		 // quit the current content
		 private void _Exit(){
			 // Leaves the current content only when cmd_data.isNav() is false and the context
			 // implements IFragmentActivity.
			 if(!cmd_data.isNav() && cmd_data.cxt() instanceof IFragmentActivity){
					IFragmentActivity act=((IFragmentActivity) cmd_data.cxt()) ;   
					act.popContent(true);
			}
		 }
		 
		 // hide ProgressBar
		 private void _HideProgress(){
		    if(dialog!=null && dialog.isShowing())
				dialog.dismiss();
		 }

		 /**
		  * Left empty: Redirect does all the work itself.
		  */
		 @Override
		 public void RedirectDiffered(Command cmd) {
			
		 }

		 @Override
		 public boolean doNeedConnection() {
			 return true;
		 }

}
