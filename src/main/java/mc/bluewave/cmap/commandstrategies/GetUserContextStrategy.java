/*
 * Fetches the validated user context when its command arrives and asks for a connection. Any
 * exception is dropped without a message, and there is no deferred step.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class GetUserContextStrategy implements ICommandStrategy {
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		try{
			UtilityClass.GetValidatedUserCxt(cmd_data.cxt());
		}catch(Exception e){
			
		}
	}

	@Override
	public boolean doNeedConnection() {
		return true;
	}
	
	@Override
	public void RedirectDiffered(Command cmd) {
		// Not used: this command is not redirected later.
	}
}
