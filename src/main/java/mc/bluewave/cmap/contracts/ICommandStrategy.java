/*
 * A strategy handles a command now through Redirect or later through RedirectDiffered, and
 * doNeedConnection says whether it needs a connection.
 */
package mc.bluewave.cmap.contracts;

import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;

/**
 * Runs one "cmd:" command. Implementers are loaded by name and need a public no-argument
 * constructor.
 */
public interface ICommandStrategy {
    public void Redirect(CmdTransferObject cmd_data);

    public void RedirectDiffered(Command cmd);

    public boolean doNeedConnection();
}
