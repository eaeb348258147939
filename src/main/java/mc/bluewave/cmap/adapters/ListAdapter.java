/*
 * Supplies the rows of an Android list view from an ArrayList of any element type, choosing the
 * row layout by each element's runtime class. getView inflates a new row or reuses a recycled one,
 * keeps its child views in a ViewHolder stored as the row tag, and fills it through
 * _FillICatalogItem for Item elements, _FillDirectionItem for Segment elements or _FillListItem
 * for all others. It then styles the row with setStyle. The flags set by the constructors (icon,
 * description, multiple choice, prefix, list type) are read again on every fill. Icon types added
 * through addListItem are matched to rows by position.
 */
package mc.bluewave.cmap.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.models.location.Segment;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * Each instance inflates its rows with the context it was built with.
 */
@SuppressWarnings("unused")
public class ListAdapter<T> extends BaseAdapter {
	/**
	 * Backing list. initiate turns a null argument into an empty list, and a passed list is stored
	 * by reference, not copied.
	 */
	private ArrayList<T> mItems;
	/**
	 * Icon type for each row, read by row position in _FillICatalogItem. addListItem skips a null
	 * type, which shifts every later entry so it no longer lines up with its item.
	 */
	private ArrayList<String> mIconsType;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * isIcon and isDesc start true and are overwritten only by constructors that take display
	 * flags or read the config. multiple chooses the checkbox image style, and selectCurrent works
	 * with mCurrentSelectionIndex to disable one row.
	 */
	private boolean isIcon = true, isDesc = true, multiple = false,
			selectCurrent = false;
	/**
	 * -1 matches no row, so isEnabled disables nothing unless a constructor supplies an index.
	 */
	private int mCurrentSelectionIndex = -1;
	/**
	 * Passed with each caption to StylePrefixItem in setText.
	 */
	private String prefix = "";
	/**
	 * Row kind: "item-main-menu" uses menu icons and sets no row listeners, any value starting
	 * with "item" gets list row shapes, and "list-direction" gets direction shapes.
	 */
	private String mType = "";

	/**
	 * Constructor for list adapter
	 * 
	 * @param pContext
	 *            the activity or the application context
	 * @param items
	 *            the data items (list of object T)
	 * @param type
	 *            can be item-main-menu, list-direction...
	 */
	public ListAdapter(Context pContext, ArrayList<T> items, String type) {
		initiate(pContext, items, type);
	}

	/**
	 * Starts with an empty list to be filled through addListItem. The admin configuration is
	 * requested before the icon and description flags are read from CMAP_Application.config.
	 */
	public ListAdapter(Context pContext, String listType, String prefix) {
		initiate(pContext, null, listType);
		new Preferences(pContext).getAdminConfig();
		this.prefix = prefix;
		isIcon = CMAP_Application.config.isItemListIcon();
		isDesc = CMAP_Application.config.isItemListDescription();
	}
	
	/**
	 * The dialog argument is not stored; only the explicit icon and description flags take effect.
	 */
	public ListAdapter(Context pContext, Dialog dialog, ArrayList<T> items, String type, boolean displayIcon, boolean displayDesc) {
		initiate(pContext, items, type);
		new Preferences(pContext).getAdminConfig();
		isIcon = displayIcon;
		isDesc = displayDesc;
	}

	public ListAdapter(Context pContext, ArrayList<T> items, String type,
			boolean isIcon, boolean isDesc, String prefix) {
		this(pContext, items, type, isIcon, isDesc);
		this.prefix = prefix;
	}

	public ListAdapter(Context pContext, ArrayList<T> items, String type,
			boolean isIcon, boolean isDesc) {
		initiate(pContext, items, type);
		new Preferences(pContext).getAdminConfig();
		this.isIcon = isIcon;
		this.isDesc = isDesc;
	}

	public ListAdapter(Context pContext, ArrayList<T> items, String type,
			boolean multiple) {
		initiate(pContext, items, type);
		this.multiple = multiple;
	}

	/**
	 * With selectCurrent true, isEnabled reports the row at CurrentIndex as disabled; for example,
	 * index 2 makes the third row unselectable.
	 */
	public ListAdapter(Context pContext, ArrayList<T> items, String type,
			boolean multiple, int CurrentIndex, boolean selectCurrent) {
		initiate(pContext, items, type);
		this.multiple = multiple;
		this.mCurrentSelectionIndex = CurrentIndex;
		this.selectCurrent = selectCurrent;
	}

	/**
	 * Shared by every constructor, so these fields are set before any constructor changes a flag.
	 */
	private void initiate(Context pContext, ArrayList<T> items, String type) {
		mContext = pContext;
		mInflater = LayoutInflater.from(pContext);
		mItems = items == null ? new ArrayList<T>() : items;
		mIconsType = new ArrayList<String>();
		mType = type;
	}

