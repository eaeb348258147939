/*
 * Declares the callbacks a fragment implements: an activity result with codes and Intent, touch
 * events, back and menu presses, URL errors, and sendUserTruck.
 */
package mc.bluewave.cmap.contracts;

import android.content.Intent;
import android.view.MotionEvent;

public interface IFragment {
    public void onFragmentResult(int activityCode, int resultCode, Intent intent);

    public void onFgTouchEvent(MotionEvent ev);

    public boolean onFgBack();

    public boolean onFgMenu();

    public void onReceivedError(String url);

    public void sendUserTruck();

}
