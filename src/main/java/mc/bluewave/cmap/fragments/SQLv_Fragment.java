/*
 * Hosts SQLv_Activity inside a fragment. getActivityClass names the activity for HostFragment, and
 * each IFragment callback casts getHostedActivity() to SQLv_Activity and forwards the call,
 * returning its result.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.SQLv_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class SQLv_Fragment extends HostFragment implements IFragment{
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return SQLv_Activity.class;
	}

	@Override
	protected void setHostedFragment(HostFragment mHostedFragment) {
		((SQLv_Activity)(this.getHostedActivity())).setHostedFragment(mHostedFragment);
	}

	@Override
	public boolean onFgBack() {
		return ((SQLv_Activity)(this.getHostedActivity())).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		((SQLv_Activity)(this.getHostedActivity())).onFgTouchEvent(ev);
		
	}

	@Override
	public boolean onFgMenu() {
		return ((SQLv_Activity)(this.getHostedActivity())).onFgMenu();
	}

	@Override
	public void onReceivedError(String description) {
		((SQLv_Activity)(this.getHostedActivity())).onReceivedError(description);
	}

	@Override
	public void sendUserTruck() {
		// Unlike the other callbacks, this one checks for a missing hosted activity and swallows
		// any exception, so a tagging failure here stays silent.
		try{
	    if(this.getHostedActivity() != null)
	    	((SQLv_Activity)(this.getHostedActivity())).sendUserTruck();
		}catch(Exception e){}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		  ((SQLv_Activity)(this.getHostedActivity())).onFragmentResult(requestCode, resultCode, data);
	}

}
