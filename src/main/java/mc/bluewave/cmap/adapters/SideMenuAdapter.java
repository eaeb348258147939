/*
 * Builds a side menu by inflating rows one at a time and appending them to the LinearLayout given
 * to the constructor. Each add method follows the same order: inflateRow replaces the shared row
 * and vh fields, then the row is styled, then it is added to side or to a container.
 * addFolderItemContainer adds a vertical layout to side and returns it so addItem can place item
 * rows inside. Every row and container is tagged with a string: "User", "Home", a folder caption,
 * the given container id, or a tag derived from the item's URL suffix.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.SideMenuStyle;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class SideMenuAdapter {
	/**
	 * Holds only the row currently being built; the next inflateRow call overwrites it.
	 */
	private View row;
	private ViewHolder vh;
	/**
	 * Bound to this instance's context.
	 */
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Menu root that receives the user, home and folder rows and the folder containers.
	 */
	private LinearLayout side;

	public SideMenuAdapter(Context ctx, LinearLayout side) {
		this.mContext = ctx;
		this.side = side;
		getInflater();
	}

	public static class ViewHolder {
		public View topBorder;
		public View bottomBorder;
		public RelativeLayout wrapper;
		public TextView label;
		public ImageView leftImage;
		public ImageView rightImage;
		public ImageView lock;
		public TextView notifCount;
	}

	/**
	 * Every call inflates a fresh row and replaces row and vh, so a caller must finish with the
	 * current row before requesting the next one. The Id becomes the row's tag.
	 */
	private void inflateRow(String Id) {
		row = mInflater.inflate(R.layout.side_menu_item, null);
		vh = new ViewHolder();
		vh.topBorder = row.findViewById(R.id.topBorder);
		vh.wrapper = (RelativeLayout) row.findViewById(R.id.wrapper);
		vh.label = (TextView) row.findViewById(R.id.label);
		vh.leftImage = (ImageView) row.findViewById(R.id.leftImage);
		vh.rightImage = (ImageView) row.findViewById(R.id.rightImage);
		vh.lock = (ImageView) row.findViewById(R.id.lock);
		vh.notifCount = (TextView) row.findViewById(R.id.notif);
		vh.bottomBorder = row.findViewById(R.id.bottomBorder);
		row.setTag(Id);
	}

	private void getInflater() {
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The user row is a non-clickable header with its own height and no left icon.
	 */
	public void setUserSection() {
		inflateRow("User");
		StyleUtilityClass.Setheight(mContext, vh.wrapper,
				R.dimen.sm_user_height);
		vh.wrapper.setEnabled(false);
		vh.leftImage.setVisibility(View.GONE);
		side.addView(row);
	}

	/**
	 * The home row has its own height and no right-side image.
	 */
	public void setMenuHome() {
		inflateRow("Home");
		StyleUtilityClass.Setheight(mContext, vh.wrapper,
				R.dimen.sm_home_height);
		vh.rightImage.setVisibility(View.GONE);
		side.addView(row);
	}
	
	/**
	 * Folder header row. Its caption is both tag and label, so two folders with the same caption
	 * share a tag.
	 */
	public void addFolderItem(Item folder) {
		inflateRow(folder.getItemCaption());
		SideMenuStyle.setFolder(mContext, vh.wrapper, vh.topBorder,
				vh.bottomBorder, vh.label, folder.getItemCaption(), true);
		vh.rightImage.setVisibility(View.GONE);
		vh.leftImage.setVisibility(View.GONE);
		side.addView(row);
	}

	/**
	 * A full-width, content-height vertical container. The caller passes it to addItem for that
	 * folder's items; it is attached to side at once, so its place follows the order of calls.
	 */
	public ViewGroup addFolderItemContainer(String Id) {
		LinearLayout container = new LinearLayout(mContext);
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);
		SideMenuStyle.setContainer(mContext, container);
		container.setTag(Id);
		side.addView(container);
		return container;
	}

	public void addItem(ViewGroup container, Item item, String iconSaveName) {
		// The tag comes from the item's URL suffix through getViewTagfromDocId.
		inflateRow(UtilityClass.getViewTagfromDocId(item.getURLSuffix()));
		SideMenuStyle.setItem(mContext, vh.wrapper, vh.topBorder,
				vh.bottomBorder, vh.label, item.getItemCaption(), true);
		// The cached bitmap is used only when its key is present with a non-null value; otherwise
		// the default icon for the item type is shown.
		if ((CMAP_Application.mBitmapIcones.containsKey(iconSaveName))
				&& (CMAP_Application.mBitmapIcones.get(iconSaveName) != null))
			vh.leftImage
					.setImageBitmap(CMAP_Application.mBitmapIcones
							.get(iconSaveName));
		else
			vh.leftImage.setImageBitmap(UtilityClass.getDefaultIcon(mContext,
					item.getItemType()));
		// The lock appears only for items with an "authenticate" rule; otherwise it keeps the
		// visibility set in the layout.
		if (item.getRuleByAction("authenticate") != null)
			vh.lock.setVisibility(View.VISIBLE);
		// Clicks go to the wrapper rather than the row, and a null listener leaves the wrapper
		// with none.
		vh.wrapper.setOnClickListener(item.getListener());
		vh.rightImage.setVisibility(View.GONE);
		container.addView(row);
	}

}
