/*
 * Shows the change-password dialog with the flags false and true. If showing it throws, an error
 * toast appears instead. It asks for a connection and has no deferred step.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class MustChangeUserPasswordStrategy implements ICommandStrategy {
	
	@Override
	public void Redirect(final CmdTransferObject cmd_data) {
		try{
			UtilityClass.ShowChangePassDialog(cmd_data.cxt(),false,true);
		}catch(Exception e){
			UtilityClass._ShowErrorToast(cmd_data.cxt());
		}
	}
	
	@Override
	public void RedirectDiffered(Command cmd) {
		// Not used: this command is not redirected later.
	}
	
	@Override
	public boolean doNeedConnection() {
		return true;
	}
}