	public int getCount() {
		return mItems.size();
	}

	public T getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Ids are the positions themselves, so an item's id changes when rows are inserted before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without sending any change notification to the list view.
	 */
	public void addListItem(T pItem, String iconType) {
		if (iconType != null)
			mIconsType.add(iconType);
		mItems.add(pItem);
	}

	/**
	 * The ViewHolder class is used as a "cache" so we don't need to findViewById
	 * when getView() is called for each item
	 */
	public static class ViewHolder {
		public RelativeLayout rl; // main row container
		public RelativeLayout rl_txt; // holds the text rows
		public TextView title; // top text
		public TextView desc; // bottom text (optional)
		public ImageView next; // optional
		public ImageView icon; // item icon
		public ImageView lock; // item lock
		public CheckBox checkbox; // item switcher (check/underlined)
	}

	/**
	 * getView() is called by Android to render each row of list items. In our
	 * case, the ViewHolder helps us ensure we don't have to
	 * findViewById for each object's attributes each time that method is
	 * invoked.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		T itemListItem = mItems.size() >= position ? getItem(position) : null;
		ViewHolder holder;
		// A null element skips all filling, and the row is returned as it came in, which is null
		// when nothing was recycled.
		if (itemListItem != null) {
			// A new row gets the layout for its element's class. Only Item rows have the text
			// block, arrow and lock; Segment rows add just a description; other rows get a
			// checkbox and arrow.
			if (convertView == null) {
				holder = new ViewHolder();
				if (itemListItem instanceof Item) {
					convertView = mInflater.inflate(R.layout.richlistrow, parent, false);
					holder.rl_txt = (RelativeLayout) convertView.findViewById(R.id.textrl);
					holder.desc = (TextView) convertView.findViewById(R.id.bottomtext);
					holder.next = (ImageView) convertView.findViewById(R.id.next);
					holder.lock = (ImageView) convertView.findViewById(R.id.lock);
				} else if (itemListItem instanceof Segment) {
					convertView = mInflater.inflate(R.layout.directionslistrow, null);
					holder.desc = (TextView) convertView.findViewById(R.id.bottomtext);
				} else
				{
					convertView = mInflater.inflate(R.layout.dataitem, parent, false);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.check);
					holder.next = (ImageView) convertView.findViewById(R.id.next);
				}
				// Container, title and icon are looked up in every layout, so these holder fields
				// are set for all row kinds.
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.itemrl);
				holder.title = (TextView) convertView.findViewById(R.id.toptext);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps the holder of the layout it was first inflated with.
				holder = (ViewHolder) convertView.getTag();
			}
			if (itemListItem instanceof Item)
				_FillICatalogItem(position, convertView, holder,
						(Item) itemListItem);
			else if (itemListItem instanceof Segment)
				_FillDirectionItem(holder, (Segment)itemListItem);
			else
				_FillListItem(holder, itemListItem);
			// Styling runs after filling, so it acts on the finished views.
			setStyle(holder, position);
		}
		return convertView;
	}

	private void _FillDirectionItem(ViewHolder holder,
			Segment segment) {
		if( segment.toString() != null )
			holder.title.setText(segment.toString());
		//-- Re-fill description
		holder.desc.setText(segment.getDescription());
	}

	/**
	 * The title is the element's toString. Language rows show a country flag and hide both
	 * checkbox and arrow. License rows show the arrow only with several environments; one
	 * environment hides it, and zero leaves it as it was. Environment rows keep their layout's
	 * look, and all other rows get a single- or multiple-choice checkbox image.
	 */
	private void _FillListItem(ViewHolder holder, T itemListItem) {
		if (itemListItem.toString() != null)
			holder.title.setText(itemListItem.toString());
		if (itemListItem instanceof Language) {
			StyleUtilityClass.SetCountryImage(mContext, ((Language) itemListItem)
					.getLN_Key(), holder.icon);
			holder.checkbox.setVisibility(View.GONE);
			holder.next.setVisibility(View.GONE);
		} else {
			if (itemListItem instanceof License) {
				if (((License) itemListItem).getEnvironments().size() == 1)
					holder.next.setVisibility(View.INVISIBLE);
				else if (((License) itemListItem).getEnvironments().size() > 1)
					holder.next.setVisibility(View.VISIBLE);
			} else if (!(itemListItem instanceof Environment)) {
				StyleUtilityClass.setCheckBoxImage(mContext, holder.checkbox,
						multiple);
			}
		}
	}

