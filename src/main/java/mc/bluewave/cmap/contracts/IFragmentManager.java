/*
 * Adds replace and remove for its own fragments on top of IFragment, and forwards a fragment's
 * error description to a handler.
 */
package mc.bluewave.cmap.contracts;

import android.support.v4.app.Fragment;

/**
 * A fragment host that manages fragments of its own (the flip view) and passes errors on to them.
 */
public interface IFragmentManager extends IFragment {
    public void replace(Fragment oldFragment, Fragment newFragment);

    public void remove(Fragment fragment);

    public void delegateFgErrorHandler(IFragment fg, String description);
}
