/*
 * Follows a shortcut through its life in the fast bar. A long press on a pager item opens an edit
 * dialog, which saves the item under a new name; the bar then shows it, and the name lands in
 * shared preferences under _fastBar_scu. Items_Helper.StoreWorkSpace saves the workspace, and a
 * long press on the new bar entry reopens the dialog to delete it. Each long press must leave the
 * shown fragment unchanged, and the later steps are polled because they do not finish at once.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.content;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.find;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.longClick;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.dal.Items_Helper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.junit.Assert.assertSame;

/** Issue 8: Job 10: a long press adds an item to the fast bar under a new name, which is kept; it is then deleted. */
@RunWith(RobolectricTestRunner.class)
public class CatalogShortcutTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 10: a long press adds an item to the fast bar under a new name, which is kept; it is then deleted. */
	@Test
	public void shortcutIsAddedToTheFastBarKeptAndDeleted() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		Fragment shown = content(main);
		longClick(main.findViewById(R.id.pager), "News");
		assertSame(shown, content(main)); // the press opens the dialog, not the item
		// The press does not return the dialog, so the latest AlertDialog recorded by Robolectric
		// is taken; no other alert may show in between.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The fast bar option is ticked before the new name is typed and save is pressed, so the
		// save targets the bar.
		dialog.findViewById(R.id.infastBar).performClick();
		((EditText) dialog.findViewById(R.id.name)).setText("Weekly");
		dialog.findViewById(R.id.save).performClick();
		final View bar = main.findViewById(R.id.sculiste);
		// Clicking the entry by its new caption shows the save reached the bar.
		click(bar, "Weekly");
		final Activity a = main;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The stored fast bar string is only checked to contain the name, not for its
				// exact form.
				return PreferenceManager.getDefaultSharedPreferences(a).getString("_fastBar_scu", "").contains("Weekly");
			}
		});
		new Items_Helper(main).StoreWorkSpace(); // as the app does when it goes to the background
		shown = content(main);
		// A long press on a bar entry must open the dialog rather than the item, just as on the
		// pager.
		longClick(bar, "Weekly");
		assertSame(shown, content(main));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.infastBar).performClick();
		// With the fast bar option ticked again, delete removes the entry; the wait ends once no
		// view in the bar carries the name.
		dialog.findViewById(R.id.delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(bar, "Weekly") == null;
			}
		});
	}
}
