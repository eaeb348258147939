/*
 * Pages through a list of bitmaps, one zoomable PhotoView per page. Each page title comes from the
 * parent item's sub-item at the same index. The page count is taken from the list size once, at
 * construction, so later changes to the list do not change it.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

import uk.co.senab.photoview.PhotoView;

public class ImageAdapter extends PagerAdapter 
{	
	private Context mContext;
	private LayoutInflater inflater;
	private int pagesCount = 1;	
	private Item parent;	
	private  ArrayList<Bitmap> images; 

	public ImageAdapter(Context context, Item item, ArrayList<Bitmap> _images) 
	{
		mContext = context;
		parent = item;	
		images = _images;
		pagesCount =  images.size();
		
		if(inflater!=null)	
			inflater=inflater.cloneInContext(context);
		else 
		 inflater = LayoutInflater.from(context);
	}
	
	
	 
	@Override
	public CharSequence getPageTitle(int position) 
	{
		// Needs a sub-item for every image index; a null caption becomes the text "null".
		return ""+parent.getSubItem(position).getItemCaption();
	}

		
	@Override
	public int getCount(){
		return pagesCount;
	}
	@Override
	public Object instantiateItem(View view, int position) 
	{	
		// Uses the View-based instantiateItem overload; the view passed in is the ViewPager, and
		// the page is added to it directly.
		PhotoView imageView = new PhotoView(view.getContext());		
		// Width and height are both MATCH_PARENT.
		imageView.setImageBitmap(images.get(position));
		((ViewPager) view).addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				
		return imageView;
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// The page object is the PhotoView itself.
		return view == object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		// Removal failures are swallowed, and a garbage-collection request follows.
		try{((ViewPager) container).removeView((View)object);}catch(Exception ex){}
		UtilityClass.SystemGC();
	}
}
