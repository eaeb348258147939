/*
 * Models a point of interest whose id and LatLng position are fixed by the constructor and have no
 * setters; contact and address details are set afterwards. Name, address and description pass
 * through UtilityClass.normalizeString before being stored, while every other setter stores its
 * argument as given. Fields that are never set read back as null.
 */
package mc.bluewave.cmap.models.location;

import com.google.android.gms.maps.model.LatLng;

import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * 
 * basic POI
 * 
 *
 */
public class Location {
	
	private String mId;
	private LatLng mPosition;
	
	private String mName;
	private String mAdress;
	private String mZipCode;
	private String mCity;
	private String mCountry;
	private String mDescription;

	private String mURL_Site;
	private Email mEmail;

	private String mPhone;
	private String mFax;
	private String mMobilePhone;

	private String mMarker_Id;


	/**
	 * Stores the id and position as passed; neither is checked for null.
	 */
	public Location(String id, LatLng position){
		mId = id;
		mPosition = position;
	}
	
	public String getmId() {
		return mId;
	}

	public LatLng getmPosition() {
		return mPosition;
	}

	/**
	 * Stores the normalized form, so getmName can differ from the string passed here. The same
	 * holds for setmAdress and setmDescription.
	 */
	public void setmName(String mName) {
		this.mName = UtilityClass.normalizeString(mName);
	}

	public String getmName() {
		return mName;
	}

	public void setmAdress(String mAdress) {
		this.mAdress = UtilityClass.normalizeString(mAdress);
	}

	public String getmAdress() {
		return mAdress;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = UtilityClass.normalizeString(mDescription);
	}

	public String getmDescription() {
		return mDescription;
	}

	/**
	 * Unlike name, address and description, the zip code and the fields below are stored without
	 * normalization.
	 */
	public void setmZipCode(String mZipCode) {
		this.mZipCode = mZipCode;
	}

	public String getmZipCode() {
		return mZipCode;
	}

	public void setmURL_Site(String mURL_Site) {
		this.mURL_Site = mURL_Site;
	}

	public String getmURL_Site() {
		return mURL_Site;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCountry(String mCountry) {
		this.mCountry = mCountry;
	}

	public String getmCountry() {
		return mCountry;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getmPhone() {
		return mPhone;
	}

	

	public void setmFax(String mFax) {
		this.mFax = mFax;
	}

	public String getmFax() {
		return mFax;
	}

	public void setmMarker_Id(String mMarker_Id) {
		this.mMarker_Id = mMarker_Id;
	}

	public String getmMarker_Id() {
		return mMarker_Id;
	}

	public void setmEmail(Email mEmail) {
		this.mEmail = mEmail;
	}

	public Email getmEmail() {
		return mEmail;
	}

	public void setmMobilePhone(String mMobilePhone) {
		this.mMobilePhone = mMobilePhone;
	}

	public String getmMobilePhone() {
		return mMobilePhone;
	}

	

}
