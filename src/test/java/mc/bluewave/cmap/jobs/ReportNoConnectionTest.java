/*
 * Opens the report wizard, removes the active network and presses Next. A "No connection" toast
 * must show, and the step label must be gone from the hosted activity. The document error text
 * from UtilityClass, stripped of HTML, must appear somewhere in that activity's window.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.tools.UtilityClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Html;

/** Job 4: without connection a step shows the message, then the document error text. */
@RunWith(RobolectricTestRunner.class)
public class ReportNoConnectionTest extends ReportFlow {

	@Test
	public void withoutConnectionAStepShowsTheMessageThenTheErrorText() throws Exception {
		open();
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		press(R.id.Next);
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		// no offline copy of a report with steps: the document error text takes the screen
		assertNull(report.findViewById(R.id.choice_text));
		// The error text is HTML, so it is turned into plain text before CatalogBrowseTest.find
		// looks for it in the view tree.
		String error = Html.fromHtml(UtilityClass._DocumentErrorText(report)).toString();
		assertNotNull(CatalogBrowseTest.find(report.getWindow().getDecorView(), error));
	}
}