	private void _FillICatalogItem(int position, View convertView,
			ViewHolder holder, Item item) {
		setText(holder, item);
		// The icon type at the row's position is used when one exists; for example, with 3 types,
		// row index 3 gets "".
		setIcon(holder, item,
				(mIconsType.size() > position) ? mIconsType.get(position) : "");
		// Rows without a listener are disabled and lose their arrow; a recycled row also drops the
		// listeners of the item it showed before.
		if (item.getListener() == null) {
			holder.rl.setEnabled(false);
			holder.next.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setClickable(false);
			convertView.setLongClickable(false);
		} else {
			holder.rl.setEnabled(true);
			// Main-menu rows get no row listener here and no item order. Other rows receive the
			// item's click listener and their position as the order.
			if (!mType.equals("item-main-menu")) {
				convertView.setOnClickListener(item.getListener());
				item.setItemOrder(position);
				// A long click is attached only when customization is active in the config.
				if (item.getOnLongClickListener() != null
						&& CMAP_Application.config.isCustomizationActivated())
					convertView.setOnLongClickListener(item
							.getOnLongClickListener());
				// An item with an "authenticate" rule shows the lock in place of the arrow.
				if (item.getRuleByAction("authenticate") != null) {
					holder.lock.setVisibility(View.VISIBLE);
					holder.next.setVisibility(View.GONE);
				} else {
					holder.lock.setVisibility(View.GONE);
					StyleUtilityClass.setNextImage(mContext, holder.next);
				}
			} else {
				if (item.getListener() != null)
					StyleUtilityClass.setNextImage(mContext, holder.next);
				else
					holder.next.setVisibility(View.GONE);
			}
		}
	}

	private void setText(ViewHolder holder, Item item) {
		if (holder.title != null) {
			String txt = StyleUtilityClass.StylePrefixItem(item
					.getItemCaption(), prefix, true);
			holder.title.setText(Html.fromHtml(txt));
			// Without icons, the text block gets 5 dp of vertical padding; at density 1.5 that is
			// 7 pixels after the int cast.
			if (!isIcon) {
				int padding = (int) (5 * UtilityClass
						.getScreenDensity(mContext));
				holder.rl_txt.setPadding(0, padding, 0, padding);
			}
			// Without a description, the title is centred vertically in its parent.
			if (!isDesc) {
				RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.title
						.getLayoutParams();
				l.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.title.setLayoutParams(l);
			}
		} else {
			holder.title.setVisibility(View.GONE);
		}
		if (isDesc) {
			if (holder.desc != null) {
				holder.desc.setText(Html.fromHtml(item.getItemDesc()));
			} else {
				holder.desc.setVisibility(View.GONE);
			}
		} else {
			holder.desc.setVisibility(View.GONE);
		}
	}

	private void setIcon(ViewHolder holder, Item item, String iconType) {
		if (mType.equals("item-main-menu")) {
			holder.icon.setScaleType(ImageView.ScaleType.CENTER);
			holder.icon.setImageResource(item.getMenu_Icon());
		} else {
			if (isIcon) {
				// The cache key joins the URL suffix and the icon type; "abc" and "small" give
				// "abc_small". A missing key falls back to the default icon for the item type.
				String key = item.getURLSuffix() + "_" + iconType;
				Bitmap bMap;
				if (CMAP_Application.mBitmapIcones.containsKey(key))
					bMap = CMAP_Application.mBitmapIcones.get(key);
				else
					bMap = UtilityClass.getDefaultIcon(mContext, item
							.getItemType());
				// 50 dp in pixels. Below density 1.0 the bitmap is rescaled to this size; density
				// 0.75 gives 37 by 37.
				int image_size = (int) (50 * UtilityClass
						.getScreenDensity(mContext));
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				if (UtilityClass.getScreenDensity(mContext) < 1.0F) {
					bMap = UtilityClass.getresizedBitMap(bMap, image_size,
							image_size);
				}
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.icon.setImageBitmap(bMap);
			} else
				holder.icon.setVisibility(View.GONE);
		}
	}

	private void setStyle(ViewHolder holder, int currentPos) {
		// The row index and the last index go to _GetPosition; row 0 of 3 items passes 0 and 2.
		// The resulting string picks the row shape.
		String position = StyleUtilityClass._GetPosition(currentPos,
				mItems.size() - 1);
		if (mType.startsWith("item"))
			StyleUtilityClass.setListRowShape(mContext, holder.rl, position,
					holder.title, holder.desc);
		else
			if (mType.equals("list-direction"))
				StyleUtilityClass.setDirectionsListRowShape(mContext,
					holder.title, holder.desc);
				else StyleUtilityClass.setItemShape(mContext, holder.rl, position,
						holder.title);
	}

	@Override
	public boolean isEnabled(int position) {
		if (selectCurrent && position == mCurrentSelectionIndex)
			return false;
		else
			return super.isEnabled(position);
	}

	/**
	 * After this call mItems is null, so getCount, getItem and addListItem would throw. The
	 * adapter must be detached from its list before disposal.
	 */
	public void dispose() {
		if (mItems != null) {
			mItems.clear();
			mItems = null;
		}
		UtilityClass.SystemGC();
	}
}
