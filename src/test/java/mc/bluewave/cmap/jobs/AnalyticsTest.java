/*
 * Copies the portal data to a temporary folder, switches analytics on in the copy's configuration,
 * and points the portal.data property at it before the portal starts. The single test logs in and
 * waits for the home hit. It then cuts the network so that a Settings view is stored offline, and
 * restores the network to see that stored hit sent. The static tagger field and its hit list are
 * the shared state that every wait polls. The network helper both sets the active network and
 * broadcasts the change, so the two agree.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import mc.bluewave.cmap.analytics.XitiTagger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Analytics enabled in the configuration: pages go through AnalyticsHelper and XitiTagger to the AT Internet tagger;
 * a page seen offline is kept and sent when the connectivity change reaches ConnectivityBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/** The portal's data with analytics switched on (a copy: the shared data stays as the other tests know it). */
	@BeforeClass
	public static void portal() throws Exception {
		// Files.walk yields paths top-down, so each directory, the root first, is copied before
		// the files under it. Each path is placed by its name relative to the source root.
		final Path from = new File("stubs/portal/data").toPath(), to = Files.createTempDirectory("portal-analytics");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path config = to.resolve("MobilityConfig.xml");
		// These are plain text replacements: each one applies only if the configuration holds that
		// exact element text. Otherwise the copy keeps its old value and the waits below run until
		// they time out.
		Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
				.replace("<AnalyticsEnabled>false</AnalyticsEnabled>", "<AnalyticsEnabled>true</AnalyticsEnabled>")
				.replace("<AnalyticsClientKey></AnalyticsClientKey>", "<AnalyticsClientKey>512345</AnalyticsClientKey>")
				.replace("<AnalyticsSubDomain></AnalyticsSubDomain>", "<AnalyticsSubDomain>logc42</AnalyticsSubDomain>")
				.getBytes(StandardCharsets.UTF_8));
		// The property is set just before AppHost.portal is called and is never cleared here.
		System.setProperty("portal.data", to.toString());
		AppHost.portal();
	}

	@Test
	public void pagesAreTaggedAndOfflineHitsSentWhenTheNetworkReturns() throws Exception {
		final Main_Entry main = AppHost.login("jdoe", "fleet123");
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// The expected hit is built from the subdomain and key written into the copy, plus
				// the page name. Seeing it proves that the edited configuration is the one in use.
				return XitiTagger.mAttag != null && hits().contains("http://logc42.xiti.com/hit.xiti?s=512345&p=Home+EN");
			}
		}));

		// The network goes: the receiver hears it, and the Settings page seen offline is kept.
		Context app = RuntimeEnvironment.getApplication();
		network(app, false);
		// Opening Settings with the setting extra while offline produces the hit that must be
		// stored rather than sent.
		Robolectric.buildActivity(Setting.class, new Intent(main, Setting.class).putExtra("setting", true)).setup();
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return XitiTagger.mAttag.getNbHitsOffline() == 1;
			}
		}));
		// Only the home hit is in the sent list: the Settings hit went to the offline store
		// instead.
		assertEquals(1, hits().size());

		// It comes back: the offline hit is sent.
		network(app, true);
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return hits().contains("http://logc42.xiti.com/hit.xiti?s=512345&p=Settings");
			}
		}));
		// The offline count drops back to zero once the stored hit has been sent.
		assertEquals(0, XitiTagger.mAttag.getNbHitsOffline());
	}

	/**
	 * This reads the live list on every call, so the waits see hits as they arrive. It assumes the
	 * tagger field is already set.
	 */
	private static List<String> hits() {
		return XitiTagger.mAttag.getHits();
	}

	/** The device's network changes, and the system tells the apps. */
	private static void network(Context app, boolean connected) {
		// Builds a Wi-Fi network info whose detailed and coarse states match. The same object is
		// set as the shadow's active network and put in the broadcast's extra, so whatever the app
		// queries agrees.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}
}
