/*
 * Four independent string lists with plain getters and setters. Each setter stores the given list
 * itself, and each getter returns that same list, so a change made through a returned list is seen
 * by every later reader.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

/**
 * The choices offered by the Settings screen. A list the server did not send stays null.
 */
public class SettingList {

	/**
	 * No field is initialised, so each getter returns null until its setter has run, and callers
	 * must check before iterating.
	 */
	private ArrayList<String> currencyList;
	private ArrayList<String> volumeUnitList;
	private ArrayList<String> distanceUnitList;
	private ArrayList<String> dateFormatList;

	public ArrayList<String> getCurrencyList() {
		return currencyList;
	}

	public void setCurrencyList(ArrayList<String> currencyList) {
		this.currencyList = currencyList;
	}

	public ArrayList<String> getVolumeUnitList() {
		return volumeUnitList;
	}

	public void setVolumeUnitList(ArrayList<String> volumeUnitList) {
		this.volumeUnitList = volumeUnitList;
	}

	public ArrayList<String> getDistanceUnitList() {
		return distanceUnitList;
	}

	public void setDistanceUnitList(ArrayList<String> distanceUnitList) {
		this.distanceUnitList = distanceUnitList;
	}

	public ArrayList<String> getDateFormatList() {
		return dateFormatList;
	}

	public void setDateFormatList(ArrayList<String> dateFormatList) {
		this.dateFormatList = dateFormatList;
	}
}
