/*
 * Shows the log-out confirmation dialog and gives it a callback. That callback pops the current
 * content when cmd_data.isNav() is false and the context is an IFragmentActivity.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * Asks the user to confirm the log-out. OK logs out (UtilityClass.Authenticate); Cancel leaves the
 * page, or pops it when the command came with the page's load rather than from a click.
 */
public class LogOffUserStrategy implements ICommandStrategy {

	@Override
	public void Redirect(final CmdTransferObject cmd_data) {
		final Context cxt = cmd_data.cxt();
		try {
			// The wrapper is set before the dialog is built, because the next call hands
			// cmd_data.methodWrp to the dialog.
			cmd_data.setMethodsWrapper(new CmdTransferObject.MethodsWrapper() {
				@Override
				public void onFinish() {
					// Any other kind of context skips the pop.
					if (!cmd_data.isNav() && cxt instanceof IFragmentActivity)
						((IFragmentActivity) cxt).popContent(false);
				}
			});
			UtilityClass._SetLogOutDialog(cxt, cmd_data.methodWrp, null, null);
		} catch (Exception e) {
			UtilityClass._ShowErrorToast(cxt);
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
