package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * The page's own back button: the main activity gets a back key, as if the user pressed it.
 */
public class OnDocumentBackStrategy implements ICommandStrategy {

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		// There is no try/catch here, so unlike the other strategies an exception from this call
		// reaches the caller.
		UtilityClass._CallBackButtonEvent(cmd_data.cxt());
	}

	@Override
	public void RedirectDiffered(Command cmd) {
		// Not used: this command is not redirected later.
	}

	@Override
	public boolean doNeedConnection() {
		// Reports no need for a connection.
		return false;
	}
}
