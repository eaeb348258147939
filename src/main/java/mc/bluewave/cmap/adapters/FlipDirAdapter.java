/*
 * Supplies a fragment pager with one page per item, choosing an authentication page, a
 * type-specific fragment or a blank page for each, and marking every returned page's arguments.
 * The back, touch, menu and result forwarders look pages up in the caller's shared fragments list
 * by page index and reach only pages that implement IFragment. A replacement runs in three steps.
 * updateFragment removes the old fragment and flags the swap. The data-set notification makes
 * getItemPosition report the old fragment gone. The next getItem then returns the new fragment,
 * patches the list and clears the swap state.
 */
package mc.bluewave.cmap.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.library.animatedviewpager.CustomViewPager;

import java.util.ArrayList;

import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.TagRule;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * Pager adapter that builds one fragment per item. Every fragment it creates is also kept in the
 * shared fragments list at its page index, and the page-index callbacks below read that list by
 * position.
 */
public class FlipDirAdapter extends FragmentStatePagerAdapter 
{		
	private Context mContext;
	private ArrayList<Fragment> fragments;
	private CustomViewPager mPager;
	private ArrayList<Item> mItems;		
	private String callerAnalyticTag = "";
	/**
	 * Chooses the fragment and builds its extras for items that have no authenticate rule.
	 */
	private NextItemProvider CPV;
	private FragmentManager fm;
	/**
	 * Both are set by updateFragment and cleared once getItem consumes the swap; oldFragment
	 * drives getItemPosition, newFragment replaces a freshly built page.
	 */
	private Fragment oldFragment,newFragment;
	/**
	 * True only between updateFragment and the getItem call that consumes the pending swap.
	 */
	private boolean isFragmentReplace = false;
	
	public FlipDirAdapter(Context _Context, FragmentManager _fm, ArrayList<Fragment> _fragments,CustomViewPager _uiPager,ArrayList<Item> items,String _callerAnalyticTag) 
	{			
		super(_fm);
		_Initiate(_Context,_fm,_fragments,_uiPager,items,_callerAnalyticTag);							
	}
	
	private void _Initiate(Context _Context, FragmentManager _fm, ArrayList<Fragment> _fragments,CustomViewPager _uiPager,ArrayList<Item> items,String _callerAnalyticTag)
	{
		mContext = _Context;
		fm = _fm;
		// The caller's list itself is stored, so writes made in getItem and _ReplaceFragment are
		// seen by the caller and through getFragments.
		fragments = _fragments;
		mPager = _uiPager;
		mItems = items;
		callerAnalyticTag = _callerAnalyticTag;
		
		CPV = new NextItemProvider(mContext);
	}
	
	
	@Override
	public int getCount() 
	{
		// The page count follows the live item list that was passed in.
		return mItems.size();
	}

	@Override
	public Fragment getItem(int position) 
	{							
		Fragment fg =  null; 
		
		// A pending swap wins whatever position is asked for: the new fragment is returned for
		// that call, and the state is cleared so later calls build pages normally.
		if(isFragmentReplace && newFragment != null)
		{
			fg = newFragment;
			// Must run before _ClearUpdatedData, because it looks up oldFragment, which the clear
			// sets to null.
			_ReplaceFragment();
			_ClearUpdatedData();
		}
		else
		{
			fg = _GetItemFragment(position, fg);
			// The pager cannot take null, so an item with no fragment of its own gets a blank page.
			if(fg == null)
				fg = new Fragment();
			// Kept at its page index, so a page built again takes its old fragment's place.
			while(fragments.size() <= position)
				fragments.add(null);
			fragments.set(position, fg);
		}
		
		// Registered with the pager by position, so destroyItem can later find the page's view
		// through findViewFromObject.
		mPager.setObjectForPosition(fg, position);
		// Runs for every returned fragment, replacements and blank pages included.
		_FlipArgument(fg,position);					
			
		return fg;		
	}
	
	
	
	/**
	 * If the item lookup or fragment creation throws, fg comes back unchanged (null from getItem),
	 * and getItem then shows a blank page.
	 */
	private Fragment _GetItemFragment(int position,Fragment fg)
	{
		try
		{
			Item item = mItems.get(position);			
			// Any item with an "authenticate" rule gets the log-on page instead of its content,
			// whatever its type.
			TagRule itemTag = item.getRuleByAction("authenticate");
			if(itemTag != null) 
				fg = _GetAuthenticateFragment(item,fg); 			
			else 
				fg =  _GetItemFragment(item, fg);
			
			
		}catch(Exception ex){} // in case of item structurei is not good format ignore it 
		
		return fg;
	}
	
	
	
	private Fragment _GetAuthenticateFragment(Item item,Fragment fg)
	{
		String msg = "- Authentiocation Is Required to Open this Document -";
		String btMsg = "Log On ?";
		return UtilityClass._AuthenticateDocumentFg(mContext, item, callerAnalyticTag, msg, true, btMsg);
	}
		
