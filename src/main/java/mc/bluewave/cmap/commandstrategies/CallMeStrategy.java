/*
 * Handles the call-me command with the post-data base behavior; its parameter setup only passes
 * the text to the parent class.
 */
package mc.bluewave.cmap.commandstrategies;

public class CallMeStrategy extends PostDataBase {
	
	// *************************************************************
	// ### Part to set call me request parameter.
	// *************************************************************
	
	@Override
	protected void setCommandParameters(String cmd_txt) {
		super.setCommandParameters(cmd_txt);
	}
}
