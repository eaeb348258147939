/*
 * Checks the wizard's first step right after open. The vehicle list must have three rows in
 * single-choice mode, the ignore control must show, and the Back button must be gone because no
 * step comes before this one.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;

/** Job 1: the first criterion shows with its control. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends ReportFlow {

	@Test
	public void firstCriterionShowsWithItsControl() throws Exception {
		open();
		ListView list = (ListView) report.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
		assertTrue(report.findViewById(R.id.ignorer).isShown());
		assertEquals(View.GONE, report.findViewById(R.id.Back).getVisibility());
	}
}
