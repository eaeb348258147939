/*
 * Chooses an ICommandStrategy for the transfer object's URL through CommandStrategyHelper and runs
 * it.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * Processes different "cmap url" commands
 */
public class RedirectHandler {

    private CmdTransferObject dto;

    public RedirectHandler(CmdTransferObject dto) {
        this.dto = dto;
    }

    /**
     * Based on the type of the command, an appropriate processing is performed.
     */
    public void excute() {
        executeStrategy(CommandStrategyHelper.getCommandStrategy(dto.url()));
    }

    /**
     * With no strategy, the URL goes to UtilityClass.StartSysIntent. When offline with a strategy
     * that needs a connection, a no-connection toast is shown; otherwise the strategy's Redirect
     * runs. An exception from any branch also falls back to StartSysIntent.
     */
    private void executeStrategy(ICommandStrategy commandStrategy) {
        try {
            if (commandStrategy == null)
                UtilityClass.StartSysIntent(dto.cxt(), dto.url(), null);

            else if (!RemoteUtilityClass.isInternetOn(dto.cxt()) && commandStrategy.doNeedConnection())
                UtilityClass.show_Toast(dto.cxt(), UtilityClass.getLabelByUserLanguageName(dto.cxt(), "L_No_Conn_Text"));

            else if (commandStrategy != null){
                commandStrategy.Redirect(dto);
            }
        } catch (Exception e) {
            UtilityClass.StartSysIntent(dto.cxt(), dto.url(), null);
        }
    }

}
