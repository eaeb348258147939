/*
 * Fills a list view with items. The constructor reads from the admin config whether list items
 * show icons, then binds an item-list adapter that gets the sub-items label, or an empty string
 * when that label is null or empty. run appends each item and prepares its "cn" icon only when
 * icons are enabled.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

public class ListContentLoader implements Runnable {

	private Context mContext;
	private ListAdapter<Item> adapter;
	private ArrayList<Item> items;

	private boolean iconExist = true;

	/**
	 * CONSTRUCTOR
	 */
	public ListContentLoader(Context context, ListView list, ArrayList<Item> data, String subItems) {

		mContext = context;
		try {
			this.items = data;
			// If reading the config fails, iconExist keeps its default of true; the items list has
			// already been assigned by then.
			iconExist = new Preferences(mContext).getAdminConfig().isItemListIcon();
		} catch (Exception e) {

		}
		this.adapter = new ListAdapter<Item>(mContext, "item-list", UtilityClass.IsNullOrEmpty(subItems) ? ""
				: subItems);
		list.setAdapter(adapter);
	}

	@Override
	public void run() {
		String IconSaveName;
		for (Item item : this.items) {
			IconSaveName = null;
			if (iconExist) {
				IconSaveName = UtilityClass.ItemIconSaveName(item, "cn");
				UtilityClass.BitmapIconesHas(mContext, item, IconSaveName);
			}
			// With icons off, the item is added with a null icon name.
			adapter.addListItem(item, IconSaveName);
		}
	}
	
	public ListAdapter<Item> getAdapter(){
		return adapter;
	}
}
