/*
 * Hosts the app's navigation in one activity: a details pane whose fragments are swapped and
 * stacked on the support back stack, plus an optional side list of sibling items. onCreate reads
 * the intent extras into fields, then either handles a search intent or builds the first fragment
 * by its type through NextItemProvider. pushContent checks the arguments and connectivity,
 * setFragment picks the fragment to show, and attachFragment commits it and rebuilds the title bar
 * and side list. The back key and popContent pop the stack and restore fields from the new top
 * fragment, finishing or exiting when one entry remains. The flags read by setExtras are shared
 * state that pushes and error pops overwrite.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.ApplicationMenu_Dialog;
import mc.bluewave.cmap.ui.QuickAction;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Main_Entry extends FragmentActivity implements IFragmentActivity {

	/**
	 * Filled by setExtras from the intent extras or from the shown fragment's arguments; type is
	 * compared with incoming arguments in _CanPushContent.
	 */
	private String item_URL_Suffix, title, type;
	private LinearLayout contentRoot;
	private Button currentListButton;
	private ImageButton currentListZoomButton;
	private RelativeLayout fsbContainer;
	private Fragment currentFg, currentListFg, searchFg;
	/**
	 * Also filled by setExtras: a key missing from a non-null bundle resets to its default
	 * (HeaderVisible and CatalogItemsNavigation true, the rest false), while a null bundle leaves
	 * every value as it was.
	 */
	private boolean HeaderVisible, isFullScreenOnly = false, isHomeScreen,
			SideMenuVisible = false, TitleOnly, CatalogItemsNavigation;
	private FragmentManager fm;
	private Preferences prefs;
	private NextItemProvider CPV;
	private Items_Helper helper;
	private ArrayList<Item> currentListItems;
	private QuickAction<Item> currentListPopup;
	/**
	 * Caption for the portrait list button; stays parent until setCurrentList finds a visible
	 * parent or uses query results.
	 */
	private String currentListItemCaption = "parent";
	private View divider;
	private FrameLayout listFrame, detailsFrame;
	private Animation _DetailsZoomAnimation;
	/**
	 * Items matched by a search in OnSearchRequest; fromQuery marks a fragment that was opened
	 * from these results.
	 */
	private ArrayList<Item> mQueryResultList;
	private boolean fromQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// Without a domain on the application object, the activity hands off to
			// UtilityClass._Start and builds no views; any exception during setup restarts the
			// whole application.
			if (CMAP_Application.domain != null) {

				// initActivity must run first because it reads the extras that decide whether
				// search handling and the fast bar apply.
				initActivity();
				setContentView();

				// A handled search intent pushes its own result fragment or finishes, so the first
				// fragment is built only when no search was handled.
				if (!this.OnSearchRequest()) {
					initFirstFragment();
					if (CatalogItemsNavigation) {
						setFastBar();
					}
				}

				setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
			
			} else {
				UtilityClass._Start(this);
			}

		} catch (Exception e) {
			Log.e("[Activity]", "Exit: ", e);
			UtilityClass._ReStart_Application(this);
		}
	}

	private void initActivity() {
		fm = getSupportFragmentManager();
		prefs = new Preferences(this);
		CPV = new NextItemProvider(this);
		helper = new Items_Helper(this);
		// Extras may be null, in which case type stays null and every flag keeps its field
		// default.
		setExtras(getIntent().getExtras());
		SideMenuContentLoader._ResetSideMenu();
	}

	private void initFirstFragment() {
		// #1 Set the current Fragment
		currentFg = CPV.getFragmentByType(type);
		// The fragment gets the whole intent extras, so its own arguments carry the type,
		// URL_Suffix and flags that setDetails reads back.
		currentFg.setArguments(getIntent().getExtras());
		// A home screen starts from an emptied back stack.
		if (isHomeScreen)
			_ClearStack();
		// #2 fill content with current Fragment
		setFragment(currentFg);
		// #3 attach new Fragment
		attachFragment();
	}

	private void setContentView() {
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_entry_side_menu);
		contentRoot = (LinearLayout) findViewById(R.id.details);
		listFrame = (FrameLayout) findViewById(R.id.list_frame);
		divider = findViewById(R.id.divider);
		detailsFrame = (FrameLayout) findViewById(R.id.content_frame);
	}

	@Override
	public void onResume() {

		if (CMAP_Application.domain != null) {

			try {

				// These checks run only for catalog navigation; the flag defaults to true when
				// extras exist but stays false when the intent carried none.
				if (CatalogItemsNavigation) {

					UtilityClass._CheckAdminUpdate(this);

					if (UtilityClass.shouldDisplayDocument(prefs))
						UtilityClass.OpenGetStartedDocument(this, prefs, helper,
								CPV);

					if (CMAP_Application.Current_Auth_Item_Success
							&& CMAP_Application.Current_Auth_Item != null)
						UtilityClass._ManageAuthenticatedItem(this, helper, CPV);

					if (isHomeScreen)
						CMAP_Application.Home_Context = this;

					// Cleared after the check above on every catalog resume, whether or not an
					// authenticated item was handled.
					UtilityClass._ClearItemAuthflags();

				}
				Log.v("[Activity]", "En Resume !");
			} catch (Exception e) {
				Log.e("[Activity]", "Exit :", e);
				UtilityClass._ReStart_Application(this);
			}
		} else
			finish();
		// super.onResume is still called after finish(), because the framework requires it on
		// every path.
		super.onResume();
	}

	private void _SetBackGroundStyle() {
		try {
			// Styling errors are swallowed, so a bad style does not interrupt a push.
			StyleUtilityClass.setBackgroundColor(this, contentRoot);
		} catch (Exception e) {

		}
	}

	private void setExtras(Bundle objetbundle) {
		if (objetbundle != null) {
			item_URL_Suffix = objetbundle.getString("URL_Suffix");
			title = objetbundle.getString("title");
			type = objetbundle.getString("type");
			HeaderVisible = objetbundle.getBoolean("HeaderVisible", true);
			isHomeScreen = objetbundle.getBoolean("isHomeScreen", false);
			SideMenuVisible = objetbundle.getBoolean("SideMenuVisible", false);
			TitleOnly = objetbundle.getBoolean("TitleOnly", false);
			CatalogItemsNavigation = objetbundle.getBoolean(
					"CatalogItemsNavigation", true);
			isFullScreenOnly = objetbundle.getBoolean("isFullScreenOnly", false);
			fromQuery = objetbundle.getBoolean("fromQuery", false);
		}

	}

	/**
	 * Refreshes the title bar from the current flags; runs after each details commit and after
	 * each error pop.
	 */
	private void _InitViewsContainer() {
		StyleUtilityClass.setTitle(this, title, isHomeScreen, HeaderVisible,
				TitleOnly, SideMenuVisible, fsbContainer);
		_SetBackGroundStyle();
		_CheckFooter();
	}

	// Rebuild the fast bar once when a footer refresh was requested
	private void _CheckFooter() {
		if (CMAP_Application._ShouldRefreshFooter) {
			setFastBar();
			CMAP_Application._ShouldRefreshFooter = false;
		}
	}

	private void setFastBar() {
		try {
			// fsbContainer is later passed to setTitle; if setFSB throws, the exception is dropped
			// and the field keeps its previous value.
			fsbContainer = UtilityClass.setFSB(this, currentFg, CPV,
					HeaderVisible);

		} catch (Exception e) {

		}
	}

	// Manage SideNavigation list
	private void setList() {
		// Old list views are removed before deciding, so entries from the previous item are gone
		// even when the list ends up hidden.
		listFrame.removeAllViews();

		// The list shows only outside home and full-screen modes on a large screen; otherwise the
		// frame, button and zoom button are all hidden.
		if (isHomeScreen || isFullScreenOnly || !this.isLargeScreen())
			hideListViews();
		else {

			setCurrentList();
			if (!attachListFragment())
				hideListViews();

		}

	}

	private void setCurrentList() {
		// Search results take priority when the shown fragment came from a query and both the
		// result list and the search fragment exist.
		if (fromQuery && mQueryResultList != null && searchFg != null) {
			currentListItemCaption = "Query Results";
			currentListItems = mQueryResultList;
			currentListFg = searchFg;
		} else {
			if (item_URL_Suffix != null) {
				// Siblings come from the parent of the current item: the list holds the parent's
				// visible sub-items, and the caption becomes the parent's caption.
				Item currentItem = helper.getItemByURLSuffix(item_URL_Suffix);
				if (currentItem != null) {
					Item currentParent = helper
							.getItemByURLSuffix(currentItem.getParentURLSuffix());
					if (helper._IsVisibile(currentParent)) {
						if (currentParent != null
								&& currentParent.getURLSuffix() != null) {
							currentListItemCaption = currentParent
									.getItemCaption();
							currentListItems = helper
									._GetVisibileItems(currentParent
											.getSubItems());
						} else
							currentListItems = null;
					} else
						currentListItems = null;
				}
				// If the item was not found, currentListItems keeps its previous value and a new
				// list fragment is still built from it.
				if (currentListItems != null) {
					Bundle args = new Bundle();
					args.putBoolean("simple_list", true);
					currentListFg = (RichList_Fragment.newInstance(currentListItems));
					currentListFg.setArguments(args);

				}
			}
		}
	}

	private boolean attachListFragment() {
		boolean result = true;

		// Returns false only when there is no list fragment or the list is null or empty, and the
		// caller then hides everything.
		if (currentListFg != null && currentListItems != null
				&& currentListItems.size() > 0) {
			// Landscape shows the list inline with a zoom toggle; portrait hides it behind a
			// button that opens a popup.
			if (isLandScapeOrientation()) {
				hideListButton();
				attachListFg();
				showListZoomButton();

			} else {
				hideListZoomButton();
				showListButton();
				hideList();
			}

		} else
			result = false;
		return result;
	}

	// ####zoom
	private void showListZoomButton() {
		// A new zoom button is fetched on each call, and its icon reflects whether the list frame
		// is visible right now.
		currentListZoomButton = StyleUtilityClass._LIST_ZOOM_BT(this);
		if (listFrame.isShown())
			currentListZoomButton.setImageResource(R.drawable.full_screen);
		else
			currentListZoomButton
					.setImageResource(R.drawable.return_from_full_screen);
		currentListZoomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the list between hidden and shown, fades the details pane in both cases
				// and flips the icon to match.
				if (listFrame.isShown()) {
					hideList();
					zoomDetails(v);
					currentListZoomButton
							.setImageResource(R.drawable.return_from_full_screen);
				} else {
					showListView();
					zoomDetails(v);
					currentListZoomButton
							.setImageResource(R.drawable.full_screen);
				}

			}

			private void zoomDetails(View v) {
				// The fade animation is loaded once and then reused.
				if (_DetailsZoomAnimation == null)
					_DetailsZoomAnimation = AnimationUtils.loadAnimation(
							Main_Entry.this, android.R.anim.fade_in);
				detailsFrame.startAnimation(_DetailsZoomAnimation);
			}
		});
		// maximum
		StyleUtilityClass.SetTitleMargins(this, R.dimen.title_bt_width, false);
		currentListZoomButton.setVisibility(View.VISIBLE);

	}

	// minimum
	private void showListButton() {
		// The button is created once; later calls only update its text to the current caption,
		// padded with one space on each side.
		if (currentListButton == null) {
			currentListButton = StyleUtilityClass._LIST_BT(this,
					currentListItemCaption);
			currentListButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showListPopup(v);

				}
			});
		} else if (currentListItemCaption != null)
			currentListButton.setText(" " + currentListItemCaption + " ");

		// maximum
		StyleUtilityClass.SetTitleMargins(this, R.dimen.title_large_bt_width,
				false);
		currentListButton.setVisibility(View.VISIBLE);

	}

	// ##########Landscape
	private void attachListFg() {
		FragmentTransaction ft = fm.beginTransaction();
		// Zero animation ids swap the list with no transition; commitAllowingStateLoss lets the
		// swap go through even after state was saved, though it may not survive a restore.
		ft.setCustomAnimations(0, 0, 0, 0);
		ft.replace(R.id.list_frame, currentListFg, null);
		ft.commitAllowingStateLoss();
		showListView();
	}

	// ######Portrait
	private void showListPopup(View source) {
		// A new popup is built for each tap, and click listeners are attached to the items before
		// they go into the popup's list adapter.
		currentListPopup = new QuickAction<Item>(this, source, QuickAction.MODE_DOCUMENTS);
		setListItemListener();
		UtilityClass._SetListAdapter(this, currentListItems,
				currentListPopup.getListView(), false);
		currentListPopup.show();

	}

	private void setListItemListener() {
		// Each item gets a listener that closes the popup and navigates to that item through
		// CPV.setNextByType with an empty second argument.
		for (final Item item : currentListItems) {
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					currentListPopup.dismiss();
					CPV.setNextByType(item, "");
				}
			});
		}

	}

	private void setFragment(Fragment fg) {
		try {

			/*
			 * On large screens outside home screen and full-screen mode, the
			 * details pane shows the first item of the current list instead
			 * of the list itself
			 */
			if (isLargeScreen() && !isHomeScreen && !isFullScreenOnly) {

				// Errors here are logged and fg stays as it was passed, so a failure falls back to
				// showing the original fragment.
				try {
					UtilityClass.SystemGC();
					Bundle args = fg.getArguments();
					if (args != null) {
						String type = args.getString("type");
						String suffix = args.getString("URL_Suffix");
						String analyticTag = args.getString("analytic_tag");

						Item item = null;

						// A query opens its first result, and a list or RichList opens its first
						// visible sub-item; for example, a list with visible children A and B
						// shows A in the details pane.
						if (suffix.equals("URL_Query")) {
							if (mQueryResultList != null
									&& mQueryResultList.size() > 0)
								item = mQueryResultList.get(0);

						} else if (type.equalsIgnoreCase("list")
								|| type.equalsIgnoreCase("RichList")) {
							Item listItem = helper.getItemByURLSuffix(suffix);
							ArrayList<Item> items = helper
									._GetVisibileItems(listItem.getSubItems());
							if (listItem != null && items.size() > 0)
								item = items.get(0);
						}

						if (item != null) {

							// The replacement fragment is chosen by the item's own type and
							// receives that item's extras.
							fg = CPV.getFragmentByType(item.getItemType());
							Bundle objetbunble = CPV.getExtras(item,
									analyticTag);

							// Query results get a prefixed title and fromQuery, so setCurrentList
							// later shows the results list beside them.
							if (suffix.equals("URL_Query")) {
								objetbunble.putString("title", "Query Results: "
										+ objetbunble.getString("title"));
								objetbunble.putBoolean("fromQuery", true);
							}

							if (objetbunble != null) {
								// The home screen flag is carried over only when the opened list
								// was the index item.
								if (suffix.equals("index"))
									objetbunble.putBoolean("isHomeScreen",
											isHomeScreen);
								fg.setArguments(objetbunble);
							}

						}
					}
				} catch (Exception e) {
					Log.e("[List Fragment]", "Error", e);
				}

			}

			if (fg != null)
				currentFg = fg;

		} catch (Exception e) {
			Log.e("[List Item Fragment]", "Error", e);
		}

	}

	@Override
	public void pushContent(Fragment fg) {

		// A refused push leaves currentFg, the fields and the back stack untouched.
		if (this._CanPushContent(fg)) {
			setFragment(fg);
			attachFragment();
		}

	}

	private void _ClearStack() {
		try {
			// Popping with a null name and the INCLUSIVE flag removes every entry from the back
			// stack.
			fm.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			UtilityClass.SystemGC();
		} catch (Exception e) {
			Log.e("[Fragment Manager]", "Error", e);
		}

	}

	private boolean _CanPushContent(Fragment fg) {
		// Arguments are required; a fragment without them gets an error toast and is refused.
		boolean result = false;
		Bundle args = fg.getArguments();

		if (args != null) {

			boolean home = args.getBoolean("isHomeScreen", false);

			// Passes unless the incoming fragment is a home screen whose type equals the current
			// type; in that case nothing is pushed. isHomeScreen takes the new arguments' value
			// only once the push is allowed.
			if (!home || !UtilityClass.IsEqualString(args.getString("type"), type) || !home) {
				// With internet the push is allowed; offline it is allowed only for text/html
				// content, content with needConnection false, or content marked offline. For
				// example, text/html with no network passes, while a page that needs a connection
				// shows the failure toast.
				if (RemoteUtilityClass.isInternetOn(this))
					result = true;
				else if ("text/html".equalsIgnoreCase(args.getString("type"))
						|| !args.getBoolean("needConnection", true)
						|| args.getBoolean("offline", false))
					result = true;
				else
					Toast.makeText(
							this,
							UtilityClass.getLabelByUserLanguageName(this,
									"L_ConnectionFail_Text"),
							Toast.LENGTH_LONG).show();

			}
			if (result)
				isHomeScreen = home;
		} else
			Toast.makeText(this, UtilityClass.getLabelByUserLanguageName(this, "L_Error_Text"), Toast.LENGTH_LONG)
					.show();

		return result;

	}

	@Override
	public void pushContent(Fragment oldFragment, Fragment newFragment) {

		// A current fragment that manages its own children does the replacement itself; otherwise
		// newFragment is pushed as a normal page and oldFragment is not used.
		if (this.currentFg instanceof IFragmentManager)
			((IFragmentManager) currentFg).replace(oldFragment, newFragment);
		else
			this.pushContent(newFragment);
	}

	private void attachFragment() {

		try {
			// Details must be set before the list, because setDetails reloads the flags and item
			// suffix from the new arguments that setList reads.
			if (currentFg != null) {
				// Set details body
				setDetails();
				// ############SET List
				setList();

			}

		} catch (Exception e) {
			Log.e("Current Fragment", "Error", e);
		}
		UtilityClass.SystemGC();

	}

	private void setDetails() {

		// The fields now describe the fragment being shown; null arguments leave the previous
		// values in place.
		setExtras(currentFg.getArguments());

		if (isHomeScreen)
			_ClearStack();

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, 0, 0, 0);
		// The class simple name serves as both the fragment tag and the back stack entry name,
		// which _CheckFinish and setCurrentFragment use to find the fragment again.
		String fgTag = currentFg.getClass().getSimpleName();
		ft.replace(R.id.content_frame, currentFg, fgTag);
		ft.addToBackStack(fgTag);
		ft.commitAllowingStateLoss();
		_InitViewsContainer();

	}

	@Override
	public void popContent(boolean error) {

		// With more than one entry the top is popped; with one or none the activity finishes, or
		// the whole application exits when this is the home screen or the task root.
		int backStackCount = fm.getBackStackEntryCount();
		Log.e("[Fragment Count]", " " + backStackCount);

		if (backStackCount > 1)
			popFgStack(backStackCount, error);
		else {
			if (!isHomeScreen && !isTaskRoot())
				finish();
			else
				UtilityClass._ExitApplication(this);
		}
	}

	private void popFgStack(final int backStackCount, final boolean error) {

		// Posted to the UI thread because popBackStackImmediate must run there.
		runOnUiThread(new Runnable() {
			public void run() {

				fm.popBackStackImmediate();
				// After the pop, a top fragment that reports it is finishing is popped as well,
				// recursively through popContent.
				_CheckFinish(error);
				// Back presses pass error as true, so they also resync currentFg, the fields, the
				// title and the list with the new top.
				if (error)
					setCurrentFragment();
			}
		});

	}

	// Check #finish
	private void _CheckFinish(boolean error) {

		try {
			// Top-level fragment on the back stack
			String fragmentTag = fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 1).getName();
			Fragment tempFg = fm.findFragmentByTag(fragmentTag);

			if (UtilityClass._IsFragmentFinishing(tempFg))
				popContent(error);
		} catch (Exception e) {

		}

	}

	private void setCurrentFragment() {

		// Must run after the pop so that it reads the new top entry; currentFg is recovered from
		// that entry's tag.
		String fragmentTag = fm.getBackStackEntryAt(
				fm.getBackStackEntryCount() - 1).getName();
		this.currentFg = fm.findFragmentByTag(fragmentTag);

		setExtras(this.currentFg.getArguments());
		// #1 Refresh the title bar
		_InitViewsContainer();
		// #2 Refresh the side list
		setList();

	}

	private void onBack() {

		// The fragment can consume back itself by returning true; otherwise the activity pops with
		// error set to true to resync its state.
		if (currentFg instanceof IFragment) {
			if (!((IFragment) currentFg).onFgBack())
				popContent(true);

		} else
			popContent(true);
	}

	private void onMenu() {

		if (currentFg instanceof IFragment) {

			// Same rule as back: the application menu dialog opens only if the fragment does not
			// handle the menu itself.
			if (!((IFragment) currentFg).onFgMenu())
				new ApplicationMenu_Dialog(Main_Entry.this).showMenu();

		} else
			new ApplicationMenu_Dialog(this).showMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back returns false after being handled and is never passed to super, so the default
		// finish does not run; every other key, menu included, goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.onBack();
			result = false;

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			this.onMenu();

		}
		if (result) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Follows the same visibility rule as setList, but reattaches the existing list instead of
		// rebuilding it.
		if (isHomeScreen || isFullScreenOnly || !this.isLargeScreen())
			hideListViews();
		else
			attachListFragment();

		UtilityClass.UpdateLanguagePopUp();

	}

	private boolean OnSearchRequest() {
		boolean result = false;

		// Runs only for catalog navigation and an ACTION_SEARCH intent; returns true for any such
		// intent, whether or not anything matched, which tells onCreate to skip the first
		// fragment.
		if (CatalogItemsNavigation) {

			Intent queryIntent = getIntent();
			String queryAction = queryIntent.getAction();

			if (Intent.ACTION_SEARCH.equalsIgnoreCase(queryAction)) {
				String queryString = queryIntent.getStringExtra(SearchManager.QUERY);

				if (!UtilityClass.IsNullOrEmpty(queryString)) {
					// Loads the mobility catalog into the application object before it is searched
					// by name.
					helper.getMobilityItems();
					if (CMAP_Application._mobility != null) {
						mQueryResultList = helper.getItemsByName(
								CMAP_Application._mobility.getItems(),
								queryString);
						if (mQueryResultList != null
								&& mQueryResultList.size() > 0)
							_ShowItemsQuery(queryString);
						else
							_NoResultError();
					} else
						_NoResultError();
					// The query is saved as a suggestion whenever it was non-empty, even when
					// nothing matched.
					UtilityClass.setSearchSuggestions(this, queryString);

				} else
					_NoResultError();
				result = true;
			}
		}
		return result;
	}

	private void _ShowItemsQuery(String prefix) {
		// searchFg is kept so that setCurrentList can reuse it as the side list for the results.
		searchFg = (RichList_Fragment.newSearchInstance(mQueryResultList,
				prefix));
		searchFg.setArguments(UtilityClass._SearchItemExtras());
		pushContent(searchFg);
	}

	private void _NoResultError() {
		Toast.makeText(this,
				UtilityClass.getLabelByUserLanguageName(this, "L_Error_Text"),
				Toast.LENGTH_LONG).show();
		// After the toast, a failed search ends this activity.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the current fragment when it implements IFragment, and the activity's
		// default handling is then skipped.
		if (currentFg instanceof IFragment) {
			((IFragment) currentFg).onFragmentResult(requestCode, resultCode,
					data);
		}

		else
			super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key is handled in onKeyDown through onMenu; this only reports a menu with no
		// items.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The fade transition replaces the default one only while the activity is finishing.
		if (isFinishing())
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		Log.v("[Activity]", "En Pause !");
	}

	@Override
	protected void onStop() {
		super.onStop();
		UtilityClass.HideLanguagePopUp();
		UtilityClass.checkBg(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		try {
			// The fragment sees each touch first but cannot consume it, since the event always
			// continues to super.
			if (currentFg instanceof IFragment)
				((IFragment) currentFg).onFgTouchEvent(ev);
		} catch (Exception e) {
			Log.e("[On Fragment Event]", "Error", e);
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isLandScapeOrientation() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private boolean isLargeScreen() {
		// Returning false sends every large-screen check in this class down its small-screen path.
		return false;
	}

	// ########ListView
	private void showListView() {
		listFrame.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
	}

	// ############list Button Functions
	private void hideListViews() {
		hideList();
		hideListButton();
		hideListZoomButton();
	}

	private void hideList() {
		listFrame.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	private void hideListButton() {

		if (currentListPopup != null && currentListPopup.isShowing())
			currentListPopup.dismiss();

		// Margins are restored only when the button was shown, so repeated hides do not shift the
		// title again.
		if (currentListButton != null && currentListButton.isShown()) {
			currentListButton.setVisibility(View.GONE);
			// minimum
			StyleUtilityClass.SetTitleMargins(this,
					R.dimen.title_large_bt_width, true);

		}

	}

	// ######zoom Button Functions
	private void hideListZoomButton() {

		// Same guard as the list button: margins change only when the zoom button was actually
		// visible.
		if (currentListZoomButton != null && currentListZoomButton.isShown()) {
			currentListZoomButton.setVisibility(View.GONE);
			// minimum
			StyleUtilityClass.SetTitleMargins(this, R.dimen.title_bt_width,
					true);
		}

	}

	private void _FreeResources() {

		fm = null;
		CPV = null;
		helper = null;
		currentListFg = null;
		currentFg = null;
		searchFg = null;

		// The popup is dismissed before the reference is dropped, so its window closes along with
		// the activity.
		if (currentListPopup != null) {
			currentListPopup.dismiss();
			currentListPopup = null;
		}

		if (currentListItems != null) {
			// clear() empties the list object itself, and currentListItems can be the same list as
			// mQueryResultList after a query.
			currentListItems.clear();
			currentListItems = null;
		}

		if (mQueryResultList != null) {
			mQueryResultList.clear();
			mQueryResultList = null;
		}

		// The side menu state is static, so it is reset here for the next activity to rebuild it.
		CMAP_Application.SideMenu_BT = null;
		CMAP_Application.mSideMenuWrapper = null;
		CMAP_Application.SideMenuReady = false;

		UtilityClass.SystemGC();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.v("[Activity]", "Exit");
		// Low memory restarts the application instead of trimming caches.
		UtilityClass._ReStart_Application(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The home context is released only by the home screen instance, which is the one that set
		// it in onResume.
		if (isHomeScreen)
			CMAP_Application.Home_Context = null;
		this._FreeResources();

		// When an exit was requested, the task is moved to the background after cleanup.
		if (CMAP_Application._Exit)
			UtilityClass.movetaskToBg(this);

		Log.d("[Activity]", "Destroyed!");
	}

}
