/*
 * From the index, taps the safety video and checks that the video view plays a local, non-empty
 * file, keeping both the fragment's arguments and that file. Back returns to the list, where the
 * driver manual must start an ACTION_VIEW activity for a non-empty PDF file. Last, the test
 * deletes the kept video file and pushes a new video fragment with the same arguments. It expects
 * the latest dialog to close and a File not found toast to appear.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.list;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitContent;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;
import java.io.File;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.Video_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Job 6: a video is downloaded and played; a PDF is downloaded and handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class CatalogMediaTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 6: a video is downloaded and played; a PDF is downloaded and handed to a viewer. */
	@Test
	public void videoPlaysAndPdfGoesToAViewer() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		click(main.findViewById(R.id.sculiste), "Index");
		click(list(main), "Safety video");
		// the downloaded file is the one played
		VideoView video = (VideoView) ((ViewGroup) waitContent(main, Video_Fragment.class).getView()).getChildAt(0);
		// The path is the one the shadow recorded for the view. File.length is 0 for a missing
		// file, so a positive length shows that the download finished.
		assertTrue(new File(shadowOf(video).getVideoPath()).length() > 0);
		Bundle played = CatalogBrowseTest.content(main).getArguments();
		File file = new File(shadowOf(video).getVideoPath());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(list(main), "Driver manual");
		final Activity a = main;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the get below still returns it.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		// get also removes the intent from the shadow's queue.
		Intent pdf = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertTrue(new File(pdf.getData().getPath()).length() > 0);
		// the video again once its file is gone (it has no stream address): the buffering dialog goes, the user is told
		file.delete();
		Video_Fragment again = new Video_Fragment();
		again.setArguments(played);
		// The same arguments as the first play point the new fragment at the file just deleted.
		main.pushContent(again);
		// getLatestDialog must not be null here: a null throws inside the Callable, and waitFor
		// keeps retrying until a dialog has been shown and closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("File not found", ShadowToast.getTextOfLatestToast());
	}
}
