/*
 * Refreshes document notification counts when the catalog notification command arrives. Only
 * Redirect does any work, and it asks for a connection. RedirectDiffered does nothing.
 */
package mc.bluewave.cmap.commandstrategies;

import android.util.Log;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;

public class CatalogNotificationStrategy implements ICommandStrategy {
	
	@Override
	public boolean doNeedConnection() {
		return true;
	}

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		Log.e("[Command]","refresh Notifications");
		// When IsUserPublic returns true, nothing happens: no dialog is shown and no request is
		// made.
		if(!LoginUtilityClass.IsUserPublic()){
			// The loading dialog is shown before the request and handed to it, with null as the
			// second argument.
			final LoadingDialog prg=new LoadingDialog(cmd_data.cxt(),UtilityClass.getLabelByUserLanguageName(cmd_data.cxt(),"L_Loading_Text"));
			prg.show();
			RemoteUtilityClass.getDocumentsNotifsCounts(cmd_data.cxt(), null, prg);
		}
	}
	
	@Override
	public void RedirectDiffered(Command cmd) {
		// Not used: this command is not redirected later.
	}
}
