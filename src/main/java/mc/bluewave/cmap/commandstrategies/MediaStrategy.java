/*
 * Starts the camera media command. It parses the parameters into a Command with this strategy as
 * the callback. Unless device parameters must be awaited, it gives the command to MediaHandler to
 * begin capture or picking. An empty parameter string, a parse that gives null, or a command
 * without a URL shows an error toast and pops the content unless navigating.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.UtilityClass;

public class MediaStrategy implements ICommandStrategy {
	
	private Context context;
	private CmdTransferObject cmd_data;
	private Command cmd;
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		this.context = cmd_data.cxt();
		this.cmd_data=cmd_data;

		// If this string is empty, cmd stays at its field value, which is null for a new instance,
		// so the error path runs.
		String cmd_txt=cmd_data.cmdParameters();
		//Set up command for camera media.
		if(!cmd_txt.equals("")){
			// Get command parameters.
			cmd=WebCommands_Parser.get_Cam_Cmd_Params(context,cmd_data.fragment(), new Command("cmd:GetCameraMedia"), cmd_txt,this);
		}
		if(cmd!=null){
			if(!cmd.shouldWaitForDeviceParams())
				RedirectDiffered(cmd);
			}else{ _Error(); }
	}
	
	@Override
	public void RedirectDiffered(Command cmd) {
		try{
			if(cmd==null || UtilityClass.IsNullOrEmpty(cmd.getUrl())){
				_Error();
				return;
			}
			// The deferred call's command replaces the one stored by Redirect.
			this.cmd=cmd;
			// This constructor stores the command in MediaHandler's static fields, where the later
			// activity result will find it.
			MediaHandler handler=new MediaHandler(context,cmd,cmd_data);
			handler.setNextMediaIntent();
		}catch(Exception e){
			_Error();
		}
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


}
