/*
 * Shows the details of a single location: icon, name, description, address, country, city, zip
 * code, and buttons for phone, mobile phone, email, web site and map. onCreateView inflates the
 * layout and looks up every view in setContentView. onActivityCreated then binds the location's
 * values, hiding most views whose value is null or blank. Button taps are tied to the public
 * no-argument methods call_phone, call_mobile, email, webSite and map, whose names are passed as
 * strings through setButton. The web site opens as an HTML fragment and the map button pops this
 * fragment, both through the hosting activity when it implements IFragmentActivity.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * Use the {@link LocationDescription_Fragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class LocationDescription_Fragment extends Fragment {
	
	// Context
	private Activity mContext;
	
	// parameters to the fragment
	private Location location;
	private ScrollView root;
	private ImageView location_image;
	private TextView location_name;
	private TextView location_desc;
	private TextView location_country_title;
	private TextView location_country;
	private TextView location_city_title;
	private TextView location_city;
	private TextView location_zipcode_title;
	private TextView location_zipcode;
	private TextView location_address;
	private LinearLayout buttons_layout;
	private StyledButton location_phone;
	private StyledButton location_mphone;
	private StyledButton location_fax;
	private StyledButton location_email;
	private StyledButton location_link;
	private StyledButton map;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			if(CMAP_Application.domain != null){
				setLocations_Details();
			}
			else{
				UtilityClass._Start(mContext);
			}
			
		}catch (Exception e) {
			Log.e("[Poi Desc]", "Exit :", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}

	@Override
	public void onResume() {
		
		// Tags the viewed location with analytics on each resume, before the superclass call.
		if(location != null && !location.equals("")){
		 AnalyticsHelper._TagPoi(mContext, location.getmName());
		}
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		root = (ScrollView) inflater.inflate(R.layout.location_details_fragment,container,false);

		// Get style infos ..
		StyleUtilityClass.setBackgroundColor(mContext, root);
		
		setContentView();

		return root;
	}


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @return A new instance of fragment LocationDescription_Fragment.
	 */
	public static Fragment newInstance(Location location) {
		LocationDescription_Fragment f = new LocationDescription_Fragment();
		f.location = location;
		return f;
	}

	/**
	 * Only looks up views; values are applied later in bindLocationDetails, which relies on every
	 * field here being set.
	 */
	private void setContentView(){
		location_image = (ImageView) root.findViewById(R.id.location_image);
		location_name = (TextView) root.findViewById(R.id.location_name);
		location_desc = (TextView) root.findViewById(R.id.location_desc);
		location_country_title = (TextView) root.findViewById(R.id.location_country_title);
		location_country = (TextView) root.findViewById(R.id.location_country);
		location_city_title = (TextView) root.findViewById(R.id.location_city_title);
		location_city = (TextView) root.findViewById(R.id.location_city);
		location_zipcode_title = (TextView) root.findViewById(R.id.location_zipcode_title);
		location_zipcode = (TextView) root.findViewById(R.id.location_zipcode);
		location_address = (TextView) root.findViewById(R.id.location_address);
		buttons_layout = (LinearLayout) root.findViewById(R.id.buttons);
		location_phone  = (StyledButton) root.findViewById(R.id.location_phone);
		location_mphone  = (StyledButton) root.findViewById(R.id.location_mphone);
		location_fax  = (StyledButton) root.findViewById(R.id.location_fax);
		location_email  = (StyledButton) root.findViewById(R.id.location_email);
		location_link  = (StyledButton) root.findViewById(R.id.location_site);
		map  = (StyledButton) root.findViewById(R.id.map);

	}

	private void setLocations_Details(){
		if(location != null){
			bindLocationDetails();
		}
	}

	private void bindLocationDetails() {

		// The icon is shown only when a marker id is given and UtilityClass returns a bitmap;
		// otherwise the image view keeps its layout visibility.
		if(location.getmMarker_Id() != null && !location.getmMarker_Id().equals("")){
			final Bitmap locIcon = UtilityClass.getLocationIcon(mContext, location.getmMarker_Id());
			if(locIcon != null){
				location_image.setImageBitmap(locIcon);
				location_image.setVisibility(ImageView.VISIBLE);
			}
		}
		
		if(location.getmName() != null && !location.getmName().trim().equalsIgnoreCase("")){
			StyleUtilityClass.setLocationTitle(mContext, location_name, location.getmName());
		}
		
		if(location.getmDescription() != null && !location.getmDescription().trim().equalsIgnoreCase("")){
			StyleUtilityClass.setLocationDesc(mContext, location_desc, location.getmDescription());
		}else {
			location_desc.setVisibility(TextView.GONE);
		}
		

		if(location.getmAdress() != null && !location.getmAdress().trim().equalsIgnoreCase("")){
			StyleUtilityClass.setLocationAddress(mContext, location_address, location.getmAdress());
		}else{
			location_address.setVisibility(TextView.GONE);
		}
		
		// Country and it title
		if(location.getmCountry() != null && !location.getmCountry().trim().equalsIgnoreCase("")){
			StyleUtilityClass.setLocationDescTitle(mContext, location_country_title, 
					UtilityClass.getLabelByUserLanguageName(mContext, "L_Country_Text")+" : ");
			StyleUtilityClass.setDefaultTextStyle(mContext, location_country, location.getmCountry());
		}else{
			location_country.setVisibility(TextView.GONE);
		}
		
		// City and it title
		if(location.getmCity() != null && !location.getmCity().trim().equalsIgnoreCase("")){
			StyleUtilityClass.setLocationDescTitle(mContext, location_city_title, 
					UtilityClass.getLabelByUserLanguageName(mContext, "L_City_Text")+" : ");
			StyleUtilityClass.setDefaultTextStyle(mContext, location_city, location.getmCity());
		}else{
			location_city.setVisibility(TextView.GONE);
		}
		
		// Zip code and it title
		if(location.getmZipCode() != null && !location.getmZipCode().trim().equalsIgnoreCase("")){
			StyleUtilityClass.setLocationDescTitle(mContext, location_zipcode_title, 
					UtilityClass.getLabelByUserLanguageName(mContext, "L_ZipCode_Text")+" : ");
			StyleUtilityClass.setDefaultTextStyle(mContext, location_zipcode, location.getmZipCode());
		}else{
			location_zipcode.setVisibility(TextView.GONE);
		}

		// Phone and mobile buttons use the number itself as their label; the third argument names
		// the matching public method below.
		if(location.getmPhone() != null && !location.getmPhone().trim().equalsIgnoreCase("")){
			setButton(location_phone, location.getmPhone(),"call_phone");
		}else{
			location_phone.setVisibility(StyledButton.GONE);
		}

		if(location.getmMobilePhone() != null && !location.getmMobilePhone().trim().equalsIgnoreCase("")){
			setButton(location_mphone, location.getmMobilePhone(),"call_mobile");
		}else{
			location_mphone.setVisibility(StyledButton.GONE);
		}

		// No Fax action
		location_fax.setVisibility(StyledButton.GONE);

		// Only the first recipient in the email's "to" array labels the button; an empty array or
		// a blank first entry hides it, as does a missing email or a missing array.
		if(location.getmEmail() != null && location.getmEmail().getmTo() != null){
			if(location.getmEmail().getmTo().length>0 && !location.getmEmail().getmTo()[0].trim().equals("")){
				setButton(location_email, location.getmEmail().getmTo()[0] ,"email");
			}else{
				location_email.setVisibility(StyledButton.GONE);
			}

		}else{
			location_email.setVisibility(StyledButton.GONE);
		}

		if(location.getmURL_Site() != null && !location.getmURL_Site().trim().equalsIgnoreCase("")){
			// An empty localized label falls back to the literal "Web Site"; the map button below
			// has no such fallback.
			final String WebSite =UtilityClass.getLabelByUserLanguageName(mContext, "L_Site_Text");
			setButton(location_link,(WebSite.equals(""))?"Web Site" : WebSite,"webSite");
			StyleUtilityClass.setShowMap(mContext, location_link);
		}else{
			location_link.setVisibility(StyledButton.GONE);
		}
		
		// The map button is always shown, whatever the location holds.
		setButton(map,UtilityClass.getLabelByUserLanguageName(mContext, "L_Map_Text"),"map");
		StyleUtilityClass.setShowMap(mContext, map);

		// Applies side padding for the current orientation once; onConfigurationChanged repeats it
		// when the orientation changes.
		final int orientation = getResources().getConfiguration().orientation;
		setButtonWidth(orientation);
	}

	/**
	 * Hands the button, label and method name to StyledButton.setButton together with this class
	 * and instance; every name used here, such as "call_phone", equals a public no-argument method
	 * of this class.
	 */
	private void setButton(StyledButton bt , String text, String method){
		StyledButton.setButton(LocationDescription_Fragment.class,this, bt , text , method);
	}

	public void call_phone(){
		if(location != null && !location.equals("")){
			AnalyticsHelper._TagPoiButton(mContext, location.getmName(), "PhoneNumber");
		}
		startActivity(call_location(location.getmPhone()));
		// Called right after startActivity, this sets the fade animation for the launched screen
		// while this one holds.
		mContext.overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	private Intent call_location(String phone){
		// Builds an ACTION_VIEW intent on a tel: URI, shared by the phone and mobile buttons; the
		// system picks the app that handles it.
		return new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + phone));
	}

	public void call_mobile(){
		if(location != null && !location.equals("")){
			AnalyticsHelper._TagPoiButton(mContext, location.getmName(), "MobileNumber");
		}
		startActivity(call_location(location.getmMobilePhone()));
		mContext.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * The mail composer receives the whole email object, not just the first recipient shown on the
	 * button; the tap is tagged only after that call returns, so an exception skips the tag.
	 */
	public void email(){
		try{
			if(location != null && !location.equals("") && location.getmEmail() != null){
				UtilityClass._StartEmail(mContext, null, location.getmEmail());
				AnalyticsHelper._TagPoiButton(mContext, location.getmName(), "Email");
			}

		}catch (Exception e) {
		}
	}

	/**
	 * The site opens first and the tap is tagged afterwards, so an exception from startWebSite
	 * also skips the tag.
	 */
	public void webSite(){
		try{
			if(location != null && !location.equals("")){
				startWebSite();
				AnalyticsHelper._TagPoiButton(mContext, location.getmName(), "Website");
			}

		}catch (Exception e) {
		}
	}

	private void startWebSite(){
		final Fragment htmlFg = new HTML_Fragment();
		htmlFg.setArguments(getHTMLExtras());

		// Nothing is pushed when the hosting activity does not implement IFragmentActivity.
		if(mContext instanceof IFragmentActivity){
			((IFragmentActivity) mContext).pushContent(htmlFg);
		}

	}

	private Bundle getHTMLExtras(){
		final Bundle objetbunble = new Bundle();
		// Arguments handed to HTML_Fragment: an external flag, the site URL, the location name as
		// title, and a text/html type.
		objetbunble.putBoolean("externe", true);
		objetbunble.putString("Item_URL", location.getmURL_Site());
		objetbunble.putString("title", location.getmName());		
		objetbunble.putString("type", "text/html");

		return objetbunble;
	}

	/**
	 * The map button pops this fragment off the content stack through finish rather than opening a
	 * new screen.
	 */
	public void map(){
		finish();
	}

	private void setButtonWidth(final int orientation){
		// Example: in landscape with a minimum screen width of 720, the buttons get 180 of padding
		// on each side; in portrait or any other orientation the padding is reset to 0.
		int bt_pading = 0;

		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			bt_pading= UtilityClass.getScreenMinWidth(mContext)/4;
			break;
		default:
			break;
		}
		buttons_layout.setPadding(bt_pading, 0,bt_pading, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the button padding from the new orientation, since bindLocationDetails
		// applies it only once.
		super.onConfigurationChanged(newConfig);
		setButtonWidth(newConfig.orientation);
	}

	private void finish(){

		// popContent(true) asks the hosting activity to remove this content; with any other
		// activity nothing happens.
		if(mContext instanceof IFragmentActivity){
			((IFragmentActivity) mContext).popContent(true);
		}
	}
}
