/*
 * Builds a tabbed picker for map search filters: a category or sub-category list, a tag list, and
 * a distance slider. Every choice is written into the shared CMAP_Application.geoCommand, which
 * UtilityClass.StartMap then uses. onCreate builds the views and the distance bounds, but list
 * data loads only when setHostedFragment is first called, through _GetData, fillTabHost and
 * checkData. A search from the category tab loads sub-categories and rebuilds the tabs, while a
 * search from any other tab opens the map. onFgBack drops the sub-categories and rebuilds the tabs
 * from the categories.
 */
package mc.bluewave.cmap.activities.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * Get Data For Map
 */

public class MapDataTab_Activity extends Activity implements SeekBar.OnSeekBarChangeListener, IFragment
{
	/**
	 * These static labels are filled from the user's language by set_Local_Labels. They serve both
	 * as tab tags and as button text, and tab lookups compare against them with equals.
	 */
	private static String TAG_TAG;
	private static String CAT_TAG;
	private static String TAG_ALL;
	private static String TAG_NONE;
	private static String SEARCH_TXT;

	/**
	 * Holds the tag of the sub-category tab, which reuses CatlistView in place of the category
	 * tab.
	 */
	private String SUB_CAT_TAG;
	
	
	private Activity mContext;
	private ArrayList<Categorie> Tags;
	private ArrayList<Categorie> categories;
	private ArrayList<Categorie> subCategories;
	/**
	 * listView and currentList are set together by setCurrentList. They name the visible list and
	 * its backing data, which search and the All/None buttons act on.
	 */
	private ArrayList<Categorie> currentList;
	private TabHost tabHost;
	private ListView TaglistView;
	private ListView CatlistView;
	private ListView listView;
	private RelativeLayout distance_RL;
	private TextView rayon_value;
	private SeekBar seekbar;
	private ScrollView root;
    private HostFragment mHostedFragment;
    private Preferences prefs;

