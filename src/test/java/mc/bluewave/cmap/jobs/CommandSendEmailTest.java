/*
 * Checks cmd:sendemail: the JSON's to, cc, subject and body become extras of a send intent wrapped
 * in a chooser that Main_Entry starts. With attachedFiles the chooser arrives later, so the test
 * waits for it and expects a stream extra naming the file. Without attachments the chooser is
 * already started when tap returns, so it is read at once. In the JSON, "to" is an array and "cc"
 * a single string, yet both come out as string arrays.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;

/** cmd:sendemail, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandSendEmailTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void sendEmailOpensTheChooserWithOrWithoutAttachment() throws Exception {
		WebView web = contact();
		tap(web, "cmd:sendemail{\"to\":[\"fleet@example.com\"],\"cc\":\"desk@example.com\",\"subject\":\"Driver manual\",\"body\":\"Attached.\",\"attachedFiles\":[{\"name\":\"manual.pdf\",\"url\":\"dcview.asp?DocumentID=fleet_mobility/manual\"}]}");
		final Main_Entry main = main(web);
		// peek instead of get, so the wait leaves the intent in place for the next line to take.
		assertTrue(AppHost.until(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real e-mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("fleet@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals("Driver manual", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Attached.", String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)));
		// String.valueOf accepts any type of stream extra, as long as its text names the file.
		assertTrue(String.valueOf(mail.getExtras().get(Intent.EXTRA_STREAM)).contains("manual.pdf"));
		// without attachments the e-mail opens at once
		tap(web, "cmd:sendemail{\"to\":[\"workshop@example.org\"],\"subject\":\"Tyres RC-77-XX\",\"body\":\"Front left is low.\"}");
		// The first chooser was already taken, so this is the one the second tap started.
		chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("workshop@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Tyres RC-77-XX", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Front left is low.", String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)));
	}
}
