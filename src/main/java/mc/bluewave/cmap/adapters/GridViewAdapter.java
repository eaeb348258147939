/*
 * Backs a grid of items drawn as either dashboard cells, with a caption, an icon and user-added
 * and lock markers, or plain image cells. addGridItem appends an item and its icon cache key
 * together to two parallel lists, so the key at a position belongs to the item there. getView
 * reuses cells through a tagged ViewHolder and takes each icon from the application's bitmap
 * cache. When the cache has no bitmap, a dashboard cell gets a default icon and an image cell
 * hides the icon. dispose empties and drops both lists.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class GridViewAdapter extends BaseAdapter
{
	   public static class ViewHolder 
	   {
	        public LinearLayout rl;
	        public ImageView icon,scu,lock;
	        public TextView  title;      
	   }
	   
	   private Context mContext;
	   private ArrayList<Item> mDashboards = new ArrayList<Item>();
	   private ArrayList<String> mIconsName = new ArrayList<String>();
	   /**
	    * Fixed at construction; it decides which layout cells inflate and which holder fields get
	    * set, so a reused cell always matches.
	    */
	   private boolean dashboard = false;
	  
	   private LayoutInflater inflater = null;
		
	   
	   public GridViewAdapter(Context context,boolean isDashboard)
	   {
		   mContext = context;
		   dashboard = isDashboard;
		   
		   inflater = LayoutInflater.from(context);
		
		   new Preferences(mContext).getAdminConfig();
	   }
	   
	   
	   @Override
	   public int getCount() 
	   {
		   int ret = 0;
		   // After dispose the list is null, so size throws and the count falls back to 0.
		   try{ ret = mDashboards.size(); }catch(Exception ex){}
		   return ret;
	   }
	 		
	   @Override
	   public Item getItem(int position) 
	   {
		   Item item = null;
		   // An out-of-range position or a disposed adapter gives null.
		   try{ item = mDashboards.get(position); }catch(Exception ex){}
		   return item;
	   }
	
	   @Override
	   public long getItemId(int position) 
	   {
	      // The position serves as the id, so ids change when the list changes.
	      return position;
	   }

	   
	   public void addGridItem(Item item,String iconSaveName)
	   {
		   // Both lists grow together, which keeps each icon key at its item's index.
		   mIconsName.add(iconSaveName);
		   mDashboards.add(item);
		  
	   }
				
	   
	   @Override
	   public View getView(int position, View v, ViewGroup parent) 
	   {
		  ViewHolder holder;
          if(v==null) 
          {          	  
              holder = new ViewHolder();
              
              if(dashboard){
            	  v = inflater.inflate(R.layout.dashboard, parent,false);
            	  holder.rl = (LinearLayout)v.findViewById(R.id.dashboard);
            	  holder.title = (TextView) v.findViewById(R.id.textpart);
        		  holder.lock = (ImageView) v.findViewById(R.id.lockpart);
        		  holder.scu = (ImageView) v.findViewById(R.id.shortcutpart);
            	   
            	
              }else 
            	  v = inflater.inflate(R.layout.image_album, parent,false);
            			   
              // Both layouts must contain R.id.imagepart, the one view that every holder uses.
              holder.icon = (ImageView) v.findViewById(R.id.imagepart);
              v.setTag(holder);
          }
          else
              holder=(ViewHolder)v.getTag();

          Item item = mDashboards.get(position);          
          if(item != null)
          {
        	 // Only the title call is guarded here; the icon and listeners below are set in both
        	 // layouts.
        	 if(dashboard)
        	  setTitle(holder.title,item);
        	  // A position with no stored key gets a fallback key instead of throwing.
        	  setItemIcon(holder,item,mIconsName.size() > position ? mIconsName.get(position) : "");        	 
        	  v.setOnClickListener(item.getListener());
        	  
    		  if(CMAP_Application.config.isCustomizationActivated())
        	  v.setOnLongClickListener(item.getOnLongClickListener());
    		  
    		  
    		  if(dashboard)
    			  StyleUtilityClass.setSCUShape(mContext,holder.rl,holder.title,CMAP_Application.config.getFontSize(),true);  		  
          }          
          
          return v;
       }
		   
	   private void setTitle(TextView title,Item item)
	   {
		   if(item.getItemCaption() !=null)
		   {
			   title.setText(item.getItemCaption());
			   title.setVisibility(View.VISIBLE);
		   }
		   else 
			   title.setVisibility(View.GONE);
	   }

	   
	   private void setItemIcon(ViewHolder holder,Item item,String iconSaveName)
	   {	
		 holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);			 
		 holder.icon.setVisibility(View.VISIBLE);
		 // A key that maps to null counts as absent.
		 if(CMAP_Application.mBitmapIcones.containsKey(iconSaveName) && CMAP_Application.mBitmapIcones.get(iconSaveName) != null)
			 holder.icon.setImageBitmap(CMAP_Application.mBitmapIcones.get(iconSaveName));
		
		 else if(dashboard)
			 	holder.icon.setImageBitmap(UtilityClass.getDefaultIcon(mContext,item.getItemType()));
		 else 
			 holder.icon.setVisibility(View.GONE);
		 
		 // scu and lock exist only in dashboard holders; a recycled cell hides the marks its item lacks.
		 if(dashboard){
			  holder.scu.setVisibility(item.isFromUser() ? View.VISIBLE : View.GONE);		
			  holder.lock.setVisibility(item.getRuleByAction("authenticate") != null ? View.VISIBLE : View.GONE);		 
		 } 		 
	   }  
		
	   
	   /**
	    * Afterwards getCount and getItem give 0 and null, while getView or addGridItem would hit
	    * the null lists.
	    */
	   public void dispose()
	    {	    	
	    	if(mDashboards!=null)
	    	{
	    		mDashboards.clear();
	    		mDashboards = null;			
	    	}
	    	
	    	if(mIconsName != null)
	    	{
	    		mIconsName.clear();
	    		mIconsName = null;
	    	}
	    	
	    	UtilityClass.SystemGC();
	    }
}
