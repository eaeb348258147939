/*
 * Signs in an account without the reset right through CommandPages.contact, which yields its
 * Contact page web view, and checks both ways to reset. The app menu must list no item captioned
 * with the reset label. The cmd:resetApp command tapped on the page must show the refusal toast.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.webkit.WebView;

/** Issue 7, job 8, and issue 10, job 1: without the right CMAP_ResetEnvironment_Access there is no reset. */
@RunWith(RobolectricTestRunner.class)
public class StartResetRefusedTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** apereira's app menu offers no reset, and cmd:resetApp on her Contact page shows the refusal. */
	@Test
	public void resetIsRefusedWithoutTheRight() throws Exception {
		WebView web = contact("apereira", "porto123");
		Main_Entry main = main(web);
		AlertDialog menu = StartFlow.menu(main);
		ListAdapter items = menu.getListView().getAdapter();
		// The reset caption is looked up under L_Localization_Text in the signed-in user's
		// language, so the comparison matches the menu's own wording.
		String reset = UtilityClass.getLabelByUserLanguageName(main, "L_Localization_Text");
		// Every row is read as an Item and its caption compared, so the check holds whatever the
		// label's text is.
		for (int i = 0; i < items.getCount(); i++)
			assertNotEquals(reset, ((Item) items.getItem(i)).getItemCaption());
		// The menu is dismissed before the command is tapped on the page, so the toast comes from
		// the page command alone.
		menu.dismiss();
		// tap sends the command string as written on the Contact page, with empty braces for no
		// arguments.
		tap(web, "cmd:resetApp{}");
		assertEquals("Não tem permissão para repor a aplicação", ShadowToast.getTextOfLatestToast());
	}
}
