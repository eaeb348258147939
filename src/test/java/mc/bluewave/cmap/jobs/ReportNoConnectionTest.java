package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;

/** Job 4: without connection a step shows the message and stays. */
@RunWith(RobolectricTestRunner.class)
public class ReportNoConnectionTest extends ReportFlow {

	@Test
	public void withoutConnectionAStepShowsTheMessageAndStays() throws Exception {
		open();
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		press(R.id.Next);
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		assertTrue(step("Vehicle"));
	}
}
