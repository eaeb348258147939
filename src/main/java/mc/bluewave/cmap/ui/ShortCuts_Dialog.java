/*
 * Edits an item's shortcut in one of two shared lists held in static fields of CMAP_Application:
 * the launcher list and, when the config enables it, the fast bar list. The constructor loads both
 * lists, builds their order labels and spinner adapters, creates an inner AlertDialog and shows it
 * at once. Checking a radio button points the order spinner and the save/delete buttons at that
 * list. Save inserts the item (existing) or a clone (new) at the chosen position, and delete
 * removes it. Each of these renumbers the list, closes the dialog, refreshes the matching view and
 * writes the list on a background thread.
 */
package mc.bluewave.cmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.FooterContentLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ShortCuts_Dialog extends Dialog {
	
	private View view;
	private AlertDialog mBuilder;
	private Context context;
	private Fragment fragment;
	private Items_Helper helper;
	/**
	 * Zero-based insert position in the launcher list, taken from the spinner label or from the
	 * item's current index.
	 */
	private int orderInLuancher =0;
	private int orderInfastBar =0;
	private String[] ln_order;
	private String[] fsb_order;
	/**
	 * True when the item is user-made and already in the launcher list; this switches save to edit
	 * and shows delete.
	 */
	private boolean isFromUserInLauncher = false;
	private boolean isFromUserInFastBar = false;
	private ArrayAdapter ln_Adapter; 
	private ArrayAdapter fsb_Adapter; 
	private Item item;
	private RadioGroup choice;
	private RadioButton ln , fsb;
	private EditText name;
	private Spinner order;
	private StyledButton save, delete;
	private TextView name_title,order_title;
	private Preferences prefs;
	
	public ShortCuts_Dialog(Context context,Fragment fragment,Item item){
		super(context);
		this.context=context;
		this.fragment=fragment;
		this.item=item;
		_Init();
		// Create must run before show, because show displays mBuilder, which Create builds.
		Create();
		show();
	}//end ctor
	
	
	private void _Init(){
		helper = new Items_Helper(context);
		prefs = new Preferences(context);
		prefs.getAdminConfig();
	}
	
	private void Create(){
		
		
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.scu_edit, null);
		initChoices();
		
		name_title =(TextView)view.findViewById(R.id.name_title);
		name_title.setText("Name :");
		
		name=(EditText)view.findViewById(R.id.name);
		name.setText(item.getItemCaption());
		
		order_title =(TextView)view.findViewById(R.id.order_title);
		order_title.setText("Order :");
		
		order=(Spinner)view.findViewById(R.id.order);
		
		save=(StyledButton)view.findViewById(R.id.save);
		delete=(StyledButton)view.findViewById(R.id.delete);
		
		// Both lists and adapters are prepared here, before any radio button is checked, so
		// switching lists only swaps the adapter.
		initInLauncher();
		initInFastBar();
		
		// When this changes the checked button, the group listener set in initChoices fires and
		// runs _LN_Edit, so the launcher list is the starting one.
		ln.setChecked(true);
		
		mBuilder = new AlertDialog.Builder(context)
        .setTitle(UtilityClass.getLabelByUserLanguageName(context, "L_ShortCuts_Text") + " : "+item.getItemCaption())
        .setView(view)
        .setIcon(R.drawable.scu)
        .setCancelable(true)
        .setOnCancelListener(new OnCancelListener() {
			// Cancelling calls this dialog's own dismiss, not _Dismiss, so no refresh or store
			// runs.
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss(); 
			}})
        .create();
		
		
	}
	private void initChoices(){
		choice = (RadioGroup) view.findViewById(R.id.choice);
		ln = (RadioButton) view.findViewById(R.id.inLuancher);
		ln.setText(UtilityClass.getLabelByUserLanguageName(context, "L_Launcher_Text"));
		fsb = (RadioButton) view.findViewById(R.id.infastBar);
		choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.infastBar)
					_FSB_Edit();
				else if (checkedId == R.id.inLuancher)
					_LN_Edit();
			}
		});
	}
	private void initInFastBar(){
		// When the fast bar is off, the button is hidden and fsb_order and fsb_Adapter are left
		// unset.
		if(CMAP_Application.config.isFastBarActivated()==true){
			fsb.setText(UtilityClass.getLabelByUserLanguageName(context, "L_Fastbar_Text"));
		
		helper.getFastBarItems();
		if (CMAP_Application._fastBar_scu == null)
		{
			CMAP_Application._fastBar_scu = new CatalogItem();
		}
		//check if the item is From user
		else if(item.isFromUser())
		{
			if(CMAP_Application._fastBar_scu.getItems().contains(item)){
				isFromUserInFastBar = true;
			}
		}
		
		// One label per slot, plus one more for a new item. With 3 items, a new item gives [first,
		// 2, 3, last], while an item already in the list gives [first, 2, last].
		int ord = CMAP_Application._fastBar_scu.size();
		if(!isFromUserInFastBar)
			ord++;
		
		fsb_order = getOrder(ord);
		fsb_Adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, fsb_order);
		}
		else
			fsb.setVisibility(View.GONE);
	}
	
	private void initInLauncher(){
		
		helper.getLauncherItems();
		// A freshly made empty list cannot contain the item, so it is treated as new.
		if (CMAP_Application._launcher_scu == null)
		{
			CMAP_Application._launcher_scu = new CatalogItem();
		}
		//check if the item is From user
		else if(item.isFromUser())
		{
			if(CMAP_Application._launcher_scu.getItems().contains(item)){
				isFromUserInLauncher = true;
			}
		}
		

		int ord = CMAP_Application._launcher_scu.size();
		if(!isFromUserInLauncher)
			ord++;
		ln_order = getOrder(ord);
		ln_Adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, ln_order);
		
		
	}
	private void _LN_Edit(){
		setLnOrderList();
		setLnButtons();
	}
	private void setLnOrderList(){
		order.setAdapter(ln_Adapter);
		order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
					// Labels map to indexes: "first" gives 0, "last" gives the list size (append),
					// and a number n gives n-1. With 3 items, picking "3" gives 2 and "last" gives
					// 3.
					String item = ""+parent.getItemAtPosition(pos);
					if(item.equalsIgnoreCase("first"))
					{
						orderInLuancher = 0;
					}
					else if(item.equalsIgnoreCase("last")){
						orderInLuancher= CMAP_Application._launcher_scu.size();
					}
					else {
						orderInLuancher= Integer.parseInt(item) - 1;
					}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		    });
		if(isFromUserInLauncher){
		// For an existing item, the spinner starts on its current index. This works because the
		// label at spinner position p stands for list position p.
		orderInLuancher = CMAP_Application._launcher_scu.indexof(item);
		order.setSelection(orderInLuancher);
		}
	}

	private void setLnButtons(){
		if(isFromUserInLauncher){
			save.setText("edit");
			delete.setText("delete");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteLN_SCU();
				}
			});
			delete.setVisibility(View.VISIBLE);
		}
		else 
		{
			save.setText("create");
			delete.setVisibility(View.GONE);
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			updateLN_SCU();
				
			}
		});
	}
	
	private void updateLN_SCU(){
		if (isFromUserInLauncher)
		{
			// An existing item is removed and then reinserted as the same object at the chosen
			// index.
			CMAP_Application._launcher_scu.removeItem(item);
			updateLN(item,false);
			
		}
		else
		{
			createLN();
		}	
	}
	/**
	 * A new shortcut is a clone, so the caller's item is not placed in the list. If cloning fails,
	 * the error is logged and the dialog stays open.
	 */
	private void createLN(){
		try {
			Item scu_item = item.clone();
			if(scu_item!=null)
			updateLN(scu_item,true);
		} catch (Exception e) {
			Log.e("SCU", "Copy Field", e);
		}
	}
	private void updateLN(Item edit_item,boolean create){
		
		edit_item.setItemCaption(""+name.getText());
		edit_item.setItemOrder(orderInLuancher);
		edit_item.setFromUser(true);
	
		// Inserts at the index chosen in the spinner; the loop below then rewrites every order
		// value.
		CMAP_Application._launcher_scu.add(edit_item, orderInLuancher);
		
		resetOrderInLN();
		
		_Dismiss();
		
	}
	
	private void resetOrderInLN(){
		// Renumbers so each item's order equals its index. Inserting x at 1 into [a, b, c] gives
		// [a, x, b, c] with orders 0 to 3.
		for(int i=0;i<CMAP_Application._launcher_scu.size();i++){
			CMAP_Application._launcher_scu.getItem(i).setItemOrder(i);
		}
	}
	private void deleteLN_SCU(){
		CMAP_Application._launcher_scu.removeItem(item);
		resetOrderInLN();
		_Dismiss();
	}
	private void _FSB_Edit(){
		setFsbOrderList();
		setFsbButtons();
	}
	private void setFsbOrderList(){
		order.setAdapter(fsb_Adapter);
		
		order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
					String item = ""+parent.getItemAtPosition(pos);
					if(item.equalsIgnoreCase("first"))
					{
						orderInfastBar = 0;
					}
					else if(item.equalsIgnoreCase("last")){
						orderInfastBar= CMAP_Application._fastBar_scu.size();
					}
					else {
						orderInfastBar= Integer.parseInt(item) - 1;
					}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}    
		    });
		if(isFromUserInFastBar){
		// Same preselection as the launcher: the item's index doubles as the spinner position.
		orderInfastBar = CMAP_Application._fastBar_scu.indexof(item);
		order.setSelection(orderInfastBar);
		}
	}
	private void setFsbButtons(){
		if(isFromUserInFastBar){
			save.setText("edit");
			delete.setText("delete");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFSB_SCU();
				}
			});
			delete.setVisibility(View.VISIBLE);
		}
		else 
		{
			save.setText("create");
			delete.setVisibility(View.GONE);
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateFSB_SCU();
			}
		});
	}
	
	private void updateFSB(Item edit_item,boolean create){
		edit_item.setItemCaption(""+name.getText());
		edit_item.setItemOrder(orderInfastBar);
		edit_item.setFromUser(true);
		
		CMAP_Application._fastBar_scu.add(edit_item, orderInfastBar);
		
		resetOrderInFsb();
		
		_Dismiss();
		
	}
	private void resetOrderInFsb(){
		for(int i=0;i<CMAP_Application._fastBar_scu.size();i++){
			CMAP_Application._fastBar_scu.getItem(i).setItemOrder(i);
		}
	}
	private void updateFSB_SCU(){
		
		
		if (isFromUserInFastBar)
		{
			CMAP_Application._fastBar_scu.removeItem(item);
			updateFSB(item,false);
			
		}
		else
		{
			createFSB();
		}
	}
	private void createFSB(){
		try {
			Item scu_item = item.clone();
			// A null clone leaves the list unchanged and the dialog open.
			if(scu_item!=null)
			updateFSB(scu_item,true);
			
			
		} catch (Exception e) {
			Log.e("SCU", "Copy Field", e);
		}
	}
	private void deleteFSB_SCU(){
		CMAP_Application._fastBar_scu.removeItem(item);
		resetOrderInFsb();
		_Dismiss();
	}
	@Override
	public void show() {

		try {
			if (context != null && !((Activity) context).isFinishing()) {
				mBuilder.show();
				StyleUtilityClass.setDialogStyle(context, mBuilder, true,true, android.R.style.Animation_Translucent);
			}//end if	
		} catch (Exception e) {
		}		
	}
	/**
	 * The refresh runs only after the inner dialog has closed without an exception.
	 */
	public void _Dismiss() {
		
		try {
			mBuilder.dismiss();
			updateViewHolder();
		} catch (Exception e) {
		}
	}
	private void updateViewHolder(){
		// The list to refresh and store is chosen by the radio button checked when the dialog
		// closes.
		if(ln.isChecked())
			_SetChangesInLauncher();
		else if(fsb.isChecked())
			_SetChangesInFsb();
	}
	private void _SetChangesInLauncher(){
		// Clears the cached launcher and flags a refresh, repopulates the dashboard when that is
		// the host fragment, and then persists the launcher list.
		CMAP_Application._launcher = null;
		CMAP_Application._RefreshLauncher = true;
		if (fragment instanceof DashBoard_Fragment) {
					((DashBoard_Fragment) fragment).populate_launcher();
					}
		_StoreChanges(0);
		
	}
	private void _SetChangesInFsb(){
		CMAP_Application._fastBar = null;
		helper.getFastBarItems();
		updateFSB();
	}
	private void updateFSB(){
		// Looks up the fast bar container in the host activity's layout. It clears the container,
		// sets the scroll target to this item's URL suffix, and rebuilds it by calling run
		// directly on this thread.
		RelativeLayout rl = (RelativeLayout)((Activity)context).findViewById(R.id.sculiste);
		rl.removeAllViews();
		CMAP_Application._RefreshFSB=true;
		CMAP_Application._FSB_SCROLLITEM_URLSUFFIX = item.getURLSuffix();
		new FooterContentLoader(rl,new NextItemProvider(context),context,fragment).run();
		_StoreChanges(1);
	}
	/**
	 * fsb selects the list: 0 writes the launcher list and 1 writes the fast bar list. The write
	 * runs on a new thread and reads the shared static list, so it may finish after the dialog has
	 * closed.
	 */
	private void _StoreChanges(final int fsb){
		
		Thread t = new Thread(){

		    public void run(){
		    	
		    	switch (fsb) {
				case 0:
					if (CMAP_Application._launcher_scu != null)
					{
						helper.setCatalogItems("_launcher_scu", CMAP_Application._launcher_scu);
							
					}
					break;
				case 1:
					if (CMAP_Application._fastBar_scu!= null)
					{
						helper.setCatalogItems("_fastBar_scu", CMAP_Application._fastBar_scu);
							
					}
					break;
				default:
					break;
				}
		    	}
		    	};
		    	
		    	t.start();
	
	}
	
	/**
	 * Builds the order labels; count must be at least 1. Examples: 1 gives [first], 2 gives
	 * [first, last], 4 gives [first, 2, 3, last]. The label at position p stands for list position
	 * p.
	 */
	private String[] getOrder(int count){
		
		String order[] = new  String[count];
		order[0] = "first"; 
		// Middle labels start at "2" because position 0 is "first"; this keeps label n at position
		// n-1, which the spinner listeners rely on.
		int j=2;
		
		if(count >1)
		order[count-1] = "last";
		
		if(count >2)
		for(int i=1;i<count-1;i++){
			order[i] = ""+j;
			j++;
		}
		return order;
		   
	}
}
