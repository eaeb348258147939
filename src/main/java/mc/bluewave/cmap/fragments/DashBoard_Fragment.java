/*
 * Builds the launcher as a paged grid of the CatalogItem entries held in
 * CMAP_Application._launcher, sizing each page to the screen. populate_launcher reloads the items;
 * addPagerView then works out lines and columns from screen size and orientation, derives the page
 * count, and installs a fresh GridPagerAdapter and line indicator on the pager. The same rebuild
 * runs on rotation, and onResume repeats the whole load when the shared _RefreshLauncher flag is
 * set. init must run before any rebuild, because it creates the preferences, resources and
 * NextItemProvider that sizing and adapter setup read.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.library.animatedviewpager.CustomViewPager;
import com.viewpagerindicator.LinePageIndicator;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.GridPagerAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class DashBoard_Fragment extends Fragment implements ViewPager.OnPageChangeListener {

	private Context mContext;
	private GridPagerAdapter mAdapter;
	private CustomViewPager mPager;
	private LinePageIndicator mIndicator;
	private int pagesCount;
	private String orientation_name;
	private Resources res;
	private int NumLines = 0;
	private int NumColumns = 0;
	private int GridLigne_Counter;
	private NextItemProvider CPV;
	Preferences prefs;
	Items_Helper helper;
	private boolean isHomeScreen = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if (CMAP_Application.domain != null) {
				init();
				populate_launcher();
			} else {
				UtilityClass._Start(mContext);
			}
		} catch (Exception e) {
			Log.e("[Launcher]", "Exit: ", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}
	
	@Override
	public void onResume() {
		// A pending refresh takes precedence, and the home-page analytics tag is sent only on
		// resumes without one.
		if (CMAP_Application._RefreshLauncher)
			populate_launcher();
		else if (isHomeScreen) 
			AnalyticsHelper._TagHomePage(mContext);
		super.onResume();
	}

	private void init() {
		initConfig();
		CPV = new NextItemProvider(mContext);
		res = getResources();
		setExtras();
	}

	private void setExtras() {
		Bundle objetbundle = this.getArguments();
		if (objetbundle != null) {
			isHomeScreen = objetbundle.getBoolean("isHomeScreen", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.launcher_fragment, container, false);
		StyleUtilityClass.setBackgroundColor(mContext, root);
		mPager = (CustomViewPager) root.findViewById(R.id.pager);
		mIndicator = (LinePageIndicator) root.findViewById(R.id.indicator);
		return root;
	}

	public void populate_launcher() {
		// The return value is not kept; the code below reads the shared CMAP_Application._launcher
		// instead.
		new Items_Helper(mContext).getLauncherItems();
		if (CMAP_Application._launcher != null && CMAP_Application._launcher.size() > 0)
			addPagerView();
		// The flag is cleared only after addPagerView, so _SetPagerIndicator still sees true
		// during a refresh and opens on the last page.
		CMAP_Application._RefreshLauncher = false;
	}
	
	private void initConfig() {
		prefs = new Preferences(mContext);
		helper = new Items_Helper(mContext);
	}
	
	private int swipeNumb(CatalogItem dashboards) {
		// Rounds items divided by cells per page upward: 10 items at 9 cells gives 1.11, which
		// truncates to 1, and because its text does not end in .0 the result is 2; 9 items gives
		// 1.0 and stays 1.
		Float temp = dashboards.size()/Float.parseFloat(Integer.toString(GridLigne_Counter));
		int res = temp.intValue();
		if (!(temp+"").endsWith(".0"))
			res = res + 1;
		return res;
	}
	
	private void rotate_Dashboard() {
		Log.d("[Launcher Orientation]", orientation_name);
		mPager.startAnimation(AnimationUtils.loadAnimation(
						mContext, android.R.anim.fade_in));
		addPagerView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		rotate_Dashboard();
		super.onConfigurationChanged(newConfig);
	}
	
	private void addPagerView() {
		_SetGridViewSize();
		pagesCount = swipeNumb(CMAP_Application._launcher);
		CPV.onclickLauncher(this);
		_SetAdapter();
	}
	
	private void _SetGridViewSize() {
		boolean footer = prefs.getAdminConfig().isFastBarActivated();
		float dashboardHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 93, res.getDisplayMetrics());
		// Division binds before the subtraction: a 1920 px portrait height at density 3 makes 93
		// dp equal 279 px, 1920/279 = 6, minus 1 gives 5 lines, 4 with the fast bar on, and at 3
		// columns that is 12 cells per page.
		NumLines = _GetHeightByScreanOrientation()/(int) dashboardHeight-1;
		if(NumLines > 1 && footer)
			NumLines--;
		// At least one line is kept, so very short screens still get a one-row grid.
		if(NumLines <= 0)
			NumLines = 1;
		// NumColumns is set as a side effect of _GetHeightByScreanOrientation in the line above,
		// so that call must stay ahead of this product.
		GridLigne_Counter = NumLines * NumColumns;
		_Log();
	}
	
	private int _GetHeightByScreanOrientation() {
		// Landscape measures the screen width and uses 5 columns; every other orientation measures
		// the height and uses 3.
		switch (res.getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			orientation_name = "Portrait";
			NumColumns = 5;
			return UtilityClass.getScreenWidth(mContext);
		default:
			orientation_name = "Landscape";
			NumColumns = 3;
			return UtilityClass.getScreenHeight(mContext);
		}
	}
	
	private void _Log() {
		Log.d("[Page Count]", " " + pagesCount);
		Log.d("[Grid Lines]", " " + NumLines);
		Log.d("[Grid Colomns]", " " + NumColumns);
		Log.d("[Grid Count]", " " + GridLigne_Counter);
	}
	
	private void _SetAdapter() {
		mAdapter = new GridPagerAdapter(mContext, mPager, pagesCount, NumColumns, GridLigne_Counter);
		mPager.setTransitionEffect(CustomViewPager.TransitionEffect.Tablet);
		mPager.setAdapter(mAdapter);
		_SetPagerIndicator();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {}

	private void _SetPagerIndicator() {
		StyleUtilityClass.setPagerIndicatorStyle(mContext, mIndicator);
		// Opens on the last page while a refresh is in progress and on the first page otherwise.
		mIndicator.setViewPager(mPager, CMAP_Application._RefreshLauncher ? pagesCount - 1 : 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter = null;
		UtilityClass.SystemGC();
		Log.i("[Dashboard]", "Destroy");
	}
}
