/*
 * Runs a server-driven sequence of report criteria, one step at a time, then opens an HTML report
 * fragment. onCreate reads the intent extras, builds the views and calls getCriterion.
 * getCriterion either loads the report at once, when the path carries a "Criteria" query, or posts
 * Cmd, IdCriteria, URLSuffix and xmlProps to the report URL on a background thread. That thread
 * answers through mHandler with a RESPONSE string: FORM makes init_Form read the criterion from
 * the shared CMAP_Application.SQLvForm, END_REPORT opens the report, and CONN_KO and SESSION
 * handle failures. The Next, Back, Reset and Refresh actions set Cmd and xmlProps, then call
 * getCriterion again, so each step is a round trip through the same handler.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.Criterion;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

//SQL Variables Activity
public class SQLv_Activity extends Activity implements IFragment{

	/**
	 * Set to this activity in onCreate only when CMAP_Application.domain is non-null. It is the
	 * context passed to every helper call below.
	 */
	private Activity mContext;
	/**
	 * Created by showProgress on the parent activity only while shouldFinish is false.
	 * hideProgress dismisses it when it is showing and otherwise hides the inline progress bar.
	 */
	private LoadingDialog dialog;
	private RelativeLayout root;
	private ProgressBar progress;
	private TextView progressText;
	
	/**
	 * All four are made visible together by _SetContentVisible once a criterion form is shown.
	 * Back is hidden again on the first step.
	 */
	private StyledButton next, back, refresh, reset;
	private ListView listView;
	private EditText TextBox;
	private TextView Label;
	private DatePicker datePicker;
	
	/**
	 * Shown only for CHAR criteria whose operator is LIKE or NOT LIKE. In getXmlProps, the text of
	 * the checked button replaces the criterion's operator.
	 */
	private RadioGroup like;
	private RadioButton like_start, like_contain, like_end;
	private ScrollView like_scroll;
	/**
	 * Its checked state becomes the Ignore attribute (1 or 0) of the posted XML. It is unchecked
	 * again at every new step.
	 */
	private CheckBox ignorer;
	
	//Private Extras
	private Criterion criterion;
	/**
	 * Cmd is the command sent to the server: next sets 0, back 1, refresh 2, reset 3. IdCriteria
	 * is read and posted only when Cmd is neither 0 nor 3. _FirstOrder holds the order of the
	 * first criterion received, and stays -1 until then.
	 */
	private int Cmd, IdCriteria, _FirstOrder = -1;
	/**
	 * StepsCount is the total step count as text, used in the header. xmlProps is the payload
	 * posted with the next request.
	 */
	private String analytic_tag, xmlProps, StepsCount = "";
	/**
	 * shouldFinish picks between the inline progress bar (true) and the dialog (false), and
	 * decides whether LoadWebReport marks the hosted fragment finished. _SetContentVisible clears
	 * both it and offline once a form is shown.
	 */
	private boolean _FirstPull = true, shouldFinish = true, offline = false, 
					resource_only = false, last_cached = false, fromFlipView = false;
	/**
	 * Answers for the current step, rebuilt from scratch by the date picker, the list or the text
	 * box before they are serialized.
	 */
	private ArrayList<String> selectedItems;
	/**
	 * Request thread returned by performOnBackgroundThread. getCriterion interrupts and drops it
	 * when the connection is gone.
	 */
	private Thread mThread = null;
	
	//Remote Extras
	private String URL_Suffix, path;
	/**
	 * Appended to date answers so the server gets a date-time value. For example, picker month 2
	 * and day 5 become "year-3-5T00:00:00", with a 1-based month and no zero padding.
	 */
	private static final String TIMESTAMP = "T00:00:00";
	/**
	 * One list reused across requests; setPostParameters clears it before refilling.
	 */
	private ArrayList<NameValuePair> parameters;
	/**
	 * Set by setHostedFragment. LoadWebReport marks it finished and uses it to start the report
	 * fragment, and LoadOffLineWebReport checks it before loading.
	 */
	private HostFragment mHostedFragment;
	/**
	 * noUserTruck skips the analytics tag in onResume. _LoadWebReport becomes true once the report
	 * fragment is started, which makes onPause hide the progress.
	 */
	private boolean noUserTruck = false, _LoadWebReport = false;
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Start Handler for the Status-----------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	private final Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			String res = msg.getData().getString("RESPONSE");
			Log.e("[Report's Response]", ""+res);
			
			// A connection failure goes through onFragmentFinish(true), so an offline copy of the
			// report may still be loaded before falling back to the error view.
			if (res.equalsIgnoreCase("CONN_KO")) {
				UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"));
				onFragmentFinish(true);
				
			}else if (res.equalsIgnoreCase("END_REPORT")) {// End Of the Report
				// The server has no more criteria, so the report itself is shown.
				LoadWebReport();
				
			}else if (res.equalsIgnoreCase("FORM") ) {//Just the Form
				// A new criterion is ready in CMAP_Application.SQLvForm.
				init_Form();
				
			}else if (res.equalsIgnoreCase("SESSION") ) {//got A session Exception
				// The progress stops and _SaveSession takes over. _Check_Session in onResume acts
				// on CMAP_Application.Session_Down when the activity comes back.
				hideProgress();
				RemoteUtilityClass._SaveSession(mContext);
			}
		}
	};
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-----------------------------------Start Offline Part-----------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	private boolean LoadOffLineWebReport() {
		boolean loaded = true;
		if (!UtilityClass._IsFragmentFinishing(mHostedFragment) && offline && !RemoteUtilityClass.isInternetOn(mContext)) {
			shouldFinish = true;
			LoadWebReport();
				
		}else{
			loaded = false;
		}
		
		return loaded;
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//---------------------------Load Report When No Criterions-------------------------------	                									
	//----------------------------------------------------------------------------------------
	private void LoadWebReport(){
		// If shouldFinish is false, as it is after any criterion form has been shown, the hosted
		// fragment is not marked finished before the report fragment is started.
		Log.i("[Formulaire]", path);
		
		if (shouldFinish)
			//Remove The current Fragment Data
			UtilityClass._MarkFragmentAsFinish(mHostedFragment);
		Fragment htmlFg = new HTML_Fragment();
		htmlFg.setArguments(WebReportFgExtras());
	
		_LoadWebReport = true;
		// The last argument is true only when this load finishes the fragment and the activity was
		// opened from the flip view.
		UtilityClass._StartFragment(mContext, mHostedFragment, htmlFg, (shouldFinish && fromFlipView));
	}
	
	/**
	 * The URL, the suffix and the three offline flags come from this activity's fields; title,
	 * header flag and version are copied from the launching intent. SideMenuVisible needs both
	 * shouldFinish and the intent's flag, so a report reached after stepping through criteria
	 * (shouldFinish false) gets no side menu.
	 */
	private Bundle WebReportFgExtras() {
		Bundle WebExtras = new Bundle();
		
		WebExtras.putString("Item_URL", path);
		WebExtras.putString("URL_Suffix", URL_Suffix);
		WebExtras.putBoolean("offline", offline);
		WebExtras.putBoolean("last_cached", last_cached);
		WebExtras.putBoolean("resource_only", resource_only);
		
		Bundle sqlvExtras = getIntent().getExtras();
		
		if (sqlvExtras != null) {
			WebExtras.putString("title", sqlvExtras.getString("title"));
			
			WebExtras.putBoolean("HeaderVisible", sqlvExtras.getBoolean("HeaderVisible", false));
			WebExtras.putBoolean("SideMenuVisible", shouldFinish && sqlvExtras.getBoolean("SideMenuVisible", false));
			
			WebExtras.putString("version", sqlvExtras.getString("version"));
		}
		
		return WebExtras;
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//---------------------------------------Start Excution-----------------------------------
	//----------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Online, the views are built and the first criterion is requested. Offline, no content
        // view is set here, and only setHostedFragment's offline check can show a report. Any
        // exception restarts the application.
        super.onCreate(savedInstanceState);
        
        try {
	        if(CMAP_Application.domain != null){
	        	mContext = this;
	        	
	        	getExtras();
	        	// If online
				if(RemoteUtilityClass.isInternetOn(mContext)){ 
					initView();
					getCriterion(); //Get The SQL Sentence Criterion
				}
	    	}else{
	        	UtilityClass._Start(mContext);
	        }
        } catch (Exception e) {
        	Log.e("[SQLV]", "Exit: ", e);
        	UtilityClass._ReStart_Application(this);
		}
    }
	//----------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		// checks if sessions has ended and did refresh criterion
		_Check_Session();
		// Analytics tagging runs on every resume unless the intent set noUserTruck.
		if(!noUserTruck)
			sendUserTruck();
		Log.v("[Sqlv Report]","on Resume");
		super.onResume();
	}
	//----------------------------------------------------------------------------------------
	private void _Check_Session () {
		if (CMAP_Application.Session_Down) {
			if (CMAP_Application.shouldRefreshAfterSession && !CMAP_Application.shouldRefreshFlipViewAfterSession) {
				getCriterion();
				CMAP_Application.shouldRefreshAfterSession = false;
			}else
				onFragmentFinish(true);
			
			CMAP_Application.Session_Down = false;
		}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//----------------------------------------Start Construct---------------------------------
	//----------------------------------------------------------------------------------------
	private void initView() {
		// Inflates the layout and styles the root; SetContentViews then looks up every control
		// inside that root.
		setContentView(R.layout.sqlv_fragment);
		root = (RelativeLayout) findViewById(R.id.top);
		StyleUtilityClass.setBackgroundColor(mContext, root);
		SetContentViews();
	}
	//----------------------------------------------------------------------------------------
	private void getExtras() {
		// Bundle.getInt returns 0 for a missing key, so an intent without Cmd is treated as a
		// "next" request. IdCriteria is read under the same Cmd test that setPostParameters uses
		// to post it.
		Bundle objetbundle = this.getIntent().getExtras();
		if (objetbundle != null) {
			URL_Suffix = objetbundle.getString("URL_Suffix");
			path = objetbundle.getString("Item_URL");

			Cmd = objetbundle.getInt("Cmd");
			if(Cmd != 0 && Cmd != 3)
				IdCriteria = objetbundle.getInt("IdCriteria");
			xmlProps = objetbundle.getString("xmlProps");
			
			analytic_tag = objetbundle.getString("analytic_tag");
			fromFlipView = objetbundle.getBoolean("fromFlipView", false);
			noUserTruck = objetbundle.getBoolean("noUserTruck", false);
			
			offline = objetbundle.getBoolean("offline", false);
			resource_only = objetbundle.getBoolean("resource_only", false);
			last_cached = objetbundle.getBoolean("last_cached", false);
		}
	}
	//----------------------------------------------------------------------------------------
	private void SetContentViews() {
		// Looks up the controls and gives each button and option its text from
		// getLabelByUserLanguageName, so every caption follows the user's language.
		Label = (TextView) root.findViewById(R.id.choice_text);
		StyleUtilityClass.setCriterionTitle(mContext, Label);
		listView = (ListView) root.findViewById(R.id.list);
		TextBox = (EditText) root.findViewById(R.id.textBox);
		datePicker = (DatePicker) root.findViewById(R.id.datePicker);
		
		like_scroll = (ScrollView) root.findViewById(R.id.likescroll);
		like = (RadioGroup) root.findViewById(R.id.like);
		like_start = (RadioButton) root.findViewById(R.id.likestart);
		like_start.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_LikeStart_Text"));
		like_contain = (RadioButton) root.findViewById(R.id.likecontains);
		like_contain.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_LikeContains_Text"));
		like_end = (RadioButton) root.findViewById(R.id.likeend);
		like_end.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_LikeEnd_Text"));
		
		ignorer = (CheckBox) root.findViewById(R.id.ignorer);
		ignorer.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Ignorer_Text"));
		ignorer.setTextColor(new Preferences(mContext).getAdminConfig().getFontColor());
		
		back = (StyledButton) root.findViewById(R.id.Back);
		back.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_BackB_Text"));
		
		next = (StyledButton) root.findViewById(R.id.Next);
		next.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_NextB_Text"));
		
		refresh = (StyledButton) root.findViewById(R.id.refresh);
		refresh.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_RefreshB_Text"));
		
		reset = (StyledButton) root.findViewById(R.id.reset);
		reset.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_ReloadB_Text"));
		
		progressText = (TextView) root.findViewById(R.id.progress_text);
		progressText.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Loading_Text"));
		progressText.setTextColor(CMAP_Application.progressColor);
		StyleUtilityClass.adjustTextSize(progressText);
		
		progress = (ProgressBar) root.findViewById(R.id.progress);
	}
	
	/**
	 * Styles the list and lets its rows take focus; called each time a list step is filled.
	 */
	private void setList() {
		StyleUtilityClass.setMenuListShape(mContext, listView);
		listView.setItemsCanFocus(true);
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Start Get Criterion--------------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	//---------------------------------------Start-------------------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	//---------------------------------Get Criterion------------------------------------------
	//----------------------------------------------------------------------------------------
	private void getCriterion(){
		// Cleared before every request, so init_Form can only read a form stored after this point.
		CMAP_Application.SQLvForm = null;
		if (RemoteUtilityClass.isInternetOn(mContext) ){
			try {
				// Shows the inline bar on the first load (shouldFinish true) and the parent's
				// dialog on later steps.
				showProgress();
				// shouldFinish is set so that LoadWebReport marks the hosted fragment finished and
				// the side menu can show.
				if (UtilityClass.UrlHasQuery(path, "Criteria")) { // Report doesn't have any criterion
					shouldFinish = true;
					LoadWebReport();

				}else{
					// The parameters reflect the current Cmd, IdCriteria and xmlProps. They are
					// posted as a "Report" form entity to CMAP_Application.RAPPORT_URL, and the
					// answer comes back only through mHandler.
					setPostParameters();
					mThread = RemoteUtilityClass
							.performOnBackgroundThread(mContext, mHandler,"Report", 
														CMAP_Application.RAPPORT_URL,
														RemoteUtilityClass.FormEntity("Report", parameters), 
														null, 
														null, 
														null);
				}
			}  catch (Exception e) {
				Log.e("[SQLv Report]", "get criteria",e);
			}
		}else {
			// Without a connection, any pending request is interrupted, a toast is shown and the
			// screen ends with the error path.
			if (mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
			NoConnectionHandler();
		}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Fill In Data From Server---------------------------------
	//----------------------------------------------------------------------------------------	                
	//----------------------------------------------------------------------------------------
	//---------------------------------Start-------------------------------------------------
	//----------------------------------------------------------------------------------------
	//--------------------------Init Form------------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void init_Form() {
		// The form is read once and the shared field is nulled at once. Presentation type 1 (text
		// or date entry) is always shown; list types are shown only if they have data, and an
		// empty list goes straight to the report. Any exception, such as a missing form, ends
		// through onFragmentFinish(true).
		try {
			StepsCount = ""+CMAP_Application.SQLvForm.getSTEPS_COUNT(); //Total number of steps 
			criterion = CMAP_Application.SQLvForm.getCRITERION();
			CMAP_Application.SQLvForm = null;
			
			if (criterion.getPresentationType() == 1 || !criterion.getData().isEmpty()) 
				fill_Forms();
			else
				LoadWebReport();
				
		}catch (Exception e) {
			onFragmentFinish(true);
		}
	}
	//----------------------------------------------------------------------------------------
	//--------------------------Form Fill------------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void fill_Forms() {
		// Every input control is hidden first, so only the one chosen by the switch is visible.
		// The later isShown tests in getXmlProps depend on this to find where the answer is.
		_SetHeader();
		Log.i("[Criterion Type]", ""+criterion.getPresentationType());
		// The previous step's control goes, or its list answers (and shows) in place of this one.
		listView.setVisibility(View.GONE); TextBox.setVisibility(View.GONE); datePicker.setVisibility(View.GONE); like_scroll.setVisibility(View.GONE);
		// Types 2 and 4 both give a single-choice list; type 4 differs only in setSelectedItem,
		// where DATE values get TIMESTAMP. Any other type shows no input control, only the
		// buttons.
		switch (criterion.getPresentationType()) {
		case 1: _SetTextChoice();break;
		case 2: _SetListData(false);break;//listView Single Choice
		case 3: _SetListData(true);break;//listView Multiple Choice
		case 4: _SetListData(false);break;//listView Date Choice
		default: break;
		}
		
		// Only the first criterion received sets _FirstOrder. For example, if it has order 0, Back
		// stays hidden on order 0 and shows on order 2.
		if (_FirstPull) {
			_FirstOrder = criterion.getOrder();
			_FirstPull = false;
		}
		_SetContentVisible();
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Get Operator------------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void _SetLikeRedioButtons() {
		// Only CHAR criteria with a LIKE or NOT LIKE operator get the match-mode buttons. Their
		// scroll view is made visible before orienting them, because LikeBtsOrientation acts only
		// on a shown group.
		if (criterion.getObjectType().equalsIgnoreCase("CHAR") && 
			(criterion.getOperator().equalsIgnoreCase("LIKE") || 
					criterion.getOperator().equalsIgnoreCase("NOT LIKE"))) {
			like_scroll.setVisibility(View.VISIBLE);
			LikeBtsOrientation(this.getResources().getConfiguration().orientation);
		}
	}
	
	/**
	 * Portrait stacks the buttons vertically and landscape puts them in a row; any other
	 * orientation value, or a hidden group, leaves the layout as it is.
	 */
	private void LikeBtsOrientation(int orientation) {
		if (like!= null && like.isShown()) {
			 switch(orientation) {
		        case Configuration.ORIENTATION_PORTRAIT:
		        	like.setOrientation(LinearLayout.VERTICAL);
		            break;
		        case Configuration.ORIENTATION_LANDSCAPE:
		        	like.setOrientation(LinearLayout.HORIZONTAL);
		            break;
			 }
		}
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Set Header UI-----------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void _SetHeader() {
		// For a criterion of order 0 with StepsCount "3", the step text is "<step label> : 1/3 ".
		// A non-blank label is put in front with the step text in brackets; a blank label (only
		// the added space) shows the step text alone.
		String currentStepTxt = UtilityClass.getLabelByUserLanguageName(mContext, "L_Step_Text");
		currentStepTxt += " : " +(criterion.getOrder()+1)+"/" +StepsCount+" ";
		String label = criterion.getLabel() + " ";
		
		if(!label.trim().equalsIgnoreCase(""))
			Label.setText(label + "  [" + currentStepTxt + "]");
		else
			Label.setText(currentStepTxt);
		
        Label.setVisibility(View.VISIBLE);	
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Show UI Buttons-----------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void _SetContentVisible() {
		// Called after each form fill. Back is hidden only on the first criterion. Clearing
		// shouldFinish and offline makes later progress use the dialog and stops the offline
		// fallback from firing.
		next.setVisibility(View.VISIBLE);
		
		refresh.setVisibility(View.VISIBLE);
		reset.setVisibility(View.VISIBLE);
		
		if (_FirstOrder == criterion.getOrder()) 
			back.setVisibility(View.GONE);
		else 
			back.setVisibility(View.VISIBLE);
		
		ignorer.setVisibility(View.VISIBLE);
		// The checkbox was just made visible, so the isShown test in resetIngnore can pass and the
		// box starts each step unchecked.
		resetIngnore();
		shouldFinish = false;
		offline= false;
		
        hideProgress();
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------List Init Data -----------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void _SetListData(boolean multiple) {
		setList();
		listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ListAdapter(mContext, criterion.getData(), "list-sqlv", multiple));
        listView.setVisibility(View.VISIBLE);
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Text Init Data-----------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void _SetTextChoice() {
		// DATE criteria get the picker; every other object type gets the text box, plus the
		// match-mode buttons where they apply.
		if (criterion.getObjectType().equalsIgnoreCase("DATE")) {
			_SetDateText();
			
		}else {
			_SetEditText();
			_SetLikeRedioButtons();
		}
	}
	//----------------------------------------------------------------------------------------
	private void _SetDateText() {
		// The picker is set to today and selectedItems is seeded at once, so an untouched picker
		// still posts today's date. The listener set by init rebuilds selectedItems on every
		// change.
		if (datePicker != null) {
			resetDate();
			setSelectedDate(datePicker);
			
			datePicker.init(datePicker.getYear(), 
	        				datePicker.getMonth(), 
	        				datePicker.getDayOfMonth(), 
	        				new DatePicker.OnDateChangedListener(){
			        			//Date Changed Listener
	        					@Override
	        					public void onDateChanged(DatePicker date, int year, int monthOfYear, int dayOfMonth) {
	        						setSelectedDate(date);  
	        					}
			        			
			});
			datePicker.setVisibility(View.VISIBLE);
			datePicker.bringToFront();
		}
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Reset Date-----------------------------------------------------------
	//----------------------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	private void resetDate(){
		// Time.month is 0-based like DatePicker's month, so it is passed without adjustment.
		Time now = new Time(); //android.text.format.Time
    	now.setToNow();
    	datePicker.updateDate(now.year, now.month, now.monthDay);
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Set Selected Date-----------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void setSelectedDate(DatePicker date) {
		// Replaces the list with a single value. getMonth is 0-based, hence the +1.
		selectedItems = new ArrayList<String>();
		selectedItems.add(date.getYear() + "-" + (date.getMonth()+1) + "-" + date.getDayOfMonth()+TIMESTAMP);
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Text Init Data-----------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void _SetEditText() {
		// CHAR gets a text keyboard and NUM a phone keypad; other object types keep the hint and
		// input type from before. The box then takes focus.
		try {
			if (criterion.getObjectType().equalsIgnoreCase("CHAR")) {
				TextBox.setHint(UtilityClass.getLabelByUserLanguageName(mContext, "L_Text_Hint_Text"));
	        	TextBox.setRawInputType(InputType.TYPE_CLASS_TEXT);
	        	
	        } else if (criterion.getObjectType().equalsIgnoreCase("NUM")){
	        	TextBox.setHint(UtilityClass.getLabelByUserLanguageName(mContext, "L_Number_Hint_Text"));
	        	TextBox.setRawInputType(InputType.TYPE_CLASS_PHONE);
	        }
			TextBox.setVisibility(View.VISIBLE);
	        TextBox.requestFocus();
	        
		} catch (Exception e) {
			Log.e("[Criterion Text]", "Error", e);
		}
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------Selected Item-----------------------------------------------------
	//----------------------------------------------------------------------------------------
	private void setSelectedItems() {
		// getCheckedItemPositions can hold entries whose value is false, which is why only
		// positions with valueAt true are taken. In single-choice mode there is at most one.
		selectedItems = new ArrayList<String>();//Reset The Selected List
		
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions(); 
		final int checkedItemsCount = checkedItems.size();
		
		for(int i =0; i < checkedItemsCount; i++){
			
			if(checkedItems.valueAt(i)){
				
				// Positions index into criterion.getData(). A failed lookup is swallowed
				// and only that item is dropped.
				try {
					//Returns the selected Item
					setSelectedItem(criterion.getData().get(checkedItems.keyAt(i)));
					
				} catch (Exception e) {}
			}
		}
	}
	//----------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------
	private void setSelectedItem(String item) throws Exception{
		// Null items are skipped. A DATE value from a list step (type 2 or 4) gets TIMESTAMP
		// appended, so "X" becomes "XT00:00:00".
		if (item != null) {
			
			if ((criterion.getObjectType().equalsIgnoreCase("DATE") && 
					(criterion.getPresentationType() == 2 || criterion.getPresentationType() == 4)))//Convert Date
				item += TIMESTAMP;
			
			selectedItems.add(item);
		}
	}
	//----------------------------------------------------------------------------------------
	//-----------------------Set Parameters----------------------------------------------
	//----------------------------------------------------------------------------------------
	/**
	 * Set the post parameters for the web service
	 */
	private void setPostParameters() {
		// With Cmd 2 and IdCriteria 17 this posts Cmd=2, IdCriteria=17, URLSuffix,
		// DocumentQualifier and xmlProps, five pairs in all. With Cmd 0 or 3, IdCriteria is left
		// out and four pairs are posted.
		if (parameters == null) {
			parameters = new ArrayList<NameValuePair>();
		}else {
			parameters.clear();
		}
		
		parameters.add(new BasicNameValuePair("Cmd", Cmd + ""));
		if(Cmd != 0 && Cmd != 3)
			parameters.add(new BasicNameValuePair("IdCriteria", IdCriteria + ""));
		
		parameters.add(new BasicNameValuePair("URLSuffix", URL_Suffix));
		parameters.add(new BasicNameValuePair("DocumentQualifier", "DOCQ1_MOBILITY"));
		parameters.add(new BasicNameValuePair("xmlProps", xmlProps));
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//----------------------------------------Start Set XML POST Format---------------------------------
	//----------------------------------------------------------------------------------------
	//Set Selected Values
	private String getXmlProps() {
		// Builds one Criterion element under CriterionList, with IDCriterion, Save="0", Ignore and
		// Operator attributes and a Values list of CDATA Value children. The answer comes from the
		// text box if it is shown, else from the list if it is shown, else from what the date
		// picker left in selectedItems. On a parser or transformer configuration error the empty
		// string is returned.
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			// root element
			Element rootElement = document.createElement("CriterionList");
			document.appendChild(rootElement);
			Element criter = document.createElement("Criterion");
			rootElement.appendChild(criter);
			// IDCriterion
			Attr IDCriterion = document.createAttribute("IDCriterion");
			IDCriterion.setValue(criterion.getIDCriterion() +"");
			criter.setAttributeNode(IDCriterion);
			//Save
			Attr save = document.createAttribute("Save");
			save.setValue("0");
			criter.setAttributeNode(save);
			//ignore if empty
			Attr Ignore = document.createAttribute("Ignore");
			Ignore.setValue(ignore()+"");
			criter.setAttributeNode(Ignore);
			//select operator such as Like, Similar ....	 
			Attr Operator = document.createAttribute("Operator");
			String operator = criterion.getOperator();
			
			// The checked button's text, which is a localized label, replaces the criterion's
			// operator in the Operator attribute. An id of View.NO_ID means no button is checked, so the
			// server-supplied operator is kept.
			if (like.isShown()) {//Forcing Operator Change
				int id = like.getCheckedRadioButtonId();
				if (id != View.NO_ID) {
					RadioButton b= (RadioButton) like.findViewById(id);
					operator = b.getText()+"";
					}
			}

			// The empty-string concatenation writes a null operator as the text "null".
			Operator.setValue(operator+"");
			criter.setAttributeNode(Operator);
					
			// The text box is checked first; its whole content becomes the single answer, even
			// when empty.
			if (TextBox.isShown()) { //Selected Item from edit text object
				selectedItems = new ArrayList<String>();
				selectedItems.add(TextBox.getText().toString());
				
			}else if (listView.isShown()) { //Selected Item from list or date object
				setSelectedItems();
			}
						
			Element values = document.createElement("Values");
			// A null entry still produces an empty Value element, so the count of values matches
			// selectedItems.
			for (String vl:selectedItems) {//Pushed Nested List Values
				
				Element value = document.createElement("Value");
				if (vl != null) {
			        CDATASection cdata = document.createCDATASection(vl);
			        value.appendChild(cdata);
				}
				values.appendChild(value);
			}
			criter.appendChild(values);
			//Serialization
			TransformerFactory transfac = TransformerFactory.newInstance();
		    Transformer trans = transfac.newTransformer();
		    StringWriter sw = new StringWriter();
		    StreamResult result = new StreamResult(sw);
		    DOMSource source = new DOMSource(document);
		    trans.transform(source, result); //Set output to the string writer
		    
		    return sw.toString();
		   
		} catch (ParserConfigurationException e) {
		    e.printStackTrace();
		} catch (TransformerException e) {
		    e.printStackTrace();
		}
		
		return "";
	}
	//----------------------------------------------------------------------------------------
	//-----------------------------Is list Used To Ignore Values-------------------------------------
	//----------------------------------------------------------------------------------------
	private int ignore() {
		// Maps the checkbox to the 1 or 0 written into the Ignore attribute.
		return ignorer.isChecked() ? 1 : 0;
	}
	//----------------------------------------------------------------------------------------
	//-----------------------------Reset Is list Used To Remove Values-------------------------------------
	//----------------------------------------------------------------------------------------
	private void resetIngnore() {
		// Only a shown checkbox is unchecked; a null or hidden one is left alone.
		if (ignorer != null && ignorer.isShown())
			ignorer.setChecked(false);
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//------------------------------------Start UI Actions----------------------------------------------------
	//----------------------------------------------------------------------------------------	                
	//----------------------------------------------------------------------------------------
	//-------------------Show Progress Bar in stripe mode-----------------------------------------
	//----------------------------------------------------------------------------------------
	protected void showProgress() {
		// When shouldFinish is false, a dialog is shown on the parent activity with the loading
		// label as text, and only if there is a parent. Otherwise the inline bar and label are
		// shown. Exceptions are swallowed, so a failure to show progress never stops the request.
		try {
			if (!shouldFinish) {
				if (mContext.getParent() != null) {
					dialog = new LoadingDialog(mContext.getParent(),  progressText.getText() + " ");
					dialog.show();
				}
				
			}else {
				progressText.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {}
	}
	//----------------------------------------------------------------------------------------
	//-------------------HIDE Progress Bar in stripe mode-----------------------------------------
	//----------------------------------------------------------------------------------------
	protected void hideProgress() {
		// Dismissing a showing dialog takes priority. The inline bar is hidden only when there is
		// no dialog on screen.
		try {
			
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			else {
				progressText.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//------------------------------------Start Orientation--------------------------------------------------	                
	//----------------------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Keeps the match-mode buttons vertical in portrait and horizontal in landscape when the
	    // device rotates.
	    super.onConfigurationChanged(newConfig);
	    LikeBtsOrientation(newConfig.orientation);
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//---------------------------------------Start Clicks ---------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------COnTrole Back Click--------------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	//Should Control The Back Behavior
	//The activity is a Top Activity
	///////////// A Click On The Back Button Is Made 
	public void back(View view){ // First Criterion
		// On the first criterion, Back leaves the screen without error. Otherwise it asks the
		// server for the step before the current criterion (Cmd 1) with an empty payload.
		if (criterion != null && _FirstOrder == criterion.getOrder()){
			onFragmentFinish(false);
					
		}else { 
			if(RemoteUtilityClass.isInternetOn(mContext)){
				Cmd = 1;
				IdCriteria = criterion.getIDCriterion();
				xmlProps = "";
				getCriterion();
				
			}else{
				NoConnectionHandler();
			}
		}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Control Next Click--------------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	public void next(View view) {
		// Serializes the current answer before the request; Cmd 0 sends no IdCriteria, so the
		// criterion is identified only by IDCriterion inside xmlProps.
		if(RemoteUtilityClass.isInternetOn(mContext)){ 
			Cmd = 0;
			xmlProps = getXmlProps();
			getCriterion();
			
		}else{
			NoConnectionHandler();
		}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Control Reset Reload Click---------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	public void reset(View view) {
		// Cmd 3 sends neither IdCriteria nor a payload.
		if(RemoteUtilityClass.isInternetOn(mContext)){ 
			Cmd = 3;
			xmlProps = "";
			getCriterion();
			
		}else{
			NoConnectionHandler();
		}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Control Refresh Click--------------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	public void refresh(View view) {
		// Cmd 2 sends the current criterion id with an empty payload.
		if(RemoteUtilityClass.isInternetOn(mContext)){ 
			Cmd = 2;
			IdCriteria = criterion.getIDCriterion();
			xmlProps = "";
			getCriterion();
			
		}else{
			NoConnectionHandler();
		}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Receive From Report Fragment-------------------------------
	//----------------------------------------------------------------------------------------
	public void setHostedFragment(HostFragment fragment) {
		// The host is stored first because LoadOffLineWebReport tests it. Online, or without the
		// offline extra, nothing more happens here.
		mHostedFragment = fragment;
		LoadOffLineWebReport();
	}
	//----------------------------------------------------------------------------------------
	//-------------------Receive From Report Fragment-------------------------------------------
	//----------------------------------------------------------------------------------------
	public void onFragmentFinish(boolean error) {//From System Back, Report Error/finish
		// On error, an offline report is tried first, and Back runs only if it did not load.
		// Without error, Back runs at once.
		hideProgress();
		
		if (error) {
			if (!LoadOffLineWebReport()) 
				Back(error);
			
		}else
			Back(error);
	}
	//----------------------------------------------------------------------------------------
	//----------------------------No Connection----------------------------------------------
	//----------------------------------------------------------------------------------------
	private void NoConnectionHandler () {
		// Always ends on the error path after the toast, which still allows the offline fallback.
		NoConnectionToast ();
		onFragmentFinish(true);
	}
	//----------------------------------------------------------------------------------------
	//---------------------------CONNECTION FAILURE Toast---------------------------------------
	//----------------------------------------------------------------------------------------
	private void NoConnectionToast () {
		UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_Conn_Text"));
	}
	//----------------------------------------------------------------------------------------
	//-----------------------------Control Application Back--------------------------------------	                									
	//----------------------------------------------------------------------------------------
	private void Back(boolean error) {
		// Nothing happens without a parent activity. With one, an error shows the document error
		// text in the root. Otherwise the parent pops its content if it is an IFragmentActivity,
		// or the Back button is just hidden.
		Activity parent = mContext.getParent();
		
		if (parent != null) {
			if (error) {
				UtilityClass._ShowTextViewError(mContext, root, UtilityClass._DocumentErrorText(mContext));
			}else if (parent instanceof IFragmentActivity)
				((IFragmentActivity) parent).popContent(true);
			else if (back != null)
				back.setVisibility(View.GONE);
		}
	}
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	//-------------------------------Fragment Ini Methods---------------------------------------
	//----------------------------------------------------------------------------------------	                									
	//----------------------------------------------------------------------------------------
	@Override
	public boolean onFgMenu() {
		// Returns false in all cases.
		return false;
	}
	//----------------------------------------------------------------------------------------
	@Override
	public boolean onFgBack() {
		// Returns false in all cases; the Back key is handled in onKeyDown and by the back method.
		return false;
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onReceivedError(String OfflineResource) {}//No Offline Loading YET
	//----------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		// Once the report fragment has started, any leftover progress is hidden when the activity
		// pauses.
		super.onPause();
		if (_LoadWebReport)
			hideProgress();
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {}
	//----------------------------------------------------------------------------------------
	@Override
	public void sendUserTruck() {
		// Tags the document in analytics only when the intent gave an analytic_tag.
		if (analytic_tag!= null)
			AnalyticsHelper._TagDocument(mContext, analytic_tag);
	}
	//----------------------------------------------------------------------------------------
	//------------------------------------End of Page----------------------------------------
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key returns false and is not handled here. Other keys go to the parent activity
		// when there is one, or to the default handling otherwise.
		return keyCode == KeyEvent.KEYCODE_BACK  ? false : getParent() != null ? getParent().onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onDestroy(){
		// Clears the host and the shared form, so no later screen reads this activity's criterion,
		// and hides any progress still on screen.
		mHostedFragment = null;
		hideProgress();
		Log.i("[SQLv]", "Report Ended");
		CMAP_Application.SQLvForm = null;
		UtilityClass.SystemGC();
		super.onDestroy();
	}
}//-----------------------------------End of Class-----------------------------------------------------
