/*
 * Resolves analytics providers by name from the map kept on CMAP_Application and registers the
 * configured provider when a name is missing. Only the name "xiti", in any letter case, maps to a
 * provider, and each registration stores a new XitiTagger.
 */
package mc.bluewave.cmap.analytics;

import android.content.Context;
import android.util.Log;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IAnalyticProvider;

public class ServiceLocator {

	private final static String _ProviderName = "xiti";
	
	public static void AddService(String ServiceName, IAnalyticProvider aService) {
		CMAP_Application.services.put(ServiceName, aService);
	}
	
	/**
	 * Registration stores the provider under the configured provider name, so a different
	 * serviceName can still find no entry afterwards.
	 */
	public static IAnalyticProvider GetService(Context mContext,String serviceName) {
		
		if (!CMAP_Application.services.containsKey(serviceName)) {
			 RegisterAnalyticsService(mContext);
		}
		
		return CMAP_Application.services.get(serviceName);
		
	}
	public static void RegisterAnalyticsService(Context mContext) {
		// When analytics is disabled or the name is unknown, nothing is registered.
		if (CMAP_Application.config.isAnalyticsEnabled()) {
			final String providerName = CMAP_Application.config.getAnalyticsProvider();
			IAnalyticProvider serviceObject = _GetProvider(providerName);
			if (serviceObject != null)
			{
				AddService(providerName,serviceObject);
				Log.e("[Analytics Provider]","Registred");
			}
		}
	}
	private static IAnalyticProvider _GetProvider(String providerName) {
		
		if (providerName.equalsIgnoreCase(_ProviderName))
		{
			return XitiTagger.getInstance();
		}
		return null;
	}
}
