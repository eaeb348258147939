/*
 * Ties a LocalActivityManager to this fragment's lifecycle. Each callback first runs the
 * Fragment's own work and then forwards the same event to the manager. The manager's state is
 * saved as a nested bundle and handed back on re-creation, and subclasses reach the manager
 * through getLocalActivityManager.
 */
package mc.bluewave.cmap.fragments.managers;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment that owns a local activity manager, so the activities it runs are created, resumed,
 * paused, stopped and destroyed with it. The manager is only created in onCreate: the hosted
 * activity is started in onCreateView and resumed later, in onResume.
 */
public abstract class FragmentManager extends Fragment
{
	private static final String STATE_KEY = "localActivityManagerState";

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager()
	{
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On first creation there is no saved bundle, so the manager starts with null state.
		Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
		// The true argument turns on single mode, which keeps at most one hosted activity resumed.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// This uses the key that onCreate reads back.
		outState.putBundle(STATE_KEY, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// isFinishing tells the manager whether the activity is leaving for good, so hosted
		// activities can finish rather than only pause.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
