/*
 * Builds a horizontal shortcut bar. The constructor inflates the scroll container and loads the
 * admin configuration into the application-wide config. _FSB adds the home, launcher and index
 * shortcuts that the configuration and stored items allow, and addFooterItem appends more items
 * with a cached or default icon. Each shortcut is a freshly inflated view with its item's caption,
 * icon, click listeners and user-added and lock markers. ScrollTo scrolls after a short delay,
 * either to the shortcut matching the application's pending scroll suffix or to the right end.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**FastShortcutBarAdapter*/
public class FooterAdapter
{		 
	/**
	 * Groups one shortcut's child views while it is being filled; it is not stored on the view.
	 */
	public static class ViewHolder 
	{
        public LinearLayout rl;
        public ImageView icon,scu,lock;
        public TextView  title;      
    }
	
	/**
	 * Static and shared by every instance; each constructor clones it for its own context, so it
	 * holds the latest adapter's context.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * The view of the shortcut that matched the pending scroll suffix; ScrollTo targets it.
	 */
	private View editItem = null;
	private final HorizontalScrollView ShortCutLayout;
	private ViewGroup ShortCutScroll;			
	private int scu_txt_size = 10;
	private Context context;   
	private Items_Helper helper ;
	/**
	 * Becomes false when the first shortcut is added and is never set back here.
	 */
	public boolean isFSB_empty = true;
	
    
	public FooterAdapter(Context context)
	{
		 this.context = context;
		 helper = new Items_Helper(context);
		 // Replaces the application-wide config that this class and other adapters read.
		 CMAP_Application.config = new Preferences(context).getAdminConfig();
		 
		 if(inflater!=null)	
				inflater=inflater.cloneInContext(context);
		 else 
			 inflater = LayoutInflater.from(context);
		 
		 // Inflated without a parent; the caller attaches the view that _FSB returns.
		 ShortCutLayout = (HorizontalScrollView)inflater.inflate(R.layout.fastbarshortcuts, null);
		 // Shortcut views go into this inner group, not into the scroll view itself.
		 ShortCutScroll  =(ViewGroup) ShortCutLayout.findViewById(R.id.tracks);
	}
		
	public  void createSCUActionBar()
	{	
		// The home shortcut appears only when the start mode is "home", in any letter case, and a
		// home item is stored.
		if(CMAP_Application.config.getStartMode().equalsIgnoreCase("home") && helper.getHomeItem() != null)
			 _AddAll(getShortCut(UtilityClass.get_HomeItem(true,context),UtilityClass.ResourceBitMap(context,UtilityClass.getEmbeddedIcon("HOME"))));		
		
		 // The launcher shortcut appears unless the config hides it, and only when launcher items
		 // exist and are not empty.
		 if(!CMAP_Application.config.isHiddenGoToLauncherMenu() && helper.getLauncherItems() != null && !helper.getLauncherItems().getItems().isEmpty())
			 _AddAll(getShortCut(UtilityClass.get_LauncherItem(true,context),UtilityClass.ResourceBitMap(context,UtilityClass.getEmbeddedIcon("Launcher"))));
		 
		
		// The index shortcut appears when the start mode is exactly "index", case-sensitive unlike
		// the home check, or indexing is on, and mobility items exist.
		if((CMAP_Application.config.getStartMode().equals("index") || CMAP_Application.config.isIndexActivated())
				&& helper.getMobilityItems() != null && !helper.getMobilityItems().getItems().isEmpty())
			 _AddAll(getShortCut(UtilityClass.get_IndexItem(true,context),UtilityClass.ResourceBitMap(context,UtilityClass.getEmbeddedIcon("INDEX"))));		
	}
		
	private void _AddAll(View item)
	{
		ShortCutScroll.addView(item);
		isFSB_empty = false;
	}
		
