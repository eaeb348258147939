/*
 * Resets the application when the current user holds the CMAP_ResetEnvironment_Access right; a
 * user without it gets a toast, and with no user set nothing happens.
 */
package mc.bluewave.cmap.commandstrategies;

import android.util.Log;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * reset the application if the user has the right to
 */
public class ResetApplicationStrategy implements ICommandStrategy {

    @Override
    public void Redirect(CmdTransferObject cmd_data) {
        if (CMAP_Application.user != null) {
            if (CMAP_Application.user._HasRight("CMAP_ResetEnvironment_Access")) {
                UtilityClass._ResetApplication(cmd_data.cxt());
                Log.e("[Command]", "reset application");
            } else {
                UtilityClass.show_Toast(cmd_data.cxt(), UtilityClass.getLabelByUserLanguageName(cmd_data.cxt(), "L_UserResetAppNoRight_Text"));
            }
        }
    }

    @Override
    public boolean doNeedConnection() {
        // RedirectHandler therefore refuses this command while offline.
        return true;
    }

    /**
     * Left empty: Redirect never defers to it.
     */
    @Override
    public void RedirectDiffered(Command cmd) {

    }
}
