/*
 * Starts crash reporting and then fills the inherited static settings with this app's values.
 * onCreate runs the parent setup, then ACRA, then _Initialize. _Initialize reads package info and
 * sets the licences address, drawables, progress color and sender ID.
 */
package com.jalneno.pt;

import java.io.File;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

// ACRA.init does nothing on an application without this annotation.
@ReportsCrashes(formKey = "")
public class FextApplication extends CMAP_Application {

	public FextApplication() {
		super();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		
		_Initialize();
	}
	
	private void _Initialize(){
		_PackageInfo();		
		// If the system property is set, it replaces the built-in licences address.
		DOMAIN_URL = System.getProperty("portal.licences", "https://www.fleet.example/mobile/PT/AvailableCountries.prod.xml");
		res_Home = R.drawable.fext_home;	
		res_Launcher = R.drawable.fext_launcher;
		res_logo = R.drawable.fext_logo;
		res_splash = R.drawable.fext_sp_screen;
		progressColor = StyleUtilityClass.Color("#a8a5a1");
		Project_ID = "YOUR_GCM_SENDER_ID";
	
	}
	
	@Override
	public File getCacheDir() {
		// Cache lookups are sent to the internal files directory, which the system does not clear
		// when storage runs low.
		return getFilesDir();
	}
}
