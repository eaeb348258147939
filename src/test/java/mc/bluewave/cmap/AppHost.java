/*
 * Plays the host's side of an app run under Robolectric: a local portal server whose URLs are
 * published as system properties, and a device whose content providers, feature flags and task
 * list look as the app expects. portal() must run first, from @BeforeClass; start() then checks
 * that the app picked up the portal, prepares the device and launches StartManager. follow, tap
 * and signIn drive later screens, and each waits through until(), which idles the main looper
 * between polls. login chains them into one first start, and the static portal is the only state
 * shared between calls.
 */
package mc.bluewave.cmap;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

/**
 * The host's part of a run: the portal replacement the app talks to, and what Robolectric needs to play the device
 * (hosted activities of LocalActivityManager, the app's task in front). None of it is app code.
 */
public final class AppHost {

	/**
	 * Created once per JVM and shared by every test class run in it; nothing here stops or resets
	 * it.
	 */
	private static PortalServer portal;

	private AppHost() {
	}

	/**
	 * Starts the portal replacement once and points the app's addresses at it. It must run before the application is
	 * created: call it from the test class's @BeforeClass.
	 */
	public static synchronized PortalServer portal() throws Exception {
		if (portal == null) {
			// The data directory comes from the portal.data property, else stubs/portal/data; URLs
			// below are read back from the running server through getUrl().
			portal = new PortalServer(new File(System.getProperty("portal.data", "stubs/portal/data")), 0).start();
			// Set only on the first call, so every later caller sees the same two addresses.
			System.setProperty("portal.licences", portal.getUrl() + "AvailableCountries.xml");
			System.setProperty("portal.directions", portal.getUrl() + "maps/api/directions/json");
		}
		return portal;
	}

	/** The device's side: hosted activities can start, the app's content providers run, and its task is the one in front. */
	public static void device(Context context) throws Exception {
		// Builds the fake flags class around a real FeatureFlagsImpl, turns off one flag, and
		// writes the result into the static Flags.FEATURE_FLAGS, so later reads of these flags in
		// this process see the fake.
		Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
		Object flags = fake.getConstructor(Class.forName("com.android.sdksandbox.flags.FeatureFlags"))
				.newInstance(Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getConstructor().newInstance());
		fake.getMethod("setFlag", String.class, boolean.class)
				.invoke(flags, "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
		Field f = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		f.set(null, flags);
		// Android creates the manifest's content providers as the process starts; Robolectric waits for a first query.
		for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers)
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
		// A single running task whose top activity is StartManager, so code that lists the running
		// tasks finds the app's task in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context.getPackageName(), "mc.bluewave.cmap.activities.StartManager");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Lets the app's background work and the main looper run until the condition holds (a minute at most: a loaded machine is slow). */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		// A fixed 60000 ms deadline; when it runs out, false is returned rather than an exception
		// thrown, and a null from the condition counts as not yet.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs work already posted to the main looper, such as BrowserShadow's
			// page callbacks, before the condition is checked; the 20 ms sleep gives background
			// threads time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The app from its launcher, as Android starts it; the portal replacement runs and the device is played. */
	public static StartManager start() throws Exception {
		// portal() is called again here and returns the existing server; the run stops early when
		// the app's DOMAIN_URL does not begin with its URL.
		if (!CMAP_Application.DOMAIN_URL.startsWith(portal().getUrl())) {
			throw new IllegalStateException("AppHost.portal() must run in @BeforeClass, before the application starts");
		}
		device(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(StartManager.class).setup().get();
	}

	/** Waits for the activity that the given one starts next (minutes at most), and creates and shows it as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(final Activity from) throws Exception {
		// At most six rounds of until(), about six minutes in all, and it ends as soon as an
		// intent is pending; peek leaves it in place so getNextStartedActivity below still takes
		// it.
		for (int i = 0; i < 6 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			until(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(from).peekNextStartedActivity() != null;
				}
			});
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		// Nothing started within the waits gives null to the caller.
		if (next == null) {
			return null;
		}
		// The class comes from the intent's component; T is only inferred at the call site, so a
		// caller expecting another type gets a ClassCastException there.
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The user's tap on a row of a list, once the list shows it. */
	public static void tap(final ListView list, final int position) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The count must exceed the position, so a tap on row 0 waits for at least one
				// row.
				return list.isShown() && list.getCount() > position;
			}
		});
		// A row view newly made by the adapter is passed rather than the child on screen; the id
		// comes from the list for the same position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** The user types into the login dialog that shows and signs in. */
	public static void signIn(String user, String password) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.loggin) != null;
			}
		});
		// Read again after the wait, so this is the dialog that held the login field when the
		// condition last held.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.loggin)).setText(user);
		((EditText) dialog.findViewById(R.id.passwd)).setText(password);
		dialog.findViewById(R.id.Signin).performClick();
	}

	/**
	 * A first start to the start screen: licence Portugal, environment Production, then the configuration, the labels,
	 * the login of the given user, the catalog, and Main_Entry.
	 */
	public static Main_Entry login(String user, String password) throws Exception {
		StartManager start = start();
		// Both taps hit row 0 of the same StartManager list: the first picks the licence, the
		// second the environment.
		tap(start.getListView(), 0);
		tap(start.getListView(), 0);
		// The activity StartManager starts next is the one whose login dialog signIn fills;
		// follow(account) then yields Main_Entry, T being inferred from the return type.
		Activity account = follow(start);
		signIn(user, password);
		return follow(account);
	}
}
