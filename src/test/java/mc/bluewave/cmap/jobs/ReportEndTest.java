/*
 * Answers the report wizard's two criteria: row 1 of the vehicle list is chosen and the date step
 * is kept as it is. The test then fetches the resulting report page over HTTP with the WebView's
 * session cookie. It checks that the URL names the fuel report and that the HTML repeats both
 * criteria. open, press, step and page come from ReportFlow.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import mc.bluewave.cmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.CookieManager;
import android.widget.ListView;

/** Job 3: after the last criterion the report page opens with the answers. */
@RunWith(RobolectricTestRunner.class)
public class ReportEndTest extends ReportFlow {

	@Test
	public void theLastAnswerOpensTheReportWithTheAnswers() throws Exception {
		open();
		ListView list = (ListView) report.findViewById(R.id.list);
		// performItemClick takes the row's view, its position and its id; row 1 is picked with id
		// 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		press(R.id.Next);
		assertTrue(step("From date"));
		press(R.id.Next);
		String url = shadowOf(page()).getLastLoadedUrl();
		// The browser's side: the page, asked with the session's cookie.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		// The \A delimiter makes the Scanner return the whole body as one token.
		String html = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(url, url.contains("DocumentID=fleet_mobility/fuel"));
		// The date is matched by pattern at midnight because its day is not fixed; &gt;= is the
		// HTML-escaped >=.
		assertTrue(html, html.contains("Vehicle: = CC-22-DD") && html.matches("(?s).*From date: &gt;= \\d+-\\d+-\\d+T00:00:00.*"));
	}
}
