/*
 * Static helpers for the start tests. They return the fragment in the content frame, preference
 * values decrypted through UtilityClass and the stored user parsed from JSON. They also press the
 * menu key and pick a menu entry by caption, press the positive button of the latest dialog, and
 * collect the shown texts of a view tree. The class has no instances, and every helper reads the
 * latest dialog or the given activity at call time.
 */
package mc.bluewave.cmap.jobs;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.User;
import mc.bluewave.cmap.tools.UtilityClass;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

/** What the Start*Test classes (issue 7) share: the user's menu and dialog taps, and looks at screens and storage. */
final class StartFlow {

	private StartFlow() {
	}

	/** The fragment the start screen shows. */
	static Fragment content(Main_Entry main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A value the app stored (its preferences, as it reads them back). */
	static String stored(Context c, String key) {
		// A missing key reads as an empty string, which is passed to decrypt as it is.
		return UtilityClass.decrypt(c, PreferenceManager.getDefaultSharedPreferences(c).getString(key, ""));
	}

	static User storedUser(Context c) {
		// The stored text is decrypted first and then parsed as JSON into a User.
		return new Gson().fromJson(stored(c, "user"), User.class);
	}

	/** The user presses the menu key and picks the entry of the given caption. */
	static void menu(Main_Entry main, String caption) throws Exception {
		pick(menu(main), caption);
	}

	/** The user presses the menu key: the app menu. */
	static AlertDialog menu(Main_Entry main) {
		// Only a key-down is sent, and the menu is taken to be whatever alert dialog is latest
		// after it.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The user picks the menu entry of the given caption. */
	static void pick(AlertDialog menu, String caption) {
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Each adapter item is cast to Item, so a menu holding other item types throws
			// ClassCastException; the first caption that matches is clicked.
			if (caption.equals(((Item) items.getAdapter().getItem(i)).getItemCaption())) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		// When no entry matches, the test fails with the caption named.
		throw new AssertionError("no menu entry " + caption);
	}

	/** The user confirms the dialog that shows (the app's CustomDialog). */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
	}

	/** Waits until the latest dialog shows the text. */
	static boolean dialogShows(final String text) throws Exception {
		return AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// The texts are joined with "|", so a text split across two views matches only if
				// the search string includes that separator.
				return ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** The texts a view shows, "|" after each. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Only shown text views count: for example, a layout with labels "A" and "B" gives "A|B|".
		if (view instanceof TextView && view.isShown()) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
