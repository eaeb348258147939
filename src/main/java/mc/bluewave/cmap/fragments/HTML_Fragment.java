/*
 * Hosts HTML_Activity through HostFragment and forwards each IFragment callback to it, casting
 * getHostedActivity to HTML_Activity on every call. Unlike FlipView_Fragment, it implements only
 * IFragment, so it offers no replace or remove operations.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class HTML_Fragment extends HostFragment implements IFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return HTML_Activity.class;
	}

	@Override
	protected void setHostedFragment(HostFragment mHostedFragment) {
		((HTML_Activity) getHostedActivity()).setHostedFragment(mHostedFragment);
	}

	/**
	 * The boolean from HTML_Activity is passed straight back to the caller.
	 */
	@Override
	public boolean onFgBack() {
		return ((HTML_Activity) getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		((HTML_Activity) getHostedActivity()).onFgTouchEvent(ev);
	}

	@Override
	public boolean onFgMenu() {
		return ((HTML_Activity) getHostedActivity()).onFgMenu();
	}

	@Override
	public void onReceivedError(String description) {
		((HTML_Activity) getHostedActivity()).onReceivedError(description);
	}

	@Override
	public void sendUserTruck() {
		// This is the only forward that tolerates a null activity, and any exception thrown while
		// tagging is swallowed.
		try { if (getHostedActivity() != null) { ((HTML_Activity) getHostedActivity()).sendUserTruck(); } } catch (Exception e) {}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		((HTML_Activity) getHostedActivity()).onFragmentResult(requestCode, resultCode, data);
	}
}
