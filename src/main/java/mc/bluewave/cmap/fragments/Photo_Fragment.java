/*
 * Shows a swipeable album of decoded images for one catalog item and sends analytics tags as pages
 * are viewed. After the view is inflated, onActivityCreated reads the arguments and looks up the
 * parent item by URL suffix. It decodes each visible sub-item's saved image, or the parent's own
 * image when it is not an "ImagesView", and gives the list to an ImageAdapter on the ViewPager.
 * The page indicator calls onPageSelected, which updates currentIndex, the index the tagging
 * methods read.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ImageAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Photo_Fragment extends Fragment implements
		IFragment, ViewPager.OnPageChangeListener {
	private ViewPager		 						mPager;
	private TitlePageIndicator 						mIndicator;
	private ImageAdapter 							mAdapter;
	private	Activity								mContext;
	/**
	 * URL_Suffix picks the item shown, and Parent_URL_Suffix replaces it when given. analytic_tag
	 * is sent on resume and also supplies the prefix for per-photo tags.
	 */
	private String 									URL_Suffix, analytic_tag, Parent_URL_Suffix;
	/**
	 * Zero-based page index, set from the arguments before the album is built and updated on each
	 * page change.
	 */
	private int currentIndex=0;
	private Item parent;
	private ArrayList<Bitmap> bitmaps;
	private Items_Helper mHelper;
	private boolean noUserTruck = false;
	
	@Override
	public void  onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	}  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setExtras must run before setContent, because the item lookup uses the URL_Suffix it
		// reads. With no domain, UtilityClass._Start is called instead, and any exception restarts
		// the application.
		try{
			if (CMAP_Application.domain != null){
				setExtras();
				setContent();
			}else{
				UtilityClass._Start(mContext);
			}
		}catch(Exception e){
			Log.e("[Image]", "Exit: ", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}
	
	@Override
	public void onResume() {
		// The arguments can set noUserTruck to suppress the page-level tag sent on each resume.
		if(!noUserTruck){
			sendUserTruck();
		}
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root=inflater.inflate(R.layout.album_viewer, container, false);
		mPager = (ViewPager) root.findViewById(R.id.pager);
        mIndicator = (TitlePageIndicator)root.findViewById(R.id.indicator);
        StyleUtilityClass.setBackgroundColor(mContext, root);
		return root;
	}
	
	private void setContent(){
		mHelper = new Items_Helper(mContext);
		parent= mHelper.getItemByURLSuffix(URL_Suffix);
		// A missing item, or one without a URL suffix, shows an error toast and leaves the pager
		// without an adapter.
		if((parent == null)||(parent.getURLSuffix() == null)){
			Toast.makeText(mContext, UtilityClass.getLabelByUserLanguageName(mContext,"L_Error_Text"), Toast.LENGTH_LONG).show();
		}else{
		   Log.i("[parent]",""+parent.getItemCaption());
		   if(parent.getItemType().equalsIgnoreCase("ImagesView")){
			 	_RefreshCurrentPhoto(false);
		   }
		   setAlbum();
		}
	}
	
	private void setExtras(){
		Bundle objetbundle=getArguments();
		if (objetbundle!=null){
			URL_Suffix=objetbundle.getString("URL_Suffix");
			Parent_URL_Suffix=objetbundle.getString("Parent_URL_Suffix");
			if (Parent_URL_Suffix != null){
				// When both suffixes are present, the parent suffix wins, so the parent item is
				// the one looked up.
				URL_Suffix = Parent_URL_Suffix;
			}
			analytic_tag=objetbundle.getString("analytic_tag");
			noUserTruck=objetbundle.getBoolean("noUserTruck",false);
			_SetCurrentPhotoIndex(objetbundle);
		}
	}
	private void _SetCurrentPhotoIndex(Bundle objetbundle){
		 // The argument is one-based: 3 becomes index 2, while 1, 0, a missing key (read as 0) and
		 // negative values all become 0.
		 currentIndex=objetbundle.getInt("currentIndex");
		 currentIndex = 
				 ((currentIndex == 0) || ((currentIndex -1) < 0)) ?
						 0:(currentIndex -1);
	}
	/**
	 * Only an "ImagesView" item contributes its sub-items, filtered by _IsVisibile; any other type
	 * gives at most its own image. Images that fail to load are skipped, so the list can be
	 * shorter than the sub-item list.
	 */
	public ArrayList<Bitmap> getImages(){
		bitmaps=new ArrayList<Bitmap>();
		if(parent.getItemType().equalsIgnoreCase("ImagesView")){
			for(Item subItem:parent.getSubItems()){
				if(mHelper._IsVisibile(subItem)){
					add(bitmaps, getImage(subItem));
			    }
		    }
		}else{
		    add(bitmaps, getImage(parent));
		}
		return bitmaps;
	}
	private void add(ArrayList<Bitmap> bitmaps,Bitmap image){
		if(image != null)bitmaps.add(image);
	}
	private Bitmap getImage(Item currentItem){
		Bitmap bitmap=null;
		try{
			// The collection request comes before decoding a full-size file. An OutOfMemoryError
			// during decoding is caught and logged, and the null result is then dropped by add.
			UtilityClass.SystemGC();
			String path=UtilityClass.fileExist(mContext,UtilityClass.ItemIconSaveName(currentItem,"cn"));
		    if(!path.equalsIgnoreCase("")){
				bitmap=BitmapFactory.decodeFile(path);
		    }
		}catch (Exception e) {  
			Log.e("[Bitmap]", "Error", e);
		}catch (OutOfMemoryError e) {
			Log.e("[Bitmap]", "Error", e);			
		}
		return bitmap; 	
	}
	private void setAlbum(){
		// The return value is not used; the call fills the bitmaps field that is passed to the
		// adapter below.
		getImages();
		mAdapter = new ImageAdapter(mContext,parent,bitmaps);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		mPager.setCurrentItem(currentIndex, true);
		// The indicator listens for page changes only when there is more than one sub-item;
		// otherwise it is hidden and no per-photo tags are sent.
		if(parent.getSubItems().size()>1){
			mIndicator.setOnPageChangeListener(this);
		}else{
			mIndicator.setVisibility(View.GONE);
		}
	}
	/**
	 * Track Current Photo to track by photo name.
	 * @param shouldTag
	 */
	public void _RefreshCurrentPhoto(boolean shouldTag){
		// A tag is sent only when the flag is true. The caption comes from the sub-item at
		// currentIndex, and any exception while reading it is logged rather than thrown.
		if (shouldTag){
			try{
		    _TrackCurrentPhoto(parent.getSubItem(currentIndex).getItemCaption());
			}catch (Exception e) {
				Log.e("[Photo Tag]", "Error", e);
			}
		}
	}
	/**
	 * Start Track Current Photo to track by photo name.
	 * @param currentPhotoName
	 */
	private void _TrackCurrentPhoto(String currentPhotoName){
		AnalyticsHelper._TagDocument(mContext,getCurrentPhotoTag(currentPhotoName));
	}
	/**
	 * Get Current Photo Tag for tracking by photo name.
	 * @param currentPhotoName
	 * @return String currentPhotoTag
	 */
	public String getCurrentPhotoTag(String currentPhotoName){
		// The result depends on analytic_tag. If it is empty, the result is getDocumentTag("",
		// name). If it has no "::", the bare photo name is returned. Otherwise the text before the
		// last "::" becomes the prefix, so "a::b::c" with "Cover" gives getDocumentTag("a::b",
		// "Cover").
		String currentPhotoTag = "";
		if (!analytic_tag.equals("")){
			if (!analytic_tag.contains("::")){
				return currentPhotoName;
			}else{
				currentPhotoTag = analytic_tag.substring(0,analytic_tag.lastIndexOf("::"));
			}
		}
		currentPhotoName = AnalyticsHelper.getDocumentTag(currentPhotoTag, currentPhotoName);
		return currentPhotoName;
	}
	@Override
	public boolean onFgBack() {
		return false;
	}
	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		
	}
	@Override
	public boolean onFgMenu() {
		return false;
	}
	@Override
	public void sendUserTruck() {
	    if (analytic_tag != null)AnalyticsHelper._TagDocument(mContext,analytic_tag);
	}
	@Override
	public void onReceivedError(String description) {
		
	}
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// currentIndex is updated before tagging, because the tag reads the caption at that index.
		currentIndex = position;
		_RefreshCurrentPhoto(true);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops this fragment's references to the bitmaps and the adapter before requesting
		// garbage collection.
		if(bitmaps != null){
			bitmaps.clear();
			bitmaps=null;
		}
		mAdapter=null;
		UtilityClass.SystemGC();
		   Log.i("[Photo Album Viewer]","Destroy");
	}
}
