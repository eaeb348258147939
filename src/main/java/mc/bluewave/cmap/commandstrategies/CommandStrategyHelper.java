/*
 * Finds which command marker a URL contains and builds the matching strategy by reflection. Each
 * key is a command marker, and its value is a class-name stem. The package prefix and the Strategy
 * suffix are added to the stem, so cmd:callme yields
 * mc.bluewave.cmap.commandstrategies.CallMeStrategy. The map is filled once when the class loads
 * and is read-only after that.
 */
package mc.bluewave.cmap.commandstrategies;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.tools.UtilityClass;

public class CommandStrategyHelper {
	
	/**
	 * Two keys, cmd:refreshprofile and cmd:externalauthenticationvalidated, share the
	 * GetUserContext stem, so both build the same strategy.
	 */
	private static final Map<String, String> mCommandStrategies 
	  = Collections.unmodifiableMap(new HashMap<String, String>() {
	     private static final long serialVersionUID = -4639618349373203033L;
	     {
	         put("cmd:resetApp","ResetApplication");
	         put("cmd:authenticate","Session");
	         put("cmd:login","ActivPortalLoginWebPage");
	         put("cmd:mustupdateprofile","MustUpdateUserProfile");
	         put("cmd:mustchangepassword","MustChangeUserPassword");
	         put("cmd:refreshprofile","GetUserContext");
	         put("cmd:externalauthenticationvalidated","GetUserContext");
	         put("cmd:logoff","LogOffUser");
	         put("cmd:geolocation","GeoLocation");
	         put("cmd:getCameraMedia","Media");
	         put("cmd:postdata","PostData");
	         put("cmd:callme","CallMe");
	         put("cmd:goToStartPage","StartPage");
	         put("cmd:launchCatalogItem","LaunchItem");
	         put("cmd:OpenURL","OpenUrl");
	         put("cmd:sendemail","SendEmail");
	         put("cmd:readqrcode","QRScanner");
	         put("cmd:refreshcatalognotif","CatalogNotification");
	         put("cmd:back","OnDocumentBack");
	     }
	 });
	
	public static ICommandStrategy getCommandStrategy(String url){
		try{
			// Keys are tried in HashMap iteration order, which is not defined, and the first key
			// found in the URL decides.
			for(String cmd : mCommandStrategies.keySet()){
				if(UtilityClass.ContainString(url, cmd, true)){
					String class_name="mc.bluewave.cmap.commandstrategies."+mCommandStrategies.get(cmd)+"Strategy";
					// The class must have a public no-argument constructor. Any reflection
					// failure, such as a missing class, is logged and gives null.
					return (ICommandStrategy) Class.forName(class_name).getConstructor().newInstance();
				}
			}
		}catch(Exception e){
			Log.e("[Command Strategy]", "Error", e);
		}
		// Null also results when the URL contains no key.
		return null;
	}
}
