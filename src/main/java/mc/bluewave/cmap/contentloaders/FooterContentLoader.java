/*
 * Builds the footer menu: the constructor creates a footer adapter and places its view
 * horizontally centred in the given layout, and run then fills it from the application's fast-bar
 * items. For each item, run derives an icon save name, prepares the icon, registers the item's
 * click through the provider with the fragment, and adds the item to the adapter.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.RelativeLayout;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.FooterAdapter;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

public class FooterContentLoader implements Runnable {

	private Context mContext;
	private Fragment fg;
	private NextItemProvider CPV;
	private RelativeLayout rl;
	private FooterAdapter adapter;

	public FooterContentLoader(RelativeLayout rl, NextItemProvider CPV, Context context, Fragment fg) {
		this.mContext = context;
		this.fg = fg;
		this.CPV = CPV;
		this.rl = rl;
		this._Init();
	}

	/**
	 * init footer Menu adapters
	 */
	public void _Init() {
		adapter = new FooterAdapter(this.mContext);
		addScroller(adapter);
		// The shared refresh flag is consumed once: the first loader that sees it scrolls the bar
		// and clears it, so later loaders skip the scroll.
		if (CMAP_Application._RefreshFSB) {
			adapter.ScrollTo();
			CMAP_Application._RefreshFSB = false;
		}
	}

	private void addScroller(FooterAdapter adapter) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addView(adapter._FSB(), lp);
	}

	@Override
	public void run() {

		// An exception from any item stops the remaining items and also skips the check that hides
		// the footer; it is only logged.
		try {
			if (CMAP_Application._fastBar != null && CMAP_Application._fastBar.getItems().size() > 0) {
				for (Item item : CMAP_Application._fastBar.getItems()) {
					String IconSaveName = UtilityClass.ItemIconSaveName(item, "fsb");
					UtilityClass.BitmapIconesHas(mContext, item, IconSaveName);
					CPV.onclickFastBar(item, fg);
					adapter.addFooterItem(item, IconSaveName);
				}
			}
			// Hide Footer Menu if No Items
			if (adapter.isFSB_empty)
				UtilityClass.hideFooter(this.mContext);

		} catch (Exception ex) {
			Log.e("[Footer]", "Error", ex);
		}

	}

}
