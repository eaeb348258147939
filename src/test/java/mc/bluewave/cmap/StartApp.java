/*
 * Launches StartManager after only the device setup, waits for its list to show exactly two rows,
 * then records the first screen as a PNG and as a text dump of every shown TextView. Both files go
 * to the directory named by the start.dir property, target by default.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.Callable;

import mc.bluewave.cmap.activities.StartManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The start: the app from its launcher, as Android starts it (FextApplication first, from the manifest), against the
 * portal replacement. It leaves a picture of the first screen (target/start.png) and its texts (target/start.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void showsTheLicenceListFetchedFromThePortal() throws Exception {
		AppHost.device(RuntimeEnvironment.getApplication());
		final StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		final ListView list = start.getListView();
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly two rows: more or fewer for a whole minute makes until() return false
				// and the assertion fail.
				return list.getVisibility() == View.VISIBLE && list.getCount() == 2;
			}
		}));
		// The rows slide in, a layout animation that the list's first draw gives them. A canvas draw does not advance
		// its clock: the screen is drawn once, the rows' animation is ended, then the picture is taken.
		View decor = start.getWindow().getDecorView();
		// Sized to the decor view's laid-out size after setup(); the canvas draws into this
		// bitmap.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).clearAnimation();
		}
		// Cleared to transparent so the second draw, made after the rows' animations are ended,
		// does not land on top of the first.
		picture.eraseColor(0);
		decor.draw(new Canvas(picture));
		FileOutputStream png = new FileOutputStream(System.getProperty("start.dir", "target") + "/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		// The texts are written as UTF-8.
		PrintWriter texts = new PrintWriter(System.getProperty("start.dir", "target") + "/start.txt", "UTF-8");
		texts(decor, texts);
		texts.close();
	}

	/**
	 * Walks the tree depth-first in child order; any shown TextView, Buttons and EditTexts
	 * included, prints one line, and children of a hidden group are still visited but fail
	 * isShown.
	 */
	private static void texts(View view, PrintWriter out) {
		if (view instanceof TextView && view.isShown()) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
