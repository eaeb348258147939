/*
 * Shows a list of location brands, categories or subcategories for the user to pick from, puts the
 * chosen IDs in the shared geo command and opens the map. onCreate only reads the destination and
 * builds the views. The data is loaded later, when the host fragment is first attached through
 * setHostedFragment. The selection is kept in CMAP_Application.geoCommand and mirrored through
 * Locations_Helper. Picking a category drills down to its subcategories on the same screen, and
 * back returns to the categories.
 */
package mc.bluewave.cmap.activities.location;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
 * Works both as an activity and as an IFragment, so a hosting container drives it through the onFg
 * callbacks as well as the usual lifecycle.
 */
public class MapDataList_Activity extends Activity implements AdapterView.OnItemClickListener,
		IFragment {

	/** Hosting Fragment */
	private HostFragment mHostedFragment;
	/** Key to defined the list destination */
	private String destination = "";
	private Preferences prefs;
	/** Top Layout of the activity */
	private RelativeLayout root;
	private ListView listView;

	/**
	 * Static, so each setLabels call overwrites these labels for every instance; _AddButtons reads
	 * them.
	 */
	private static String SEARCH_TXT;
	private static String ALL_TXT;
	private static String NONE_TXT;
	private StyledButton search;
	private StyledButton all;
	private StyledButton none;
	private Activity mContext;
	private ArrayList<Categorie> Tags;
	private ArrayList<Categorie> categories;
	private ArrayList<Categorie> subCategories;
	/**
	 * Points at one of the three lists above, chosen by getCurrentListItems. _Next and onFgBack
	 * compare it with ArrayList.equals, which compares elements rather than identity, to tell
	 * which list is on screen.
	 */
	private ArrayList<Categorie> currentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while building the screen is logged and the whole application is restarted.
		try {
			mContext = this;
			setExtras();
			initDataManagers();
			initView();
		} catch (Exception e) {
			Log.e("[Map Data]", "Exit: ", e);
			UtilityClass._ReStart_Application(this);
		}
	}

	private void initView() {
		setContentView(R.layout.map_data_list_fragment);
		root = (RelativeLayout) findViewById(R.id.top);
		// Padding depends on the current orientation; onConfigurationChanged applies it again.
		setRootStyle();
		initContent();
	}

	private void setRootStyle() {
		StyleUtilityClass.setBackgroundColor(mContext, root);
		StyleUtilityClass.setPadding(mContext,
				getResources().getConfiguration().orientation, root);
	}

	private void setExtras() {
		Bundle objetbundle = this.getIntent().getExtras();
		if (objetbundle != null) {
			destination = objetbundle.getString("destination");
			// The extras are present but have no "destination" value: nothing is loaded, as with
			// no extras. The error text can't show yet, as the views come after the extras.
			if (destination == null)
				destination = "";
		}
	}

	private ArrayList<Categorie> getCurrentListItems() {
		// Non-empty subcategories take priority, so after a drill-down they stay on screen until
		// onFgBack sets them to null. Otherwise the destination "categories" gives categories, and
		// any other destination, including "brands", gives Tags.
		return (subCategories != null && subCategories.size() > 0) ? subCategories
				: destination.equals("categories") ? categories : Tags;
	}

	private void initContent() {
		setUpListView();
		// Labels must be set before _AddButtons, which puts them on the buttons.
		setLabels();
		_AddButtons();
	}

	/** Load the data for the given list type */
	private void _GetData(String type) {
		// Each type loads into its own field, so loading subcategories leaves categories in place
		// for the back step.
		if (type.equals("brands")) {
			Tags = Locations_Helper._Tags(mContext);
		} else if (type.equals("categories")) {
			categories = Locations_Helper._Categories(mContext);
		} else if (type.equals("subcategories")) {
			subCategories = Locations_Helper._SubCategory(mContext);
		}
		// An empty type, meaning no destination extra, loads and shows nothing.
		if (!type.equals(""))
			fillListView(type);
	}

	/** Get or initialize labels for view */
	private void setLabels() {
		ALL_TXT = UtilityClass.getLabelByUserLanguageName(mContext,
				"L_All_Text");
		NONE_TXT = UtilityClass.getLabelByUserLanguageName(mContext,
				"L_None_Text");
		SEARCH_TXT = UtilityClass.getLabelByUserLanguageName(mContext,
				"L_SearchTitle_Text");

	}

	private void _AddButtons() {
		// The buttons are only looked up in multiple-choice mode, and _TurnBTOn, which shows them,
		// is only reached under the same check in setListChoice.
		if (CMAP_Application.geoCommand.isMultiple()) {
			search = (StyledButton) root.findViewById(R.id.Next);
			search.setText(SEARCH_TXT);
			all = (StyledButton) root.findViewById(R.id.All);
			all.setText(ALL_TXT + " ");
			none = (StyledButton) root.findViewById(R.id.None);
			none.setText(NONE_TXT + " ");
		}
	}

	/** Initialize preferences */
	private void initDataManagers() {
		prefs = new Preferences(mContext);
		prefs.getGeoCommand();
	}

	/** Configure listView */
	private void setUpListView() {
		listView = (ListView) root.findViewById(android.R.id.list);
		StyleUtilityClass.setMenuListShape(mContext, listView);
		listView.setOnItemClickListener(this);
	}

	/** Select listview choice mode */
	private void setListChoice() {
		if (CMAP_Application.geoCommand.isMultiple()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			_TurnBTOn();
		} else
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/** Configure the view items to be populated */
	private void setUpList() {
		currentList = getCurrentListItems();
		setListChoice();
		populateList();
		// Runs after the adapter is set so that rows can be checked: a row starts checked when
		// Locations_Helper reports its ID as selected.
		setSelection();
	}

	private void setSelection() {
		for (int i = 0; i < currentList.size(); i++) {
			Categorie cat = currentList.get(i);
			if (Locations_Helper.isSelected(mContext, cat.getcID())) {
				listView.setItemChecked(i, true);
				listView.invalidate();
			}
		}
	}

	/** Add items to listview */
	private void populateList() {
		final ArrayList<String> items = new ArrayList<String>();
		for (Categorie cat : currentList) {
			items.add(cat.getcName());
		}
		// An empty list leaves the previous adapter and visibility unchanged.
		if (items.size() > 0) {
			ListAdapter<String> adapter = new ListAdapter<String>(mContext,
					items, "list-map", CMAP_Application.geoCommand.isMultiple());
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/** Turn on selection mode buttons */
	private void _TurnBTOn() {
		all.setVisibility(View.VISIBLE);
		none.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
	}

	private boolean checkData(String type) {
		boolean result = false;
		// If the list for the requested type is missing or empty, filling stops: categories are
		// marked as not to be removed, and an error text may be shown.
		if ((type.equals("subcategories") && (subCategories == null || subCategories
				.isEmpty()))
				|| (type.equals("categories") && (categories == null || categories
						.isEmpty()))
				|| (type.equals("brands") && (Tags == null || Tags.isEmpty()))) {
			CMAP_Application.geoCommand.setShouldRemoveCategories(false);
			onFragmentFinish(false);
		} else
			result = true;
		return result;
	}

	private void fillListView(String type) {
		boolean proceed = checkData(type);
		if (proceed) {
			// The shared selection is emptied each time a list is shown, so IDs from the previous
			// level don't carry into the new one.
			_ClearSelection();
			setUpList();
		}
	}

	private void _ClearSelection() {
		CMAP_Application.geoCommand.setSelectedIDs(new ArrayList<String>());
	}

	/** Store the current selected ids */
	private void setAllSelection() {
		try {
			// A failure here is only logged, so _Next still goes on to change the list or open the
			// map.
			Locations_Helper._ClearCurrentSelectedIDs(mContext, currentList);
			Locations_Helper._SetCurrentSelectedIDs(mContext);
		} catch (Exception e) {
			Log.e("[Selection]", "Error", e);
		}
	}

	private void _Next() {
		setAllSelection();
		String searchType = "";
		// Categories drill down in place: subcategories are loaded and shown here instead of
		// opening the map.
		if (currentList.equals(categories)) {
			searchType = "Searchcategory";
			_GetData("subcategories");
		} else {
			// Brands and subcategories both open the map; only subcategories ask for categories to
			// be removed.
			if (currentList.equals(Tags)) {
				searchType = "Searchbrands";
				CMAP_Application.geoCommand.setShouldRemoveCategories(false);
			} else if (currentList.equals(subCategories)) {
				searchType = "Searchsubcategory";
				CMAP_Application.geoCommand.setShouldRemoveCategories(true);
			}
			UtilityClass.StartMap(mContext, mHostedFragment);
		}
		// Runs after the branch, so on a category drill-down currentList already holds the
		// subcategories.
		AnalyticsHelper._TagGeoCategory(mContext, listView, currentList,
				searchType);
	}

	/** Set selection for searching purposes */
	private void setSelectedIDs() {
		// Ids added by select all are dropped first, so only the rows checked now are searched.
		_ClearSelection();
		for (int i = 0; i < currentList.size(); i++) {
			if (listView.isItemChecked(i)) {
				CMAP_Application.geoCommand._AddSelectedId(currentList.get(i)
						.getcID());
			}
		}
	}

	/**
	 * Select all adds each row's ID without clearing the selection first; search later rebuilds
	 * the selection from the checked rows. Unselect clears inside the loop, so with an empty list
	 * nothing is cleared.
	 */
	private void setSelection(boolean selected) {
		for (int i = 0; i < currentList.size(); i++) {
			listView.setItemChecked(i, selected);
			if (selected) {
				String id_st = "" + currentList.get(i).getcID();
				CMAP_Application.geoCommand._AddSelectedId(id_st);
			} else
				_ClearSelection();
		}
		listView.invalidate();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// currentList stays null until data is loaded. Only single-choice mode acts on a click: a
		// checked row becomes the only selected ID, and the screen moves on at once. In multiple
		// mode a click only toggles the check, and search collects the checks later.
		if (currentList != null) {
			String id_st = "" + currentList.get(position).getcID();
			if (listView.isItemChecked(position)) {
				if (!CMAP_Application.geoCommand.isMultiple()) {
					_ClearSelection();
					CMAP_Application.geoCommand._AddSelectedId(id_st);
					_Next();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only when the activity handles configuration changes itself; otherwise it is
		// recreated and setRootStyle applies the padding.
		StyleUtilityClass.setPadding(mContext, newConfig.orientation, root);
	}

	// -----------------------------------------------------------------------------------
	// Buttons Section
	// -----------------------------------------------------------------------------------

	public void search(View v) {
		// The selection is rebuilt from the checked rows before _Next stores it.
		setSelectedIDs();
		_Next();
	}

	public void selectAll(View v) {
		setSelection(true);
	}

	public void unSelectAll(View v) {
		setSelection(false);
	}

	// -----------------------------------------------------------------------------------
	// Fragment Events
	// -----------------------------------------------------------------------------------

	public void setHostedFragment(HostFragment mHostedFragment) {
		// Only the first host is kept, and data is loaded only at that point, so later calls
		// neither reload the data nor replace the host.
		if (this.mHostedFragment == null) {
			this.mHostedFragment = mHostedFragment;
			_GetData(destination);
		}
	}

	@Override
	public boolean onFgBack() {
		boolean result;
		// Back is handled here only while a category drill-down shows subcategories. Their
		// selection is discarded and the list is set to null, so getCurrentListItems falls back to
		// categories, which are then refilled. Returning false leaves back to the host.
		if (destination.equals("categories")
				&& currentList.equals(subCategories)) {
			Locations_Helper._DiscardSelection(mContext, currentList);
			subCategories.clear();
			subCategories = null;
			fillListView(destination);
			result = true;
		} else
			result = false;
		return result;
	}

	@Override
	public void onReceivedError(String description) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not consumed and super is skipped. Other keys go to the parent activity when
		// this one is embedded in one.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else {
			Activity parent = getParent();
			if (parent != null)
				return parent.onKeyDown(keyCode, event);
			else
				return super.onKeyDown(keyCode, event);
		}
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
	}

	private void onFragmentFinish(boolean error) {
		// The error text is shown only when there is a parent activity; on its own, the screen
		// just stays empty.
		Activity parent = mContext.getParent();
		if (parent != null) {
			String text = UtilityClass._DocumentErrorText(mContext);
			UtilityClass._ShowTextViewError(mContext, root, text);
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int ResultCode, Intent data) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the host reference so it is not held after the activity is destroyed.
		mHostedFragment = null;
		UtilityClass.SystemGC();
		Log.i("[GeoLocation Data]", "Destroyed");
	}

}
