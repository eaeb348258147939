/*
 * Shows the visible children of one album item as a photo grid, with 3 columns in landscape and 2
 * otherwise. The album is found by the URL suffix in the fragment arguments. Each child gets a
 * click handler that passes it to NextItemProvider as the current photo, plus a long-click
 * shortcut dialog when customization is enabled in the admin preferences. onResume tags the album
 * in analytics unless the arguments set noUserTruck, and the IFragment callbacks other than
 * sendUserTruck do nothing or return false.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.GridContentLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.ShortCuts_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Photo_Album_Fragment extends Fragment implements IFragment {

	private Activity mContext;
	private String URL_Suffix;
	private GridView gridView;
	private ArrayList<Item> listItems;
	private GridContentLoader gridLoader;
	private Items_Helper mHelper;
	private NextItemProvider CPV;
	/**
	 * This stays false unless the arguments ask to skip analytics, so tagging happens by default.
	 */
	private boolean noUserTruck = false;
	private String analytic_tag;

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
				CPV = new NextItemProvider(mContext);
				mHelper = new Items_Helper(mContext);
				setExtras();
				populate_photos();
			} else {
				UtilityClass._Start(mContext);
			}
		} catch (Exception e) {
			Log.e("[HTML]", "Exit :", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}

	@Override
	public void onResume() {
		// This runs on every resume, not only the first, so returning to the album tags it again.
		if (!noUserTruck)
			sendUserTruck();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		gridView = (GridView) inflater.inflate(R.layout.album_fragment,
				container, false);
		StyleUtilityClass.setBackgroundColor(mContext, gridView);
		return gridView;
	}

	private void setExtras() {
		Bundle objetbundle = this.getArguments();
		if (objetbundle != null) {
			URL_Suffix = objetbundle.getString("URL_Suffix");
			analytic_tag = objetbundle.getString("analytic_tag");
			noUserTruck = objetbundle.getBoolean("noUserTruck", false);
		}
	}

	private void populate_photos() {
		UtilityClass.SystemGC();
		try {
			Item parent = (new Items_Helper(mContext))
					.getItemByURLSuffix(URL_Suffix);
			// A parent without a URL suffix is treated like a missing one and leaves the grid
			// empty.
			if (parent != null && parent.getURLSuffix() != null) {
				Log.i("[parent]", "" + parent.getItemCaption());
				listItems = mHelper._GetVisibileItems(parent.getSubItems());
				if (listItems.size() > 0) {
					// The column count is chosen here for the starting orientation;
					// onConfigurationChanged applies the same rule on rotation.
					int curOrient = getResources().getConfiguration().orientation;
					gridView.setNumColumns(curOrient == Configuration.ORIENTATION_LANDSCAPE ? 3
							: 2);
					gridLoader = new GridContentLoader(mContext, gridView,
							listItems, false);
					gridLoader.run();
					// Each iteration's final item is captured by its own listeners, so a click
					// opens the photo it belongs to.
					for (final Item item : listItems) {
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CPV.setAlbumCurrentPhoto(item, analytic_tag);
							}
						});
						// Admin preferences are read again for every item, and the long-click
						// dialog receives both this fragment and the item.
						if ((new Preferences(mContext)).getAdminConfig().isCustomizationActivated())
							item.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									new ShortCuts_Dialog(mContext, Photo_Album_Fragment.this, item);
									return true;
								}
							});
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged, and the fragment stays on screen with whatever grid was
			// built before the failure.
			Log.e("[Populate Album]", "error", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		gridView.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3
				: 2);
	}

	/**
	 * Back and menu both answer false, and the touch, error and result callbacks are empty, so
	 * this fragment adds no handling of its own.
	 */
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
		if (analytic_tag != null)
			AnalyticsHelper._TagDocument(mContext, analytic_tag);
	}

	@Override
	public void onReceivedError(String description) {
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader only exists when the album had visible items
		if (gridLoader != null)
			gridLoader.onDistroy();
		Log.i("[Photo Album]", "Destroy");
	}
}
