/*
 * Fills a grid view with items. The constructor creates the adapter, binds it to the grid and, in
 * the dashboard case, applies a border style. run then prepares each item's icon under a name with
 * the "_ln" suffix and appends the item to that same adapter.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.widget.GridView;

import java.util.ArrayList;

import mc.bluewave.cmap.adapters.GridViewAdapter;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class GridContentLoader implements Runnable {

	private Context mContext;
	private GridViewAdapter adapter;
	private ArrayList<Item> items;

	/**
	 * Constructor
	 */
	public GridContentLoader(Context context, GridView grid, ArrayList<Item> items, boolean dashboard) {
		_Initiate(context, grid, items, dashboard);
	}

	private void _Initiate(Context context, GridView grid, ArrayList<Item> items, boolean dashboard) {
		mContext = context;
		this.items = items;
		// init adapter
		adapter = new GridViewAdapter(mContext, dashboard);

		grid.setAdapter(adapter);
		if (dashboard) {
			StyleUtilityClass.setLN_Border(grid, context);
		}
	}

	/**
	 * An exception for one item skips only that item; a null items list adds nothing. Neither is
	 * logged.
	 */
	public void run() {
		try {
			for (Item item : items) {
				try {
					String IconSaveName = UtilityClass.ItemIconSaveName(item, "_ln");
					UtilityClass.BitmapIconesHas(mContext, item, IconSaveName);
					adapter.addGridItem(item, IconSaveName);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Disposes the adapter bound in the constructor, which is the same object that run writes to.
	 */
	public void onDistroy() {
		adapter.dispose();
	}

}
