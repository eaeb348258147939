/*
 * Starts the map flow. It clears earlier geo values, installs a fresh GeoCommand in the shared
 * application field, lets the parser fill it from the command's parameters, saves it to
 * preferences and then navigates from the calling fragment.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.location.GeoCommand;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;

/**
 * Opens the map screens: the previous map state is dropped, a new GeoCommand is read from the
 * command's JSON (destination, categories, point, view and road mode, zoom, distance...) and
 * stored, then MapDataController_Fragment is pushed from the calling fragment.
 */
public class GeoLocationStrategy implements ICommandStrategy {

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		Context cxt = cmd_data.cxt();
		try {
			// The reset and the new GeoCommand come first, so nothing from an earlier map request
			// carries into this one.
			Locations_Helper.ResetGeoValues(cxt);
			CMAP_Application.geoCommand = new GeoCommand();
			String cmd_txt = cmd_data.cmdParameters();
			// With null or empty parameters, the fresh GeoCommand is saved with its own defaults.
			if (!UtilityClass.IsNullOrEmpty(cmd_txt))
				WebCommands_Parser.setGeoCommand(cxt, cmd_txt);
			new Preferences(cxt).setGeoCommand();
			UtilityClass.Go_GeoLocations(cxt, cmd_data.fragment());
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
