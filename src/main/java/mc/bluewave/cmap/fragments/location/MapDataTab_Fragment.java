/*
 * Embeds MapDataTab_Activity inside a fragment through HostFragment, which starts the activity and
 * returns its window as this fragment's view. Back, touch, menu, error, truck and result callbacks
 * are all cast to that activity and forwarded to it unchanged. Because the lookup goes through the
 * host tag, no callback works until onCreateView has started the activity.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.location.MapDataTab_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class MapDataTab_Fragment extends HostFragment implements IFragment
{

	@Override
	protected Class<? extends Activity> getActivityClass()
	{
		return MapDataTab_Activity.class;
	}

	/**
	 * HostFragment.onCreateView calls this once the activity exists, so the activity receives a
	 * reference to the fragment that shows it.
	 */
	@Override
	protected void setHostedFragment(HostFragment mHostedFragment)
	{
		((MapDataTab_Activity) getHostedActivity())
				.setHostedFragment(mHostedFragment);

	}

	@Override
	public boolean onFgBack() 
	{
		return ((MapDataTab_Activity) getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) 
	{ 
		((MapDataTab_Activity) getHostedActivity()).onFgTouchEvent(ev);
	}

	@Override
	public boolean onFgMenu()
	{
		return ((MapDataTab_Activity) getHostedActivity()).onFgMenu();
	}

	@Override
	public void onReceivedError(String description)
	{
		((MapDataTab_Activity) getHostedActivity()).onReceivedError(description);

	}

	@Override
	public void sendUserTruck() 
	{
		((MapDataTab_Activity) getHostedActivity()).sendUserTruck();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		((MapDataTab_Activity) getHostedActivity()).onFragmentResult(requestCode,resultCode,data);
	}
}
