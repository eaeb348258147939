/*
 * Moves through the wizard with Next, Back, Refresh and Reset, checked by the step label after
 * each press. Next reaches the date step, with its date picker shown and the list hidden. Back and
 * Reset return to the vehicle step, and Refresh stays on the date step.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: Next, Back, Refresh and Reset. */
@RunWith(RobolectricTestRunner.class)
public class ReportStepsTest extends ReportFlow {

	@Test
	public void nextBackRefreshAndResetMoveThroughTheSteps() throws Exception {
		open();
		press(R.id.Next);
		assertTrue(step("From date"));
		assertTrue(report.findViewById(R.id.datePicker).isShown());
		assertFalse(report.findViewById(R.id.list).isShown());
		press(R.id.Back);
		assertTrue(step("Vehicle"));
		press(R.id.Next);
		assertTrue(step("From date"));
		press(R.id.refresh);
		assertTrue(step("From date"));
		press(R.id.reset);
		assertTrue(step("Vehicle"));
	}
}
