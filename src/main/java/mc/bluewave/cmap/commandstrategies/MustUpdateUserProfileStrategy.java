/*
 * Opens the update-profile web page from the command's context. Any exception from that call is
 * caught and shown as the generic error toast instead of reaching the caller.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * The server requires a profile update: the update-profile web page opens. It ends with
 * cmd:refreshprofile (GetUserContextStrategy).
 */
public class MustUpdateUserProfileStrategy implements ICommandStrategy {

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		try {
			UtilityClass.OpenUpdateUserProfileWebPage(cmd_data.cxt(), false);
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
		return true;
	}
}