	public View getShortCut(final Item item, Bitmap bmp)
	{	
			View view;	
			view = inflater.inflate(R.layout.shortcut, null);
			ViewHolder vh = new ViewHolder();
			vh.rl = (LinearLayout)view.findViewById(R.id.fsb);			
			vh.icon = (ImageView)view.findViewById (R.id.icon);
			vh.scu = (ImageView)view.findViewById(R.id.shortcut);
			vh.lock = (ImageView)view.findViewById(R.id.lockpart);
			vh.title = (TextView)view.findViewById(R.id.title);
			
			setTitle(vh,item);	
			setIcon(vh,item,bmp);			
			vh.rl.setOnClickListener(item.getListener());
			
			// Long-press handling is attached only when customization is activated.
			if(CMAP_Application.config.isCustomizationActivated())
				vh.rl.setOnLongClickListener(item.getOnLongClickListener());
			
			StyleUtilityClass.setSCUShape(context,vh.rl,vh.title,scu_txt_size,false);
			
			// When this item matches the pending scroll target, its view is remembered for
			// ScrollTo and the target is cleared, so only one shortcut claims it.
			if(CMAP_Application._FSB_SCROLLITEM_URLSUFFIX!= null)
			if(item.getURLSuffix() == CMAP_Application._FSB_SCROLLITEM_URLSUFFIX)
			{
				editItem = view;
				CMAP_Application._FSB_SCROLLITEM_URLSUFFIX = null;
			}
			return view;
	}
	
	
	public void ScrollTo() // ScrolToNewItem
	{
		// Runs after 100 ms on the calling thread's looper, and exceptions inside are swallowed;
		// with no remembered shortcut it scrolls to the far right, where addFooterItem appends.
		new Handler().postDelayed(new Runnable() 
		{	
				@Override
				public void run() 
				{
					try
					{
						if(editItem != null)  ShortCutLayout.smoothScrollTo(editItem.getLeft(),editItem.getTop());
						else ShortCutLayout.fullScroll(View.FOCUS_RIGHT);
									
					}catch(Exception ex){}
				}
		}, 100L);		
	}
	private void setTitle(ViewHolder vh,Item item)
	{
		if(item.getItemCaption() !=null)
		{
			// Captions over 15 characters are cut to their first 15 plus "...", so a 20-character
			// caption shows as 18 characters.
			if(item.getItemCaption().length() > 15)
				vh.title.setText(item.getItemCaption().substring(0, 15) +"...");
			else 
				vh.title.setText(item.getItemCaption());
		}
		else 
			vh.title.setVisibility(View.GONE);
	}
	
	
	private void setIcon(ViewHolder vh,Item item, Bitmap bMap)
	{
		if(bMap != null)
		{
			vh.icon.setScaleType(ImageView.ScaleType.FIT_XY);			 
			int image_height=0,image_width = 0;
		 
			 // Only in landscape, at density 2 and a maximum width of 800, is the icon forced to
			 // 66 by 66 (2 × 33); elsewhere the bitmap is shown as given.
			 if(	context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && 
				   	UtilityClass.getScreenDensity(context) == 2 && UtilityClass.getScreenMaxWidth(context) == 800)
			 {
				 image_height = (int)(UtilityClass.getScreenDensity(context)*33);
				 image_width = image_height;
			 }
			 
			if(image_height != 0 && image_width != 0) 
			{
				vh.icon.setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_height));
				vh.icon.setImageBitmap(UtilityClass.getresizedBitMap(bMap,image_height,image_width));
			}
			else 
				vh.icon.setImageBitmap(bMap);
		}
		
		// The markers are only ever turned on; each shortcut view is freshly inflated, so no reset
		// is needed.
		if(item.isFromUser())  vh.scu.setVisibility(View.VISIBLE);
			
		if(item.getRuleByAction("authenticate") != null)
			vh.lock.setVisibility(View.VISIBLE);		
	}
				
	
	/**
	 * Each call runs createSCUActionBar again, adding another set of standard shortcuts to the
	 * same container.
	 */
	public HorizontalScrollView _FSB()
	{
		createSCUActionBar();
		return ShortCutLayout;
	}
	
	public void addFooterItem(Item item,String iconSaveName)
	{			
		// A cached bitmap is used whenever its key exists, even if it maps to null, in which case
		// setIcon leaves the icon unset; otherwise the default icon for the item's type is used.
		if(CMAP_Application.mBitmapIcones.containsKey(iconSaveName))
		  _AddAll(getShortCut(item, CMAP_Application.mBitmapIcones.get(iconSaveName)));
		else
			_AddAll(getShortCut(item,UtilityClass.getDefaultIcon(context,item.getItemType())));	
	}
}
