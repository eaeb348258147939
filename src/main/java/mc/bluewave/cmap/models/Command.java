/*
 * Describes one command: its label, target URL and suffix, the Item it belongs to, files to post,
 * a query string and an optional Email. Public flags say which device values must be gathered
 * before the command runs.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class Command 
{
	private String Label;
	private Item item;
	private String Url;
	private String URLSuffix;
	private int    Default_View;
	public int     Max;
	private ArrayList<MultipartFileEntity> Post_Files;
	private String mQueryString;
	private Email mEmail;
	
	public boolean hasDeviceSettingsParameter;
	public boolean hasPhoneNumberParameter;
	public boolean confirmPhoneNumber;
	public boolean hasLocationParameter;
	public String mPhoneNumber;
	private boolean hasEmailAttachement;
	public int File_Num; 

	/**
	 * Leaves Label and Post_Files null; the labelled constructor below also creates an empty
	 * Post_Files list.
	 */
	public Command()
	{
		hasDeviceSettingsParameter = false;
		hasPhoneNumberParameter = false;
		confirmPhoneNumber = false;
		hasLocationParameter = false;
		hasEmailAttachement = false;
		mQueryString = "";
		File_Num = 0;
	}
	
	public Command(String Label)
	{
		setLabel(Label);
		setPost_Files(new ArrayList<MultipartFileEntity>());
		
		 
		hasDeviceSettingsParameter = false;
		hasPhoneNumberParameter = false;
		confirmPhoneNumber = false;
		hasLocationParameter = false;
		hasEmailAttachement = false;
		mQueryString = "";
		File_Num = 0;
	}

	public void setLabel(String label) {
		Label = label;
	} 

	public String getLabel(){
		return Label;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getUrl(){
		return Url;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public Item getItem(){
		return item;
	}

	public void setURLSuffix(String url) {
		URLSuffix = url;
	}

	public String getURLSuffix(){
		return URLSuffix;
	}

	public void setDefault_View(int defaultView) {
		Default_View = defaultView;
	}

	public int getDefault_View() {
		return Default_View;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through getPost_Files.
	 */
	public void setPost_Files(ArrayList<MultipartFileEntity> post_Files) {
		Post_Files = post_Files;
	}

	public ArrayList<MultipartFileEntity> getPost_Files() {
		return Post_Files;
	}

	public void setQueryString(String queryString) {
		mQueryString = queryString;
	}

	public String getQueryString() {
		return mQueryString;
	}

	/**
	 * True when a phone number or a location is needed. hasDeviceSettingsParameter and
	 * confirmPhoneNumber are not counted, so a command with only device settings set returns
	 * false.
	 */
	public boolean shouldWaitForDeviceParams()
	{ 
		return (hasPhoneNumberParameter || hasLocationParameter);
	}
	
	public void setHasEmailAttachement(boolean has)
	{
		hasEmailAttachement = has;
	}
	
	public boolean hasEmailAttachement()
	{
		return hasEmailAttachement;
	}

	public void setmEmail(Email mEmail)
	{
		this.mEmail = mEmail;
	}

	public Email getmEmail()
	{
		return mEmail;
	}
}
