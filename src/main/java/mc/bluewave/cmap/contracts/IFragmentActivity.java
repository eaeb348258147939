/*
 * Pushes a fragment, optionally replacing a given one, and pops the top fragment with an error
 * flag.
 */
package mc.bluewave.cmap.contracts;

import android.support.v4.app.Fragment;

/**
 * The activity that shows the app's content as a stack of fragments.
 */
public interface IFragmentActivity {
    public void pushContent(Fragment fg);

    public void pushContent(Fragment oldFragment, Fragment newFragment);

    public void popContent(boolean error);
}
