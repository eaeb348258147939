/*
 * Ties a HostFragment to FlipView_Activity: getActivityClass names the activity to host, and each
 * fragment-manager and fragment callback is forwarded to the hosting activity cast to
 * FlipView_Activity. Apart from sendUserTruck, every forward assumes getHostedActivity returns a
 * FlipView_Activity; a null throws NullPointerException and any other activity type throws
 * ClassCastException.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.FlipView_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class FlipView_Fragment extends HostFragment implements IFragmentManager {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return FlipView_Activity.class;
	}
	
	@Override
	protected void setHostedFragment(HostFragment mHostedFragment) {
		((FlipView_Activity) getHostedActivity()).setHostedFragment(mHostedFragment);
	}
	
	@Override
	public void replace(Fragment oldFragment, Fragment newFragment) {
		((FlipView_Activity) getHostedActivity()).replace(oldFragment, newFragment);
	}

	@Override
	public void remove(Fragment fragment) {
		((FlipView_Activity) getHostedActivity()).remove(fragment);
	}
	
	/**
	 * The activity's answer is returned unchanged, so back handling is decided entirely by
	 * FlipView_Activity.
	 */
	@Override
	public boolean onFgBack() {
		return ((FlipView_Activity) getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		((FlipView_Activity) getHostedActivity()).onFgTouchEvent(ev);
	}

	@Override
	public boolean onFgMenu() {
		return ((FlipView_Activity) getHostedActivity()).onFgMenu();
	}

	@Override
	public void delegateFgErrorHandler(IFragment fg, String description) {
		((FlipView_Activity) getHostedActivity()).delegateFgErrorHandler(fg, description);
	}

	@Override
	public void onReceivedError(String description) {
		((FlipView_Activity) getHostedActivity()).onReceivedError(description);
	}

	@Override
	public void sendUserTruck() {
		 // Unlike the other forwards, this one checks for a missing activity and discards any
		 // exception, so analytics tagging never throws to the caller.
		 try {if (getHostedActivity() != null) { ((FlipView_Activity) getHostedActivity()).sendUserTruck(); } } catch (Exception e) {}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		((FlipView_Activity) getHostedActivity()).onFragmentResult(requestCode, resultCode, data);
	}
}
