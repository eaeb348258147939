/*
 * Loads a URL from command parameters into the command's web view. Redirect parses the parameters,
 * then openUrl posts to the UI thread, which starts an AsyncTask. Cookies are synced in
 * onPreExecute and the background step does nothing, so onPostExecute loads the URL only after the
 * sync. Missing parameters or an empty URL show an error toast and pop the content unless
 * navigating.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class OpenUrlStrategy implements ICommandStrategy {
	
	private Context context;
	private CmdTransferObject cmd_data;
	private Command open_url_cmd;
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		this.cmd_data=cmd_data;
		this.context=cmd_data.cxt();
		String cmd_txt=cmd_data.cmdParameters();
		// Open URL
		if(!cmd_txt.equals("")){
			// Get command parameters.
			open_url_cmd=WebCommands_Parser.get_openURL_Cmd_Params(context,new Command(),cmd_txt);
		}
		if(open_url_cmd!=null){
			if(!UtilityClass.IsNullOrEmpty(open_url_cmd.getUrl())){
				openUrl();
			}else	_Error();
		}else{ _Error(); }
	}
	
	@Override
	public void RedirectDiffered(Command cmd) {
		// Not used: this command is not redirected later.
	}
	
	/**
	 * context must be an Activity. An AsyncTask has to be started on the UI thread, which is why
	 * the work is posted there.
	 */
	private void openUrl(){
		((Activity) context).runOnUiThread(new Runnable(){
			public void run(){
				try{
    				if(!UtilityClass.IsNullOrEmpty(open_url_cmd.getUrl())){
						new CookiesManager().execute();
					}else
					    _Error();
				}catch(Exception e){
					_Error();
				}
			}
		});
	
	}
	
	private void _Error(){
			UtilityClass._ShowErrorToast(context);
			if(!cmd_data.isNav()){
				if(context instanceof IFragmentActivity)
					((IFragmentActivity)context).popContent(true);
			}
	}
	
	// Need connection.
	@Override
	public boolean doNeedConnection() {
		return true;
	}
	
	private class CookiesManager extends AsyncTask<Void, Void, Boolean>{
		   
		@Override
		protected void onPreExecute(){
			// The sync uses the web view's own context rather than the strategy's context.
			RemoteUtilityClass._SyncCookieManager(cmd_data.web().getContext());
		    super.onPreExecute();
	    }
	     
		@Override
		protected Boolean doInBackground(Void... param){
			 // The result is not used; the task only orders the load after onPreExecute.
			 return false;
		}
	     	     
	     @Override
	     protected void onPostExecute(final Boolean result){
	    	 // Runs on the UI thread, so the web view can be touched here.
	    	 cmd_data.web().loadUrl(open_url_cmd.getUrl());
	     }
	}
}
