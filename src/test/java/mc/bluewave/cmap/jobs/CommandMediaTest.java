/*
 * Checks that cmd:getCameraMedia uploads a chosen picture to the address in its url field, first
 * from the camera and then from the gallery. The camera pass answers the ACTION_IMAGE_CAPTURE
 * request with a small bitmap in the data extra. The gallery pass picks the first item of the
 * source dialog and answers with a content address whose cursor gives no file path, so the bytes
 * must come from the registered input stream. The portal records uploads, and the test waits for
 * one and then two.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import portal.PortalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

/** cmd:getCameraMedia, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandMediaTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void cameraPhotoIsUploaded() throws Exception {
		WebView web = contact();
		// With defaultView 0 the camera request starts straight away, while 2 below first shows a
		// dialog to choose the source.
		tap(web, "cmd:getCameraMedia{\"url\":\"upload.asp\",\"max\":1,\"defaultView\":0}");
		Main_Entry main = main(web);
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The bitmap is 40 by 30 pixels; only a non-empty upload is required, not its size.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// receiveResult hands the result to the activity that made the request, as the camera app
		// would return it.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(AppHost.until(() -> AppHost.portal().getUploads().size() == 1));
		PortalServer.Upload upload = AppHost.portal().getUploads().get(0);
		assertEquals("upload.asp", upload.path);
		// The first file of the upload is named file_0.
		assertEquals("file_0", upload.name);
		assertTrue(upload.data.length > 0);
		// a gallery photo whose provider gives no file path is uploaded from its content address
		tap(web, "cmd:getCameraMedia{\"url\":\"upload.asp\",\"max\":1,\"defaultView\":2}");
		// Item 0 of the source dialog leads to the gallery request taken next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media.picker/photo/7");
		// The fake cursor answers every column with index 0 and a null string, so no file path is
		// found for the address.
		shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) { return 0; }
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return null; }
		});
		// Three bytes served for the content address let the upload read the picture without a
		// file.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The count of two shows the gallery picture was uploaded after the camera one.
		assertTrue(AppHost.until(() -> AppHost.portal().getUploads().size() == 2));
	}
}
