/*
 * Starts the app and checks that ACRA's reporter has become the default uncaught-exception
 * handler. It then crashes a fresh thread and waits until something asks the JVM to exit. A
 * temporary security manager turns that exit into a recorded status and a SecurityException, so
 * the test JVM survives; the previous manager is restored in a finally block. Finally the test
 * reads the next alarm from the shadow alarm manager and checks that it is an RTC alarm whose
 * intent targets StartManager.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.StartManager;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

/** Start-up and crash handling: ACRA is set up, and an uncaught exception restarts the app through an alarm. */
@RunWith(RobolectricTestRunner.class)
public class AppCrashTest {

	/**
	 * Robolectric lets System.exit through (it has no interceptor for it, and the app's classes are not instrumented):
	 * the host turns the app's exit into an exception that ends only the exiting thread, and keeps its status.
	 */
	private static volatile Integer exitStatus;

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void uncaughtExceptionReportsWithAcraThenSetsARestartAlarmAndExits() throws Exception {
		AppHost.start();
		assertNotNull(ACRA.getErrorReporter());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);

		SecurityManager before = System.getSecurityManager();
		// checkPermission is left empty so that every other permission stays granted while this
		// manager is installed; only exit is intercepted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				// The exiting thread ends quietly instead of reaching the app's handler again.
				Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
					}
				});
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// A new thread with no handler of its own sends its crash to the default handler,
			// which the assertion above showed is ACRA's.
			new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("crash");
				}
			}).start();
			// ACRA writes its report, then ends the application from a thread of its own.
			AppHost.until(new Callable<Boolean>() {
				public Boolean call() {
					return exitStatus != null;
				}
			});
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(Integer.valueOf(2), exitStatus);
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC, alarm.type);
		// getSavedIntent unwraps the PendingIntent the alarm will fire; its component names the
		// activity that the restart opens.
		Intent restart = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(StartManager.class.getName(), restart.getComponent().getClassName());
	}
}
