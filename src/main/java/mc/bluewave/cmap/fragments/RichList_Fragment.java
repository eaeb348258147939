/*
 * Shows a catalog item's sub-items as a styled list, and each row opens its item through
 * NextItemProvider. Items are either preset by newInstance or newSearchInstance, or found from the
 * URL suffix in the arguments, where "index" means the first catalog entry. In both cases only
 * visible items are kept. onCreateView runs first and captures the list and empty views, which
 * populate_list later fills or hides.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.ShortCuts_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class RichList_Fragment extends ListFragment {
	private Preferences prefs;
	private ArrayList<Item> listItems;
	private ListAdapter<Item> adapter;
	private Activity mContext;
	private String URL_Suffix;
	private String analytic_tag;
	private Items_Helper mHelper;
	/**
	 * Reserved suffix whose list is the sub-items of the first catalog entry.
	 */
	private static final String INDEX_URL_SUFFIX = "index";
	private View empty;
	private boolean isHomeScreen = false;
	private NextItemProvider CPV;
	private ListView list;
	private String title;
	private boolean simple_list=false;
	/**
	 * Set only by newSearchInstance and passed to the list adapter; it is empty otherwise.
	 */
	private String prefix="";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			// setExtras supplies URL_Suffix and the flags, and prefs and mHelper must exist before
			// populate_list uses them. Any exception restarts the application.
			if(CMAP_Application.domain != null){
				CPV=new NextItemProvider(mContext);
				setExtras();
				prefs = new Preferences(mContext);
			    mHelper = new Items_Helper(mContext);
				populate_list();
			}else{
				UtilityClass._Start(mContext);
			}
		}catch(Exception e){
			Log.e("[RichList]", "Exit", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}
	
	@Override
    public void onResume() {
    	sendDocumentTag();
    	super.onResume();
    }
	private void sendDocumentTag(){
		// The home-page tag takes precedence; any other list is tagged only when analytic_tag was
		// given.
		if (isHomeScreen){
			AnalyticsHelper._TagHomePage(mContext);
		}else if(analytic_tag != null) {
		 AnalyticsHelper._TagDocument(mContext,analytic_tag);
	  }
	}
	
	private void setExtras(){
		Bundle objetbundle=getArguments();
		if (objetbundle!=null){
			title=objetbundle.getString("title");
			URL_Suffix=objetbundle.getString("URL_Suffix");
			simple_list=objetbundle.getBoolean("simple_list");
			analytic_tag=objetbundle.getString("analytic_tag");
			isHomeScreen=objetbundle.getBoolean("isHomeScreen",false);
		}
	}
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View root=inflater.inflate(R.layout.liste_fragment, container, false);
		 StyleUtilityClass.setBackgroundColor(mContext, root);
		 list = (ListView)root.findViewById(android.R.id.list);
		 empty = root.findViewById(R.id.empty);
		 return root;
	 }
	 /**
	  * A preset list skips the lookup in SetList but is still filtered for visibility. Without
	  * arguments URL_Suffix stays null, which is harmless because it is read only when listItems
	  * is null.
	  */
	 public  static ListFragment newInstance(ArrayList<Item> listItems) {
		   RichList_Fragment f = new RichList_Fragment();
		   f.listItems=listItems;
		   return f;
	   }
	 public static ListFragment newSearchInstance(ArrayList<Item> listItems, String prefix) {
		 RichList_Fragment f = new RichList_Fragment();
		 f.listItems=listItems;
		 f.prefix = prefix;
		 return f;
	 }
	private void SetList(){
		// Any exception here is swallowed and leaves listItems as it was; a null list then shows
		// the empty view.
		try{
			if(listItems == null){
				if(URL_Suffix.equals(INDEX_URL_SUFFIX)){
					CatalogItem items = mHelper.getMobilityItems();
					// An empty catalog gives an empty list rather than null.
					if(items != null && items.getItems().size() > 0){
					   listItems = items.getItem(0).getSubItems();
					}else{
						listItems =  new ArrayList<Item>();
					}
				}else{
					listItems = mHelper.getItemByURLSuffix(URL_Suffix).getSubItems();
				}
			}
			listItems = mHelper._GetVisibileItems(listItems);
		}catch(Exception e){}
	}

				
	private void populate_list(){
		SetList(); 
     	if(!UtilityClass.IsNullOrEmpty(listItems))
     	{
     		StyleUtilityClass.setListShape(mContext, list);
     		for(final Item item:listItems) 
     		{
     			// Each item carries its own listeners, set before the adapter is built from the
     			// same list. A click opens the item with this list's analytic_tag.
     			item.setOnClickListener(new View.OnClickListener() {
     		    public void onClick(View v) {
     		    	CPV.setNextByType(item,analytic_tag);	
     		      }
     		     });
 			// Shortcuts are offered only with admin customization on. Returning true consumes the
 			// long click, so the row's click does not also open the item.
 			if(prefs.getAdminConfig().isCustomizationActivated())	{	
 			 item.setOnLongClickListener(new View.OnLongClickListener() {
         		    public boolean onLongClick(View v) {
     		      new ShortCuts_Dialog(mContext,RichList_Fragment.this,item);
          	      	return true;
        		   }
        		  });
     		}
     		}
     			adapter = UtilityClass._SetListAdapter(mContext,listItems,list,simple_list,prefix);
   
      	}else{
      		// A null or empty list hides the ListView and shows the empty-state view instead.
      		list.setVisibility(View.GONE);
      		empty.setVisibility(View.VISIBLE);
      	}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		listItems = null;
		CPV=null;
		// The adapter exists only when the list had items, which is why dispose is guarded by a
		// null check.
		if(adapter!=null){
		    adapter.dispose();	
			adapter=null;
		}
		UtilityClass.SystemGC();
		Log.i("[Ritch list]","Destroy");
	}
}
