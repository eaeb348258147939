/*
 * Base class for the report wizard tests. open logs the user in, taps the second launcher tile and
 * waits for the first step. step re-reads the hosted wizard activity into report on every check,
 * and press then clicks in that activity. page waits for the HTML result fragment and its first
 * load. main and report are instance state set by these calls, so press needs a prior open or
 * step. The portal starts once per subclass run.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

import org.junit.BeforeClass;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

/** The SQL report wizard's jobs, from the start: jdoe opens "Fuel report" from its launcher tile (one class a run). */
public abstract class ReportFlow {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/**
	 * Set by open, or directly by a subclass, and read by every other helper.
	 */
	protected Main_Entry main;
	/**
	 * Reassigned on every check made by step; it stays null when the content is not a
	 * HostFragment.
	 */
	protected Activity report;

	protected void press(int button) {
		report.findViewById(button).performClick();
	}

	/** Logs jdoe in, taps the report's launcher tile and waits for the first step. */
	protected void open() throws Exception {
		main = AppHost.login("jdoe", "fleet123");
		tile();
		assertTrue(step("Vehicle"));
	}

	/** The user's tap on the report's launcher tile. */
	protected void tile() {
		GridView grid = find(main.findViewById(R.id.content_frame), GridView.class);
		// Row 1 of the grid's adapter is the report's tile; a fresh view is built for it and
		// clicked.
		grid.getAdapter().getView(1, null, grid).performClick();
	}

	/** Waits for the report page (an HTML_Fragment) and answers its browser, once a page is given to it. */
	protected WebView page() throws Exception {
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// The fragment is awaited first, because the WebView lookup below needs the result
				// fragment in place.
				return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HTML_Fragment;
			}
		}));
		final WebView web = find(main.findViewById(R.id.content_frame), WebView.class);
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// Either kind of load counts: ReportEndTest reads the loaded URL, and
				// ReportOfflineTest reads the loaded data.
				return shadowOf(web).getLastLoadedUrl() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		}));
		return web;
	}

	protected boolean step(final String label) throws Exception {
		return AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				// The wizard runs as an activity hosted by the content fragment, so report is
				// taken from there on each check.
				report = f instanceof HostFragment ? ((HostFragment) f).getHostedActivity() : null;
				TextView text = report == null ? null : (TextView) report.findViewById(R.id.choice_text);
				// The label must be shown and must start with the given text, so a hidden or
				// different step does not count.
				return text != null && text.isShown() && text.getText().toString().startsWith(label);
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View view, Class<T> type) {
		// Depth-first: the view itself if it has the type, otherwise the first match among its
		// children in order, otherwise null; a view that is not a group ends the loop at once.
		if (type.isInstance(view))
			return (T) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
