/*
 * Splits the application's launcher item list into grid pages. Page n shows up to dashbordsPerPage
 * items starting at n × dashbordsPerPage, loaded into a newly inflated GridView by
 * GridContentLoader. The launcher size is read once, in the constructor, while the page count is
 * whatever the caller passes. Each page view is added to the pager and registered by position,
 * which destroyItem uses to remove it.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.library.animatedviewpager.CustomViewPager;
import com.library.animatedviewpager.OutlineContainer;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.GridContentLoader;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

public class GridPagerAdapter extends PagerAdapter
{
		private Context mContext;
		private CustomViewPager mPager;	
		private int pagesCount = 1,NumColumns;
		private LayoutInflater inflater;		
		private int dashbordsPerPage;
		private int launcherSize = 0;
			
		public GridPagerAdapter(Context context, CustomViewPager mPager,int pagesCount,int _NumColumns,int _dashbordsPerPage) 
		{
				mContext = context;
				this.mPager =mPager;
				this.pagesCount = pagesCount;	
				NumColumns = _NumColumns;
				dashbordsPerPage = _dashbordsPerPage;
				
				inflater = LayoutInflater.from(context);
				
				_SetDataList();
		}

	
		
		private void _SetDataList()
		{
			launcherSize = CMAP_Application._launcher.size();
		}
		
		private ArrayList<Item> getList(int counter)
		{
			int start =  counter * dashbordsPerPage;
			// The end is clamped to the list size; for example, 20 items at 9 per page gives
			// ranges 0–9, 9–18 and 18–20, end exclusive.
			int end =  launcherSize - start > dashbordsPerPage ? start + dashbordsPerPage : launcherSize;
			return CMAP_Application._launcher.subList(start, end);
		}
		
		
		
		@Override
		public Object instantiateItem(ViewGroup container, int counter) 
		{						
			GridView gridView = (GridView) inflater.inflate(R.layout.gridview, null, false);			
			gridView.setNumColumns(NumColumns);
			GridContentLoader gridLoader = new GridContentLoader(mContext, gridView, getList(counter),true);
			// The grid is filled synchronously before the page is added.
			gridLoader.run();
			mPager.addView(gridView);		
			mPager.setObjectForPosition(gridView, counter);
			return gridView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView( mPager.findViewFromObject(position));
			// A garbage-collection request follows each removal.
			UtilityClass.SystemGC();
		}
		
		@Override
	    public int getCount() 
		{
            return pagesCount;
        }
		
		@Override
		public boolean isViewFromObject(View view, Object obj) 
		{
			boolean result = true;
			
			// An OutlineContainer matches when its first child is the page object; any other view
			// must be the object itself.
			if(view instanceof OutlineContainer)
				result =  ((OutlineContainer)view).getChildAt(0) == obj;			
			else 
				result = view == obj;
			
			return result;
		}
}