	private Fragment _GetItemFragment(Item item,Fragment fg)
	{
		String type =  item.getItemType();
		Fragment fragmentByType = CPV.getFragmentByType(type);
		
		// When no fragment matches the type, null is returned.
		if(fragmentByType != null )
		{
			// Extras come from the item and the caller's tag; a null result leaves the fragment's
			// arguments unchanged.
			Bundle args = CPV.getExtras(item, callerAnalyticTag);	
			if(args != null) fragmentByType.setArguments(args);	
		}
		return fragmentByType;
	}
	
	
	
		
	private void _FlipArgument(Fragment fg,int position)
	{
		// A bundle is created when absent so the flags below always have somewhere to go.
		if(fg.getArguments() == null)
			fg.setArguments(new Bundle());
		
		fg.getArguments().putBoolean("fromFlipView", true);
		
		// Page 0 gets only fromFlipView, while page 3, for example, gets both fromFlipView and
		// noUserTruck.
		if(position > 0) 
			fg.getArguments().putBoolean("noUserTruck", true);
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
	{		 
	     // Concatenating with an empty string turns a null caption into the text "null" instead of
	     // returning null.
	     return "" + mItems.get(position).getItemCaption();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		// The page view is found through the pager's position registry and removed before the base
		// class detaches the fragment.
		container.removeView( mPager.findViewFromObject(position));
		super.destroyItem(container, position, object);
	}
	
	@Override
	public int getItemPosition(Object object) 
	{
		// Only the fragment being replaced reports POSITION_NONE, so the pager drops that page and
		// asks getItem again; every other page keeps its slot.
		if (oldFragment != null && object.equals(oldFragment)) 
			return POSITION_NONE; // update oldFragemnt object to newFragment object 
		else 
			return POSITION_UNCHANGED; // don't update this object  
	}	
		
	
	@SuppressLint("Recycle")
	public void updateFragment(Fragment _oldFragment,Fragment _newFragment)
	{
		oldFragment = _oldFragment;
		newFragment = _newFragment;			
		// The removal is committed with state loss allowed, so it does not throw when the host's
		// state has already been saved.
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(_oldFragment);
		ft.commitAllowingStateLoss();
	
	
		// The flag must be set before the notification so the getItem call that follows picks up
		// newFragment.
		isFragmentReplace = true; 
		notifyDataSetChanged(); // calling getItem(position);
	}
	
	
	
	
	
	
	/** interfaces methods
	*/
	
	public boolean backOnCurrentPage(int curentPageIndex)
	{
		try
		{
			// An index past the end of the list throws, the exception is swallowed, and the result
			// is false.
			Fragment currentFragment = fragments.get(curentPageIndex);
			if(currentFragment != null && currentFragment instanceof IFragment)	
				return ((IFragment)currentFragment).onFgBack();
		}catch(Exception ex){}
		
		return false;
	}	
	
	public void touchOnCurrentPage(int curentPageIndex,MotionEvent _event)
	{
		try
		{
			// Touch events reach only IFragment pages; a failed lookup is ignored.
			Fragment currentFragment = fragments.get(curentPageIndex);
			if(currentFragment != null && currentFragment instanceof IFragment)					
				 ((IFragment)currentFragment).onFgTouchEvent(_event);
			
		}catch(Exception ex){}
	}
	
	
	public boolean MenuCurrentPage(int curentPageIndex)
	{
		try
		{
			// Returns the page's own answer, or false when the page is missing, is not an
			// IFragment, or the index is out of range.
			Fragment currentFragment = fragments.get(curentPageIndex);			
			if(currentFragment != null && currentFragment instanceof IFragment)
				return ((IFragment)currentFragment).onFgMenu();
		}catch(Exception ex){}
		
		return false;
	}
	
	public void onCurrentFragmentResult(int curentPageIndex, int requestCode,int resultCode,Intent data)
	{
		try
		{
			// Passes on an activity result the same way; a failed lookup is ignored.
			Fragment currentFragment = fragments.get(curentPageIndex);	
			
			if(currentFragment != null && currentFragment instanceof IFragment)									
				 ((IFragment)currentFragment).onFragmentResult(requestCode, resultCode, data);	
			
		}catch(Exception ex){}
	}
	public ArrayList<Fragment> getFragments() 
	{
		// The live list is returned, so changes made through it affect the page-index lookups
		// above.
		return fragments;
	}
	
	
	private void _ReplaceFragment()
	{
		// The old fragment is found by equality; if it is not in the list, indexOf gives -1 and
		// set throws IndexOutOfBoundsException.
		int currentIndex = fragments.indexOf(oldFragment);
		fragments.set(currentIndex, newFragment);			
	}
	
	private void _ClearUpdatedData()
	{
		oldFragment = null;
		newFragment = null;
		isFragmentReplace = false;	
	}
}
