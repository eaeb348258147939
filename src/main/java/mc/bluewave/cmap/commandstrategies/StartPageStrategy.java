/*
 * Sends the user to the start screen of their start mode, and shows the generic error toast if
 * that call throws.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * Goes to the start screen of the user's start mode (home, launcher or index).
 */
public class StartPageStrategy implements ICommandStrategy {

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		try {
			UtilityClass.StartHomePage(cmd_data.cxt());
		} catch (Exception e) {
			UtilityClass._ShowErrorToast(cmd_data.cxt());
		}
	}

	@Override
	public void RedirectDiffered(Command cmd) {
		// Not used: this command is not redirected later.
	}

	@Override
	public boolean doNeedConnection() {
		// Reports no need for a connection, unlike the login strategies.
		return false;
	}
}
