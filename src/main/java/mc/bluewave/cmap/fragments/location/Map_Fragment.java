/*
 * Hosts GoogleMapActivity through HostFragment but forwards almost nothing to it.
 * setHostedFragment and most callbacks do nothing, and a back press is reported as not handled by
 * returning false.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class Map_Fragment extends HostFragment implements IFragment
{
	@Override
	protected Class<? extends Activity> getActivityClass()
	{ 
		return GoogleMapActivity.class;
	}

	@Override
	protected void setHostedFragment(HostFragment mHostedFragment)
	{
	}

	@Override
	public boolean onFgBack() 
	{ 
		return false;
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) 
	{ 
	}

	/**
	 * The one callback that does work: it opens the hosted activity's options menu and reports the
	 * menu key as handled.
	 */
	@Override
	public boolean onFgMenu()
	{
		this.getHostedActivity().openOptionsMenu();
		return true;
	}

	@Override
	public void onReceivedError(String description)
	{

	}

	@Override
	public void sendUserTruck() 
	{
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{ 
	}
}
