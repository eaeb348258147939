/*
 * Launches a catalog item from command parameters. Redirect parses them with this strategy as the
 * callback. If the parsed command need not wait for device parameters, it goes straight on to
 * RedirectDiffered, which passes the item to NextItemProvider. Success and failure both pop the
 * current content unless the transfer object marks a navigation.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.UtilityClass;

public class LaunchItemStrategy implements ICommandStrategy {
	
	private CmdTransferObject cmd_data;
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		// Kept so that RedirectDiffered, _Error and _Exit can reach the context and document tag
		// when RedirectDiffered is called later.
		this.cmd_data=cmd_data;
		Command cmd=null;
		String cmd_txt=cmd_data.cmdParameters();
		// Launch catalog item.
		if(!cmd_txt.equals("")){
			// Get command parameters.
			cmd=WebCommands_Parser.get_launchCatalogItem_Cmd_Params(cmd_data.cxt(),cmd_data.fragment(),new Command(),cmd_txt,this);
		}
		if(cmd!=null){
			// When the command waits for device parameters, nothing more happens here; this
			// strategy was handed to the parser.
			if(!cmd.shouldWaitForDeviceParams())
				RedirectDiffered(cmd);
		}else{ _Error(); }
	}

	@Override
	public void RedirectDiffered(Command cmd) {
		try{
			if(!UtilityClass.IsCatalogItemNullOrEmpty(cmd.getItem())){
				cmd.getItem().setURLQueryString(cmd.getQueryString());
				new NextItemProvider(cmd_data.cxt()).setNextByType(cmd.getItem(),cmd_data.documentTag());
				// The content is popped with error false, after the next item has been set.
				_Exit(false);
			}else 
				_Error();
		}catch(Exception e){
			_Error();
		}
	}
	
	private void _Error(){
		UtilityClass._ShowErrorToast(cmd_data.cxt());
		_Exit(true);
	}
	
	/**
	 * The error flag is passed straight to popContent. Nothing is popped during navigation or when
	 * the context is not an IFragmentActivity.
	 */
	private void _Exit(boolean error){
		if(!cmd_data.isNav()){
			if(cmd_data.cxt() instanceof IFragmentActivity)
				((IFragmentActivity)cmd_data.cxt()).popContent(error);
		}
	}
	
	@Override
	public boolean doNeedConnection() {
		return false;
	}
}
