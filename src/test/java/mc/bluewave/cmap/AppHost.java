package mc.bluewave.cmap;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import portal.PortalServer;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

/**
 * The host's part of a run: the portal replacement the app talks to, and what Robolectric needs to play the device
 * (hosted activities of LocalActivityManager, the app's task in front). None of it is app code.
 */
public final class AppHost {

	private static PortalServer portal;

	private AppHost() {
	}

	/** Starts the portal replacement once and points the app's addresses at it, before the application is created. */
	public static synchronized PortalServer portal() throws Exception {
		if (portal == null) {
			portal = new PortalServer(new File(System.getProperty("portal.data", "stubs/portal/data")), 0).start();
			System.setProperty("portal.licences", portal.getUrl() + "AvailableCountries.xml");
			System.setProperty("portal.directions", portal.getUrl() + "maps/api/directions/json");
		}
		return portal;
	}

	/** The device's side: hosted activities can start, and the app's task is the one in front. */
	public static void device(Context context) throws Exception {
		Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
		Object flags = fake.getConstructor(Class.forName("com.android.sdksandbox.flags.FeatureFlags"))
				.newInstance(Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getConstructor().newInstance());
		fake.getMethod("setFlag", String.class, boolean.class)
				.invoke(flags, "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
		Field f = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		f.set(null, flags);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context.getPackageName(), "mc.bluewave.cmap.activities.StartManager");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Lets the app's background work and the main looper run until the condition holds (10 s at most). */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
