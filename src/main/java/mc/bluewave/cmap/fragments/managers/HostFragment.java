/*
 * Base for fragments that run a whole activity and show its window as their own view. onCreateView
 * starts the activity named by getActivityClass under a fixed tag and returns that activity's
 * detached decor view. It then calls setHostedFragment so that the subclass can link the fragment
 * and the activity. getHostedActivity later finds the same activity by that tag.
 */
package mc.bluewave.cmap.fragments.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public abstract class HostFragment extends FragmentManager
{
	private static final String ACTIVITY_TAG = "hosted";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)

	{
		Intent intent = new Intent(getActivity(), getActivityClass());
		// The fragment's arguments become the activity's extras, so the hosted activity reads what
		// was passed to the fragment.
		intent.putExtras(getArguments());
		 
		System.gc();
		
		Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
		
		// With no window, the fragment gets a null view, and setHostedFragment is still called.
		View v = window != null ? window.getDecorView() : null;

		if(v != null)
		{
			// Detach the hosted activity's decor view so it can be embedded in this fragment
			ViewParent parent = v.getParent();
			
			// A view can have only one parent; if the decor view kept its parent, adding it to the
			// fragment's container would throw.
			if (parent != null)
			{
				ViewGroup vg = (ViewGroup) parent;
				vg.removeView(v);
			}

			v.setVisibility(View.VISIBLE);
			v.setFocusableInTouchMode(true);
			
			if(v instanceof ViewGroup)
			{ 
				((ViewGroup)v).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
		}
		// This runs after startActivity, so a subclass that calls getHostedActivity here already
		// gets the started activity.
		this.setHostedFragment(this);
		return v;
	}

	protected abstract Class<? extends Activity> getActivityClass();
	protected abstract void setHostedFragment(HostFragment mHostedFragment);

	public Activity getHostedActivity()
	{
		return getLocalActivityManager().getActivity(ACTIVITY_TAG);
	}
}