	/**
	 * The slider's progress is offset by MIN_DISTANCE, so progress 0 stands for MIN_DISTANCE.
	 */
	private static int MIN_DISTANCE;
	private static int MAX_DISTANCE;
	private StyledButton search;
	private StyledButton all;
	private StyledButton none;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// mContext must be set before initView, because the styling and label lookups there
			// receive it.
			mContext = this;
			initView();
			setContent();
		}
		catch (Exception e)
		{
			Log.e("[Map Data]", "Exit: ", e);
			// A failure anywhere in view or data setup logs the error and restarts the application
			// instead of showing a partial screen.
			UtilityClass._ReStart_Application(this);
		}
	}

	@Override
	public void onResume()
	{
		// Once data is loaded, the shared selected-id list is reset and the rows are re-checked
		// from Locations_Helper.isSelected, so the lists match stored state after returning.
		// Before the first load, shouldRefresh is false and this step is skipped.
		if(shouldRefresh())
		{
			_ClearSelection();
			setSelection();
			initDistance();			
		}
		Log.v("[GeoLocation Data]","onResume");
		super.onResume();
	}
	
	private void initView()
	{
		setContentView(R.layout.map_data_tab_fragment);
		root = (ScrollView) findViewById(R.id.scroll);
		setRootStyle();
		
		initContent();
	}

	private void setRootStyle()
	{
		//set background color
		StyleUtilityClass.setBackgroundColor(mContext,root);
		
		//set padding
		StyleUtilityClass.setPadding(mContext, getResources().getConfiguration().orientation, root);
	}

	/**
	 * "categories" loads both categories and tags, and "subcategories" loads only sub-categories.
	 * Any other value loads nothing, but fillTabHost still runs and rebuilds the tabs from the
	 * current fields.
	 */
	private void _GetData(String type)
	{
		if (type.equals("categories"))
		{
			categories = Locations_Helper._Categories(mContext);
			Tags = Locations_Helper._Tags(mContext);
		}
		else if (type.equals("subcategories"))
		{
			subCategories = Locations_Helper._SubCategory(mContext);
		}

		fillTabHost();
	}

	private boolean shouldRefresh()
	{
		// True once a current list exists or a non-empty tag list has been loaded, meaning there
		// is a selection to restore.
		return (listView != null && currentList != null) || (TaglistView != null && Tags != null && Tags.size() > 0);
	}

	private void setCurrentList()
	{
		// Both the sub-category and category tabs map to CatlistView. If the tag matches none of
		// the three labels, the previous pair is kept.
		String tag = tabHost.getCurrentTabTag();
		if(tag.equals(TAG_TAG))
		{
			listView = TaglistView;
			currentList = Tags;
		}
		else if(tag.equals(SUB_CAT_TAG))
		{
			listView = CatlistView;
			currentList = subCategories;
		}
		else if(tag.equals(CAT_TAG))
		{
			listView = CatlistView;
			currentList = categories;
			
		}
	}

	private void set_Local_Labels()
	{
		// Sous Catégories	
		SUB_CAT_TAG = UtilityClass.getLabelByUserLanguageName(mContext,"L_SubCat_Text");
		
		// Catégories
		CAT_TAG = UtilityClass.getLabelByUserLanguageName(mContext,"L_Cat_Text"); 
		
		// Tags
		TAG_TAG = UtilityClass.getLabelByUserLanguageName(mContext,"L_Tag_Text");
		
		// To validate Selections
		TAG_ALL = UtilityClass.getLabelByUserLanguageName(mContext,"L_All_Text");
		TAG_NONE = UtilityClass.getLabelByUserLanguageName(mContext,"L_None_Text");
		SEARCH_TXT = UtilityClass.getLabelByUserLanguageName(mContext,"L_SearchTitle_Text");
		
	}

	private void initContent()
	{
		set_Local_Labels();
		
		setUpTabView();

		CatlistView = (ListView) root.findViewById(R.id.catlist);
		CatlistView.setItemsCanFocus(false);
		StyleUtilityClass.setMenuListShape(mContext, CatlistView);
		
		TaglistView = (ListView) root.findViewById(R.id.taglist);
		TaglistView.setItemsCanFocus(false);
		StyleUtilityClass.setMenuListShape(mContext, TaglistView);

		distance_RL = (RelativeLayout) root.findViewById(R.id.rayonlayout);
		rayon_value = (TextView) root.findViewById(R.id.rayon_value);

		seekbar = (SeekBar) root.findViewById(R.id.slider);
		StyleUtilityClass.setSeekBar(mContext,seekbar);
		
		search = (StyledButton) root.findViewById(R.id.Next);
		search.setText(SEARCH_TXT);
		
		all = (StyledButton) root.findViewById(R.id.All);
		all.setText(TAG_ALL);
		
		none = (StyledButton) root.findViewById(R.id.None);
		none.setText(TAG_NONE);		

	}

	private void setContent()
	{
		initDataManagers();
		setDistanceIntervals();
	}

	private void initDataManagers()
	{
		prefs = new Preferences(mContext);
		// The returned value is not stored here.
		prefs.getGeoCommand();
	
	}

	private void setUpTabView()
	{
		tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{

			public void onTabChanged(String tabId)
			{
				// On the category tab, which fillTabHost sets to single choice, only the None
				// button is shown. The sub-category and tag tabs also show All.
				if (!tabId.equals(CAT_TAG))
				{
					all.setVisibility(View.VISIBLE);
					none.setVisibility(View.VISIBLE);
				}
				else
				{
					all.setVisibility(View.GONE);
					none.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	/**
	 * On any exception the range falls back to 0 to 100. A stored distance of 0 becomes the
	 * midpoint using integer division: min 1 and max 10 give 5.
	 */
	private void setDistanceIntervals()
	{
		try
		{
			prefs.getAdminConfig();
			MIN_DISTANCE = CMAP_Application.config.getGeolocationDistanceMinimumValue();
			MAX_DISTANCE = CMAP_Application.config.getGeolocationDistanceMaximumValue();
		}
		catch (Exception e)
		{
			MIN_DISTANCE = 0;
			MAX_DISTANCE = 100;
		}
		
		if (CMAP_Application.geoCommand.getDistance() == 0)
		{
			CMAP_Application.geoCommand.setDistance((MAX_DISTANCE + MIN_DISTANCE) / 2);
		}
	}

	private void setRealDistance()
	{
		// Only values above MAX_DISTANCE are clamped here. The clamped value is then shown with
		// the distance unit.
		if (CMAP_Application.geoCommand.getDistance() > MAX_DISTANCE)
		{
			CMAP_Application.geoCommand.setDistance(MAX_DISTANCE);
		}

		distance_RL.setVisibility(View.VISIBLE);
		
		//set text style
		StyleUtilityClass.setDefaultTextStyle(mContext, rayon_value, CMAP_Application.geoCommand.getDistance()+ " " + Locations_Helper.DISTANCE_UNIT);
	}

	private void initDistance()
	{
		setRealDistance();
		// Example: min 5 and max 50 give a slider max of 45, and a distance of 20 gives progress
		// 15. onProgressChanged adds 5 back.
		seekbar.setMax((MAX_DISTANCE - MIN_DISTANCE)); // start from 0 according on_Progress_Change
		seekbar.setProgress((CMAP_Application.geoCommand.getDistance() - MIN_DISTANCE)); // start from 0 according on_Progress_Change
		seekbar.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * There are three outcomes. Loaded but empty sub-categories open the map directly and return
	 * false. Non-empty categories or tags return true. Anything else marks the fragment finished,
	 * shows the document error, opens the map and returns false.
	 */
	private boolean checkData()
	{
		boolean result=false;
		if(subCategories != null && subCategories.isEmpty())
		{
			CMAP_Application.geoCommand.setShouldRemoveCategories(false);
			UtilityClass.StartMap(mContext, mHostedFragment);
		}
		
		else if((categories != null && !categories.isEmpty()) || (Tags != null && !Tags.isEmpty()))
			result = true;
		
		else
		{
			CMAP_Application.geoCommand.setShouldRemoveCategories(false);
			onFragmentFinish(false);
			UtilityClass.StartMap(mContext, mHostedFragment);
		}
		
		return result;
	}


	private void fillTabHost()
	{
		boolean proceed = checkData();
		if(proceed)
		{
			// The category tab is added before the tag tab, so it is tab 0 and becomes current.
			// setCurrentList must run after both tabs exist, because it reads the current tab tag.
			_ClearSelection();
			clearTabs();
			getCatTab();
			getTagTab();
			
			setCurrentList();
			setSelection();
			initDistance();
			search.setVisibility(View.VISIBLE);
		}
	}

	private void _ClearSelection()
	{
		CMAP_Application.geoCommand.setSelectedIDs(new ArrayList<String>());
	}

	private void setSelection()
	{
		setSelection(CatlistView,currentList);
		if (Tags != null && !Tags.isEmpty())
		{
			setSelection(TaglistView,Tags);

		}
	}

	/**
	 * Row index i matches list index i, because the adapters are built from the same lists in the
	 * same order.
	 */
	private void setSelection(ListView list , ArrayList<Categorie> items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			Categorie cat = items.get(i);
			if (Locations_Helper.isSelected(mContext, cat.getcID()))
			{
				list.setItemChecked(i, true);
				list.invalidate();
			}
		}
		
	}

	private void clearTabs()
	{
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
	}

	/**
	 * creates tags tab and put data in
	 */
	private void getTagTab()
	{
		TaglistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		TaglistView.setItemChecked(1, true);

		ArrayList<String> items = new ArrayList<String>();
		if (Tags != null && !Tags.isEmpty())
		{
			for (Categorie cat : Tags)
			{
				items.add(cat.getcName());
			}
		}

		if (items.size() > 0)
		{
			ListAdapter<String> adapter = new ListAdapter<String>(mContext, items, "list-map", true);
			TaglistView.setAdapter(adapter);
			setupTab(TaglistView, TAG_TAG, true);
		}
	}

	/**
	 * creates categories tab and put data in
	 */
	private void getCatTab()
	{
		// Sub-categories take precedence over categories. They get multiple choice and the
		// sub-category tag, while categories get single choice and the category tag. choiceMode is
		// passed on to the adapter.
		String Tag = CAT_TAG;

		ArrayList<String> items = new ArrayList<String>();
		boolean choiceMode=false;
		// SUB CATEGORIES
		if (subCategories != null && !subCategories.isEmpty())
		{
			for (Categorie subCat : subCategories)
			{
				items.add(subCat.getcName());
			}
			Tag = SUB_CAT_TAG;
			CatlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			choiceMode = true;
		}
		else
		{
			// CATEGORIES
			if (categories != null && !categories.isEmpty())
			{
				for (Categorie cat : categories)
				{
					items.add(cat.getcName());
				}
				CatlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
			
		}

		// The tab is added only when there are names to show, so an empty source produces no
		// category tab.
		if (items.size() > 0)
		{
			ListAdapter<String> adapter = new ListAdapter<String>(mContext, items, "list-map", choiceMode);
			CatlistView.setAdapter(adapter);
			
			setupTab(CatlistView, Tag,false);

		}
	}

		
	private void setAllSelection()
	{
		try
		{
			// Stored selections for the current list and the tags are cleared first, and then the
			// current selected ids are stored. Errors are only logged.
			Locations_Helper._ClearCurrentSelectedIDs(mContext, currentList);
			if (Tags != null)
				Locations_Helper._ClearCurrentSelectedIDs(mContext, Tags);
			Locations_Helper._SetCurrentSelectedIDs(mContext);
		}
		catch (Exception e)
		{
			Log.e("[Selection]", "Error", e);
		}
	}

	/**
	 * Checked rows are appended to the shared id list. The tag list is read even when it is not
	 * the visible tab.
	 */
	private void setSelectedIDs()
	{
		//CATS
		if (currentList.size() > 0)
		{
			for (int i = 0; i < currentList.size(); i++)
				if (listView.isItemChecked(i))
					CMAP_Application.geoCommand._AddSelectedId(currentList.get(i).getcID());
	
		// ArrayList.equals compares contents, so the analytics label is "Searchcategory" when the
		// current list holds the categories and "Searchsubcategory" otherwise.
		String s= (currentList.equals(categories))?"Searchcategory":"Searchsubcategory";
		AnalyticsHelper._TagGeoCategory(mContext,CatlistView,currentList,s);
		}
		//TAGS	
		if (Tags != null)
		{
			for (int i = 0; i < Tags.size(); i++)
				if (TaglistView.isItemChecked(i))
					CMAP_Application.geoCommand._AddSelectedId(Tags.get(i).getcID());
			AnalyticsHelper._TagGeoCategory(mContext,TaglistView,Tags,"Searchbrands");
		}
	}

	/**
	 * On the tag tab this acts on the tags, and on any other tab it acts on listView and
	 * currentList.
	 */
	private void setSelection(boolean selected)
	{
		String tag = tabHost.getCurrentTabTag();
		ListView view;
		ArrayList<Categorie> data;
		if(tag.equals(TAG_TAG))
		{
			view = TaglistView;
			data = Tags;
		}
		else
		{
			view = listView;
			data = currentList;
		}
	
		for (int i = 0; i < data.size(); i++)
		{
			view.setItemChecked(i, selected);
			if (selected)
			{
				// Selecting adds each row's id in order. Unselecting resets the whole shared id
				// list, which also removes ids from the other tab.
				String id_st = "" + data.get(i).getcID();
				CMAP_Application.geoCommand._AddSelectedId(id_st);
			}
			else
			{
				_ClearSelection();
			}
		}
		view.invalidate();

	}

	/**
	 * Parent view to add tab to it
	 * 
	 * @param view
	 * @param tag
	 * @param right
	 */
	private void setupTab(final ListView view, String tag , boolean right)
	{
		// The content factory returns the existing list view, so each tab shows one of the two
		// lists already in the layout instead of a new view.
		View tabview = createTabView(tabHost.getContext(), tag, right);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag)
			{
				return view;
			}
		});
		
		tabHost.addTab(tabSpec);
	}

	private View createTabView(final Context context, final String text , boolean right)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		LinearLayout ln = (LinearLayout) view.findViewById(R.id.tabsLayout);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		setUpTabShape(context,ln,right,tv,text);
		return view;
	}

	private void setUpTabShape(final Context context, LinearLayout ln, boolean right, TextView tv, final String text)
	{
		// The shape flag is true only when both tags and categories are non-empty, meaning two
		// tabs are shown.
		if(Tags != null && !Tags.isEmpty() && categories != null && !categories.isEmpty())
			StyleUtilityClass.setTabShape(context, ln, right, tv, text, true);
		else
			StyleUtilityClass.setTabShape(context, ln, right, tv, text, false);
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress 0 maps to MIN_DISTANCE, and each step adds one distance unit.
		CMAP_Application.geoCommand.setDistance(MIN_DISTANCE + progress);
		rayon_value.setText(CMAP_Application.geoCommand.getDistance() + " " + Locations_Helper.DISTANCE_UNIT);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
           super.onConfigurationChanged(newConfig);
           // Padding depends on orientation, so it is reapplied when the orientation changes.
           StyleUtilityClass.setPadding(mContext, newConfig.orientation, root);

    }
	
	public void search(View view)
	{
		// Checked ids are collected before the stored selection is rewritten, and before any
		// reload clears the lists.
		setSelectedIDs();
		setAllSelection();
		String tag = tabHost.getCurrentTabTag();
		if (tag.equals(CAT_TAG))
		{
			_GetData("subcategories");
		}
		else
		{
			// shouldRemoveCategories is true only when sub-categories are loaded and non-empty.
			CMAP_Application.geoCommand.setShouldRemoveCategories((subCategories != null && subCategories.size() > 0)?true:false);
			UtilityClass.StartMap(mContext, mHostedFragment);
		}
	}

	public void selectAll(View view)
	{
		setSelection(true);

	}

	public void unSelectAll(View view)
	{
		setSelection(false);

	}

	public void setHostedFragment(HostFragment mHostedFragment)
	{
		// Only the first host fragment is kept, and that first call also starts the category load.
		// Later calls are ignored.
		if (this.mHostedFragment == null)
		{
			this.mHostedFragment = mHostedFragment;
			//Initialise les catégories
			this._GetData("categories");
		}
	}

	public boolean onFgBack()
	{
		boolean result=false;
		// With sub-categories shown, back discards their selection, drops them and rebuilds the
		// tabs from the categories, then returns true to report the back press as handled.
		// Otherwise it returns false.
		if (subCategories != null && !subCategories.isEmpty())
		{
			Locations_Helper._DiscardSelection(mContext, currentList);
			subCategories.clear();
			subCategories = null;
			fillTabHost();
			result=true;
		}
		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is not consumed here. Other keys go to the parent activity when one exists.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		
		else if (getParent() != null)
			return getParent().onKeyDown(keyCode, event);
		
		return super.onKeyDown(keyCode, event);
	}

	public void onFgTouchEvent(MotionEvent ev)
	{
		try
		{
			String tag = tabHost.getCurrentTabTag();
			ListView list;
			if(tag.equals(TAG_TAG))
			{
				list = TaglistView;
			}
			else
			{
				list = CatlistView;
			}
			
			// While the touch is inside the visible list, the scroll view is kept from
			// intercepting it so the list can scroll. Any exception is ignored.
			boolean InList = UtilityClass.isViewContains(list, (int) ev.getRawX(), (int) ev.getRawY());
			
			if(InList)
				root.requestDisallowInterceptTouchEvent(true);
			else
				root.requestDisallowInterceptTouchEvent(false);
		}
		catch (Exception e){}
	}

	public void sendUserTruck(){}

	private void onFragmentFinish(boolean error)
	{
		// The fragment is marked finished and the error text is shown only when this activity has
		// a parent.
		Activity parent = mContext.getParent();
		if (parent != null)
		{
			// Le document est Non disponible
			UtilityClass._MarkFragmentAsFinish(mHostedFragment);

			UtilityClass._ShowTextViewError(mContext, root, UtilityClass._DocumentErrorText(mContext));
		}
	}
	public void onReceivedError(String description){}
	public boolean onFgMenu(){return false;}
	public void onFragmentResult(int requestCode, int resultCode, Intent data){}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the tabs and releases the host fragment reference after the activity is
		// destroyed.
		if(tabHost != null)
		{
			tabHost.clearAllTabs();
		}
		mHostedFragment = null;
		UtilityClass.SystemGC();
		Log.i("[GeoLocation Data]","Destroyed");
	}
}
