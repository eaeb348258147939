/*
 * Shows a swipeable pager with one fragment for each visible sub-item of a parent item, which is
 * looked up by the "URL_Suffix" intent extra. onCreate reads the extras, builds the view, loads
 * the items and then fills the pager, in that order, because fillPager needs mItems, fm and mPager
 * to be set. Back, menu, touch, result and fragment-replacement calls from the pages are forwarded
 * to the adapter together with the index of the page currently shown. An application-wide flag
 * makes onResume rebuild the whole pager after a session refresh.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.library.animatedviewpager.CustomViewPager;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.FlipDirAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class FlipView_Activity extends FragmentActivity implements IFragmentManager, ViewPager.OnPageChangeListener {


	private CustomViewPager mPager;
	private TitlePageIndicator mIndicator;
	private FlipDirAdapter mAdapter;
	private Activity mContext;
	private HostFragment mHostedFragment;
	private Item parent;
	private String URL_Suffix;
	private ArrayList<Item> mItems;
	private Items_Helper mHelper;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fm;

	private String analytic_tag; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Without an application domain the screen is not built and _Start is called instead;
			// any exception during setup restarts the application.
			if (CMAP_Application.domain != null) {
				mContext = this;
				setExtras();
				mHelper = new Items_Helper(mContext);
				initView();
				initContent();
				fillPager();
			} else {
				UtilityClass._Start(this);
			}
		} catch (Exception e) {
			Log.e("[Flip Directory]", "Exit: ", e);
			UtilityClass._ReStart_Application(this);
		}
	}

	@Override
	public void onResume() {
		// The flag is set outside this class and is cleared after one rebuild, so the pager is
		// rebuilt only once per refresh. The analytics tag is only sent on a resume that does not
		// rebuild.
		if (CMAP_Application.shouldRefreshFlipViewAfterSession){
			mAdapter = null;
			mPager.setAdapter(null);
			UtilityClass.SystemGC();
			fillPager();
			CMAP_Application.shouldRefreshFlipViewAfterSession = false;
		} else if (analytic_tag != null) {
			AnalyticsHelper._TagDocument(mContext, analytic_tag);
		}
		super.onResume();
	}

	private void initView() {
		setContentView(R.layout.titlepageview);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		// The background colour is applied to the pager's parent container, not to the pager
		// itself.
		StyleUtilityClass.setBackgroundColor(mContext, (View) mPager.getParent());
	}

	private void setExtras() {
		Bundle args = getIntent().getExtras();
		if (args!=null){
			URL_Suffix = args.getString("URL_Suffix");
			analytic_tag = args.getString("analytic_tag");
		}
	}

	private void initContent() {
		parent = new Items_Helper(mContext).getItemByURLSuffix(URL_Suffix);
		// mItems is only assigned when a parent item is found and it has a URL suffix.
		if (parent!=null && parent.getURLSuffix()!=null){
			mItems = mHelper._GetVisibileItems(parent.getSubItems());
			Log.i("[parent]",""+parent.getItemCaption());
		}
		fm = getSupportFragmentManager();
	}

	private void fillPager() {
		mAdapter = new FlipDirAdapter(mContext, fm, fragments, mPager, mItems, analytic_tag);
		mPager.setTransitionEffect(CustomViewPager.TransitionEffect.Tablet);
		// The offscreen limit equals the item count, so every page stays alive; with 4 items, up
		// to 4 pages on each side are kept.
		mPager.setOffscreenPageLimit(mItems.size());
		mPager.setAdapter(mAdapter);

		// The title indicator is only used when there is more than one page. A single page hides
		// it and clears the pager margins so the page takes the freed space.
		if (mItems.size() > 1) {
			StyleUtilityClass.setPagerTextColor(mContext, mIndicator);
			mIndicator.setOnPageChangeListener(this);
			mIndicator.setViewPager(mPager);
		} else {
			mIndicator.setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams)mPager.getLayoutParams()).setMargins(0, 0, 0, 0);
		}
	}
	
	@Override
	public void replace(Fragment oldFragment, Fragment newFragment) {
		Log.e("[FlipView]","Replace Fragments");
		mAdapter.updateFragment(oldFragment, newFragment);
		
	}
	
	@Override
	public void remove(Fragment fragment) {
	}

	@Override
	public void delegateFgErrorHandler(final IFragment fg, final String description) {
		// Posts the call to the UI thread, so the fragment's error handler runs there whatever
		// thread reported the error.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fg.onReceivedError(description);				
			}
		});
	}
	
	@Override
	public void onReceivedError(String description) {		
	}

	@Override
	public boolean onFgBack() {
		Log.e("[FlipView]","Back");
		// Back is decided by the page currently shown; its return value is passed straight to the
		// caller.
		return mAdapter.backOnCurrentPage(mPager.getCurrentItem());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips super.onKeyDown, so the default back handling is not started here;
		// all other keys get the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		mAdapter.touchOnCurrentPage(mPager.getCurrentItem(),ev);		
	}

	@Override
	public boolean onFgMenu() {
		Log.e("[FlipView]","Menu");
		return mAdapter.MenuCurrentPage(mPager.getCurrentItem());
	}

	@Override
	public void sendUserTruck() {		
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		mAdapter.onCurrentFragmentResult(mPager.getCurrentItem(), requestCode, resultCode, data);		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {		
	}

	@Override
	public void onPageSelected(int currentPage) {
		UtilityClass.SystemGC();
		// The selected index is looked up in the adapter's fragment list, and only IFragment pages
		// report their analytics on selection.
		Fragment f = mAdapter.getFragments().get(currentPage);
		if (f!=null  && f instanceof IFragment){
			((IFragment)f).sendUserTruck();
		}
	}

	public void setHostedFragment(HostFragment mHostedFragment) {
		this.mHostedFragment = mHostedFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHostedFragment = null;
		// Clears references held by the activity once the framework teardown in super.onDestroy
		// has run.
		fragments = null;
		UtilityClass.SystemGC();
		Log.d("[FlipView]", "Destroyed !");
	}
}
