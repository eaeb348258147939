/*
 * Handles a QR-scan command: Redirect parses the command text, and RedirectDiffered, called at
 * once or later with the completed command, checks the URL and opens the scanner through a
 * QRScannerHandler that keeps the command for sending the result.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.UtilityClass;

public class QRScannerStrategy implements ICommandStrategy {
    private CmdTransferObject cmd_data;
    private Context context;
    private Command cmd;

    @Override
    public void Redirect(CmdTransferObject cmd_data) {
        context = cmd_data.cxt();
        this.cmd_data = cmd_data;

        String cmd_txt = cmd_data.cmdParameters();

        // Empty text skips parsing and leaves cmd as it was, so a new instance ends in _Error.
        if (!cmd_txt.equals(""))
            cmd = WebCommands_Parser.get_QR_Cmd_Params(context, cmd_data.fragment(), new Command(), cmd_txt,this);

        if (cmd == null)
            _Error();
        else if (!cmd.shouldWaitForDeviceParams())
            //call RedirectDiffered if no need to setup "device-parameters"
            RedirectDiffered(cmd);
    }

    @Override
    public void RedirectDiffered(Command cmd) {
        try {
            // A missing command or URL ends with the error toast before the scanner opens.
            if (cmd == null || UtilityClass.IsNullOrEmpty(cmd.getUrl())) {
                _Error();
                return;
            }

            this.cmd = cmd;
            // The handler stores cmd and cmd_data statically, where the later scan result finds
            // them.
            QRScannerHandler qrHandler = new QRScannerHandler(context,this.cmd,cmd_data);
            qrHandler.openQR_Scanner();
        } catch (Exception e) {
            _Error();
        }
    }

    @Override
    public boolean doNeedConnection() {
        return true;
    }

    private void _Error(){
        UtilityClass._ShowErrorToast(context);
        if (!cmd_data.isNav() && context instanceof IFragmentActivity) {
            IFragmentActivity act = ((IFragmentActivity) context);
            act.popContent(true);
        }
    }
}
