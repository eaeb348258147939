/*
 * Starts one re-login when the page reports an expired session. The first command to arrive clears
 * sessionMutexFlag, saves the session and starts StartManager with session_expired set. Any
 * command that arrives while the flag is cleared only marks the flip view for refresh.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * The page says the session expired: the screen is remembered (so it reloads after the new login,
 * see HTML_Activity._Check_Session) and the login starts again through StartManager, once at a
 * time as the HTTP layer does it.
 */
public class SessionStrategy implements ICommandStrategy {

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		Context cxt = cmd_data.cxt();
		try {
			// This class clears the flag and never sets it again, so a second command during the
			// re-login takes the else branch.
			if (CMAP_Application.sessionMutexFlag) {
				CMAP_Application.sessionMutexFlag = false;
				RemoteUtilityClass._SaveSession(cxt);
				Intent intent = new Intent(cxt, StartManager.class);
				Bundle extras = new Bundle();
				// The receiving activity must read this same key.
				extras.putBoolean("session_expired", true);
				intent.putExtras(extras);
				UtilityClass.StartActivity(cxt, intent);
			} else {
				// a re-login is already under way
				CMAP_Application.shouldRefreshFlipViewAfterSession = true;
			}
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
