/*
 * Shows one itinerary as a header with its name, total duration and total distance, followed by a
 * list of its segments. newInstance stores the itinerary in a field. onCreateView inflates the
 * layout and binds the header views through initContent. onActivityCreated later fills those views
 * and attaches the list adapter, so the views already exist when the data is applied. If the
 * application's domain is not set, nothing is filled and UtilityClass._Start is called instead;
 * any exception is logged and the application is restarted.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Segment;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * Use the {@link DirectionList_Fragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class DirectionList_Fragment extends ListFragment{

	// Context
	private Activity mContext;

	//Views
	private RelativeLayout root;
	private TextView roadTitle;
	private TextView roadDuration;
	private TextView roadDistance;
	private TextView roadDurationTitle;
	private TextView roadDistanceTitle;

	// List
	private Itinerary mItinerary;
	private ListView listView;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			if(CMAP_Application.domain != null){
				SetContentViews();
			}
			else{
				UtilityClass._Start(mContext);
			}
			
		}catch (Exception e) {
			Log.e("[Image]", "Exit: ", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = (RelativeLayout) inflater.inflate(R.layout.directionlist_fragment,container,false);

		StyleUtilityClass.setBackgroundColor(mContext, root);

		initContent();
		return root;
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param itinerary
	 * @return A new instance of fragment DirectionList_Fragment.
	 */
	public static ListFragment newInstance (Itinerary itinerary) {
		DirectionList_Fragment f = new DirectionList_Fragment();
		f.mItinerary = itinerary;
		return f;
	}

	private void initContent(){
		roadTitle = (TextView) root.findViewById(R.id.roadTitle);
		roadDurationTitle = (TextView) root.findViewById(R.id.roadDuration_title);
		// Both label titles use the configured title colour and a localized label followed by ":
		// ", for example "Duration: "; the value views are only looked up here and are filled
		// later in SetContentViews.
		final int color = CMAP_Application.config.getTitleFontColor();
		roadDurationTitle.setTextColor(color);
		roadDurationTitle.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Duration_Text")+": ");
		roadDurationTitle.setVisibility(TextView.VISIBLE);
		roadDuration =(TextView) root.findViewById(R.id.roadDuration);
		
		roadDistanceTitle = (TextView) root.findViewById(R.id.roadDistance_title);
		roadDistanceTitle.setTextColor(color);
		roadDistanceTitle.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Distance_Text")+": ");
		roadDistanceTitle.setVisibility(TextView.VISIBLE);
		roadDistance =(TextView) root.findViewById(R.id.roadDistance);
	}

	private void SetContentViews(){
		// With no itinerary the header keeps its layout defaults and no adapter is set, so the
		// list stays empty.
		if(mItinerary != null){
			if(!UtilityClass.IsNullOrEmpty(mItinerary.getmName())){
				StyleUtilityClass.setLocationTitle(mContext, roadTitle, mItinerary.getmName());
			}else {
				roadTitle.setVisibility(TextView.GONE);
				roadDurationTitle.setVisibility(TextView.GONE);
				roadDistanceTitle.setVisibility(TextView.GONE);
			}
		
			StyleUtilityClass.setDefaultTextStyle(mContext, roadDuration, mItinerary.getmTotalDuration());
			StyleUtilityClass.setDefaultTextStyle(mContext, roadDistance, mItinerary.getmTotalDistance());

			populateDirectionList();
		}
	}

	private void populateDirectionList() {
		// getListView needs the fragment's view to exist, which is why this runs from
		// onActivityCreated rather than from newInstance.
		listView = getListView();
		ListAdapter<Segment> listAdapter = new ListAdapter<Segment>(mContext,mItinerary.getSegmentList(), "list-direction");
		StyleUtilityClass.setMenuListShape(mContext, listView);
		setListAdapter(listAdapter);
	}
	
}
