/*
 * Embeds MapDataList_Activity inside a fragment: the HostFragment base starts that activity and
 * shows its window as this fragment's view. Every IFragment callback here is passed straight on to
 * that activity. Each call casts whatever activity is found under the host tag, so onCreateView
 * must have run first; before that the lookup returns null and the call throws.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.location.MapDataList_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class MapDataList_Fragment extends HostFragment implements
		IFragment
{

	@Override
	protected Class<? extends Activity> getActivityClass()
	{
		return MapDataList_Activity.class;
	}

	/**
	 * Called by HostFragment.onCreateView right after the activity is started, handing this
	 * fragment to the activity so that it can refer back to its host.
	 */
	@Override
	protected void setHostedFragment(HostFragment mHostedFragment)
	{
		((MapDataList_Activity) getHostedActivity())
				.setHostedFragment(mHostedFragment);

	}

	@Override
	public boolean onFgBack() 
	{
		return ((MapDataList_Activity) getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) 
	{ 
		((MapDataList_Activity) getHostedActivity()).onFgTouchEvent(ev);
	}

	@Override
	public boolean onFgMenu()
	{
		return ((MapDataList_Activity) getHostedActivity()).onFgMenu();
	}

	@Override
	public void onReceivedError(String description)
	{
		((MapDataList_Activity) getHostedActivity()).onReceivedError(description);

	}

	@Override
	public void sendUserTruck() 
	{
		((MapDataList_Activity) getHostedActivity()).sendUserTruck();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		((MapDataList_Activity) getHostedActivity()).onFragmentResult(requestCode,resultCode,data);
	}
}
