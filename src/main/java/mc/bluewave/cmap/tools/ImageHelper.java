/*
 * Image utilities for uploads. One writes a bitmap into app storage as a full-quality JPEG and
 * records its path in a shared list for later cleanup. Others read image dimensions without
 * decoding pixels and resolve a media URI to a file path. Another fills a resize dialog with the
 * resize modes narrower than the source image. The temp-file list lives on the application class
 * and is created lazily; the remove method hands it to the clear routine and then sets it to null,
 * so the next write starts a new list.
 */
package mc.bluewave.cmap.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.ui.ImageResizeDialog;

@SuppressLint("UseSparseArrays")
public class ImageHelper {

	/**
	 * This is the width in pixels that IsLargeBitmap must exceed. An image exactly this wide does
	 * not count as large.
	 */
	private static int MIN_BITMAP_WIDTH = 240;

	public static Uri WriteBmpToTempFile(Context context, Bitmap image) {

		OutputStream fOut;

		try

		{

			// Create file on storage
			File file = new File(context.getFilesDir(), System.currentTimeMillis() + ".jpg");

			fOut = new FileOutputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			// Compress image as JPEG at full quality
			image.compress(CompressFormat.JPEG, 100, bytes);

			// The whole JPEG is buffered in memory and then written in one call.
			fOut.write(bytes.toByteArray());
			fOut.close();

			// Call Garbage Collector
			UtilityClass.SystemGC();

			Log.v("Upload File Resized", " " + file.getPath());

			// Add temp file to Clear list
			_AddTempFileToDelate(file);

			return UtilityClass.FileToUri(context, file);

		} catch (FileNotFoundException e) {

			Log.e("[Upload File]", "Error", e);

		} catch (IOException e) {

			Log.e("[Upload File]", "Error", e);
		}

		// Null is returned when the file cannot be created or written.
		return null;

	}

	public static void _AddTempFileToDelate(File file) {

		if (CMAP_Application.mTempUpoaldFiles == null) {
			CMAP_Application.mTempUpoaldFiles = new ArrayList<String>();
		}

		CMAP_Application.mTempUpoaldFiles.add(file.getPath());
	}

	public static void _RemoveTempFileToDelate() {

		UtilityClass._ClearCachedFileList(CMAP_Application.mTempUpoaldFiles);
		CMAP_Application.mTempUpoaldFiles = null;
	}

	public static Options BitmapOptions(String filename) throws IOException {

		File file = new File(filename);

		Options opts = new Options();
		// With bounds-only decoding, only outWidth and outHeight are filled and no pixel memory is
		// allocated.
		opts.inJustDecodeBounds = true;

		FileInputStream fis = new FileInputStream(file);
		BitmapFactory.decodeStream(fis, null, opts);
		fis.close();

		return opts;
	}

	public static boolean IsLargeBitmap(String filename) throws IOException {
		
		Options opts = BitmapOptions(filename);
		// For example, a 320-pixel-wide image returns true and a 240-pixel-wide one returns false.
		return (opts != null  && opts.outWidth > MIN_BITMAP_WIDTH);
	}

	public static Bitmap LoadPrescaledBitmap(String filename, int width, int height) throws IOException {

		return UtilityClass.getResizedBitmap(filename, width, height);
	}

	public static String UriToFilePath(Context context, Uri uri) {

		String selectedImagePath = "";

		try {

			String[] projection = { MediaStore.Images.Media.DATA };
			// managedQuery is an Activity method, so the context must be an Activity.
			Cursor cursor = ((Activity) context).managedQuery(uri, projection,
					null, null, null);

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
			return selectedImagePath;

		} catch (Exception e) {

		}

		// If the cursor query or the column lookup fails, the exception is swallowed and an empty
		// string is returned.
		return selectedImagePath;
	}

	
	public static void setResizeModeList(ImageResizeDialog dialog){
	
		try{
			
			Options opts = BitmapOptions(dialog.originalFilePath);
			
			int width = opts.outWidth;
			int height = opts.outHeight;

			dialog.originalSize = width+ " x "+height;
			dialog.mResizeModeList = new ArrayList<Integer>();
			
			//Go through the list of quality resize
			Field[] globalResizeModes = ResizeMode.class.getDeclaredFields();
			// Each static field of ResizeMode is read as an int mode through reflection. A mode is
			// offered only when the original is wider than that mode's width; for example, a
			// 1024-pixel image gets only the modes narrower than 1024. An exception partway
			// through leaves the list only partly filled.
			for (Field mode : globalResizeModes) {

				if (Modifier.isStatic(mode.getModifiers())) {
					
					int value = mode.getInt(null);
					
					//Check if the resize factor is smaller than to original file
					
					if (width > ResizeMode.getWidth(value))
					{
						dialog.mResizeModeList.add(value);							
					}
				}
			}
			
		} catch (Exception e) {

			Log.e("[Upload File]", "Error", e);			
		}		
	}
}
