/*
 * Captures or picks media and uploads it for a media command. setNextMediaIntent starts a camera,
 * video or gallery activity, and the host activity passes the result to _HandleResult.
 * _HandleResult adds the file to the command's post list, then either asks for another file while
 * Max stays above zero or posts every gathered file on a background thread. The command and
 * transfer object sit in static fields, so an instance built with the context-only constructor
 * works on the command set by the latest three-argument constructor. mHandler reports the upload
 * result on the UI, then _Exit pops the content and removes temporary images.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.MultipartFileEntity;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.CustomDialog;
import mc.bluewave.cmap.ui.ImageResizeDialog;
import mc.bluewave.cmap.ui.LoadingDialog;

public class MediaHandler {
	
	/**
	 * The upload progress dialog. It is created in _ShowProgress and dismissed when a result
	 * arrives or building the request fails.
	 */
	private LoadingDialog dialog;
	
	// Media request identifiers.
	public final static int CAMERA_PHOTO=0;
	/**
	 * These and CAMERA_PHOTO are the request codes given to startActivityForResult and matched in
	 * _HandleResult.
	 */
	public final static int CAMERA_VIDEO=1;
	public final static int CAMERA_GALLERY_PHOTO=2;
	public final static int CAMERA_GALLERY_VIDEO=3;
	
	private Context context;
	/**
	 * Static, so every instance shares it, and each three-argument constructor replaces it.
	 */
	private static Command cmd;
	private static CmdTransferObject cmd_data;
	
    // Create a handler to update the UI.
    private final Handler mHandler = new Handler() {
        // A Handler built without a Looper uses the looper of the thread that creates the
        // MediaHandler, so construction must happen on a looper thread for these messages to
        // arrive.
        @Override
        public void handleMessage(Message msg) {
            String bundleResult = msg.getData().getString("RESPONSE");
            Log.i("[PostMedia Result]", ""+bundleResult);
            _HideProgress();
            
            // Only Post_OK, CONN_KO and SESSION are recognized. Any other string still hides the
            // progress dialog and exits, without a message.
            if(bundleResult.equalsIgnoreCase("Post_OK")) {
               UtilityClass.show_Toast(context, "File Uploaded !");
            } else if(bundleResult.equalsIgnoreCase("CONN_KO")) {
               UtilityClass.show_Toast(context, UtilityClass.getLabelByUserLanguageName(context,"L_ConnectionFail_Text"));
            }else if(bundleResult.equalsIgnoreCase("SESSION")) {
               // On a SESSION reply the session is saved and no toast is shown.
               RemoteUtilityClass._SaveSession(context);
            }
            // Runs after every result, whether success or failure.
            _Exit();
        }
    };
	private Thread mThread;
    
    
	// Permit to access to parent activity context when called from tab activity.
	public MediaHandler(Context context){
		// The context is resolved through _SetMainContext. The static cmd and cmd_data are left
		// alone, so values from an earlier three-argument construction stay in use.
		this.context=UtilityClass._SetMainContext(context);
	}
	
	/**
	 * Uses the context as given and replaces the shared static command data for all instances.
	 */
	public MediaHandler(Context context,Command cmd,CmdTransferObject cmd_data){
		this.context=context;
		MediaHandler.cmd=cmd;
		MediaHandler.cmd_data=cmd_data;
	}
	
	// ****************************************************
	// ##### Part to create and set media handler intent.
	// ****************************************************	
    private void _SendMediaFile() {
     	// When offline, an earlier upload thread that is still alive is interrupted, a
     	// connection-failure toast is shown and the content exits.
     	if(RemoteUtilityClass.isInternetOn(context)){
    		try{
        		_ShowProgress();
    			// Posts every gathered file of cmd as a multipart body to cmd's URL. The reply
    			// comes back through mHandler.
    			mThread=RemoteUtilityClass.performOnBackgroundThread(context,mHandler,"Cmd:Media",cmd.getUrl(),RemoteUtilityClass.setPostMultipartEntity(context,cmd),null,null,null);	
    		}catch(Exception e){
    			// If building the request throws, the dialog is hidden, an error is shown and the
    			// content exits.
    			_HideProgress();
    			UtilityClass._ShowErrorToast(context);
    			_Exit();
    		}
    	}else{
    		if(mThread!=null && mThread.isAlive())
    			mThread.interrupt();
    		UtilityClass.show_Toast(context, UtilityClass.getLabelByUserLanguageName(context,"L_ConnectionFail_Text"));
    		_Exit();
    	}
    }
    
	/**
	 * Receives the result of an activity started by _StartMediaIntent. A camera photo arrives as a
	 * Bitmap in the data extra, while videos and gallery picks arrive as a content Uri.
	 */
	public void _HandleResult(int requestCode, int resultCode, Intent intent) {
		try{
			if (resultCode == Activity.RESULT_OK) {
				// proceed is set to false only for gallery photos, whose sending is left to
				// SetPhotoUri because it may wait for the resize dialog.
				boolean proceed=true;
				if(requestCode==MediaHandler.CAMERA_PHOTO){
					Bitmap bmp = (Bitmap)intent.getExtras().get("data");
					setPostMedia(bmp);
				}else if(requestCode == CAMERA_VIDEO || requestCode == CAMERA_GALLERY_PHOTO || requestCode == CAMERA_GALLERY_VIDEO){
					// Get the Uri of the selected file 
					Uri uri = intent.getData();
					// getPath needs an Activity context and can return null.
					String file_path=getPath(context,uri);
					Log.d("[Media File]", ""+file_path);
					String fileKeyBase="file_";
					// Gallery photos get the name mediafile.jpg. Recorded and gallery videos keep
					// mediafile.mp4.
					String name="mediafile.mp4";
					if(requestCode == CAMERA_GALLERY_PHOTO)
						name="mediafile.jpg";
					if(requestCode == CAMERA_GALLERY_PHOTO){
						proceed=false;
						SetPhotoUri(uri,file_path,name,fileKeyBase);
					}else
						addMediaPostFile(uri, name, fileKeyBase);
				}
				// A camera photo is sent here even when setPostMedia could not save it and added
				// nothing.
				if(proceed)
					sendMediaPostFile();
			}else if (resultCode == Activity.RESULT_CANCELED) { 
				// A cancelled pick shows a toast but does not exit the content.
				UtilityClass.show_Toast(context, UtilityClass.getLabelByUserLanguageName(context,"L_MediaCancel_Text"));
			}
		}catch(Exception e){
			// Errors are only logged. The progress dialog and the content are left as they are.
			Log.e("[Media Post]","Error",e);
		}
	}
	
	/**
	 * Max is lowered in putRowData before this runs. Starting from Max 2, the first file leaves 1,
	 * so the dialog asks for another. The second file leaves 0, so the files are sent.
	 */
	private void sendMediaPostFile(){
		// If Max > 0, then mean we can upload multiple file, so we open dialog to select more file type. 
		if(cmd.Max>0)
			_SelectFileDialog();
		else 
			_SendMediaFile();
	}
	
	private void addMediaPostFile(Uri data,String name,String fileKeyBase){
		// File_Num gives each part its key and is then raised. For example, File_Num 3 gives the
		// key file_3 and leaves 4.
		MultipartFileEntity file=new MultipartFileEntity(name,data,fileKeyBase+(cmd.File_Num++));
		putRowData(file);
	}
	
	/**
	 * Large images pass through the resize dialog first. If the checks throw, or the provider gave
	 * no path, the original Uri is added and sent.
	 */
	private void SetPhotoUri(final Uri data, String imageFilePath,final String name,final String fileKeyBase) {
		try{
			if(!UtilityClass.IsNullOrEmpty(imageFilePath)){
				Log.v("Upload URI File Path", " "+imageFilePath);
				if(ImageHelper.IsLargeBitmap(imageFilePath))
				{
					// Adding and sending wait for the dialog's onFileSelected, which passes the
					// Uri it chose.
					new ImageResizeDialog(context,data,imageFilePath){
						@Override
						public void onFileSelected(Uri selectedUri){
							super.onFileSelected(selectedUri);
							addMediaPostFile(selectedUri, name, fileKeyBase);
							sendMediaPostFile();
						}
					}.show();
				}else{
					addMediaPostFile(data, name, fileKeyBase);
					sendMediaPostFile();
				}
			}else{
				addMediaPostFile(data, name, fileKeyBase);
				sendMediaPostFile();
			}
		}catch(Exception e){
			addMediaPostFile(data, name, fileKeyBase);
			sendMediaPostFile();
		}
	}
	
    
	/**
	 * Needs context to be an Activity. Reads the first row, and uses MediaColumns.DATA only when
	 * the first column gives no path. Null when the provider gives none.
	 */
	public static String getPath(Context context,Uri uri) {
		String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.MediaColumns.DATA };
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = ((Activity)context).managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String path=cursor.getString(column_index);
        if(UtilityClass.IsNullOrEmpty(path)){
            column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            path=cursor.getString(column_index);
        }
        return path;
    }
	
	/**
	 * Each added file lowers Max by one, and sendMediaPostFile reads Max to decide whether to ask
	 * for more.
	 */
	private void putRowData(MultipartFileEntity file){
		cmd.Max--;
		cmd.getPost_Files().add(file);
	}
	
	private void setPostMedia(Bitmap bmp){
		if(bmp!=null){
			try {
				// One number serves both the file name and the part key. For example, 0 gives
				// mediafile0.png sent as part file_0.
				int file_n=cmd.File_Num++;
				// The file is saved in a Pictures folder under the app's file storage, which is
				// created if it does not exist.
				String file_path=CMAP_Application.File_Storage+"/Pictures";
				File dir = new File(file_path);
				if(!dir.exists()){
					dir.mkdirs();
				}
				File file = new File(dir,"mediafile"+file_n+".png");
				FileOutputStream fOut = new FileOutputStream(file);
				// PNG is lossless, so Bitmap.compress ignores the quality value 85.
				bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
				fOut.flush();
				fOut.close();
				MultipartFileEntity uploadFile=new MultipartFileEntity("mediafile.jpg",Uri.fromFile(file),"file_"+file_n);
				putRowData(uploadFile);
		    } catch (Exception e) {
		        Log.e("Could not save", e.toString());
		    }
		}
	}
	
	  // **********************************************************
	  // ###### Part for dialog to select other file attachment.
	  // **********************************************************	
	   // Dialogue for asking a file upload.
		private void _SelectFileDialog() 
		{
		    // No sends the files gathered so far. Yes starts another capture or pick.
		    CustomDialog dialog = new CustomDialog(context,UtilityClass.getLabelByUserLanguageName(context,"L_MediaSelectionTitle_Text"),UtilityClass.getLabelByUserLanguageName(context,"L_SelectFileQ_Text")
				, UtilityClass.getLabelByUserLanguageName(context,"L_No_Text"), "",UtilityClass.getLabelByUserLanguageName(context,"L_Yes_Text"))
		    {	
				@Override
				public void onNegativeClick()
				{
					super.onNegativeClick();
					_SendMediaFile();
				}
				
				@Override
				public void onPositiveClick()
				{
					super.onPositiveClick();
					setNextMediaIntent();
				}	
		    };
		   dialog.show();
		}
	   
	/* *************************************************************************
	  ##### Setting Media Intent depending on request parameters.
	/* *************************************************************************/
	public void setNextMediaIntent(){
		// View 2 first asks whether to pick a photo or a video. Views 0 and 1 start the camera or
		// the video recorder directly.
		try{
			// Get default view for pictures (0:Camera,1:Video,2:Gallery)
			int defaultView=cmd.getDefault_View();
		    // Open camera, video camera or media gallery.
			if(defaultView==2)
				GalleryDialog().show();
			else{
				Intent intent=null;
				int requestCode=0;
				// Camera
				if(defaultView==0){
					requestCode=MediaHandler.CAMERA_PHOTO;
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				}else if(defaultView==1){ // Video
					requestCode=MediaHandler.CAMERA_VIDEO;
					intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// A value of 1 for EXTRA_VIDEO_QUALITY requests high quality, and 0 would
					// request low.
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				}
				_StartMediaIntent(intent,requestCode);
			}
		}catch (ActivityNotFoundException e) {
			// Launch errors are only logged and the content is not exited.
			Log.e("[Web Redirect]", "", e);
		} catch (Exception e) {
			Log.e("[Web Redirect]", "", e);
		}
	 }
	
	// *************************************************
	// ##### Part to set up intents for each type.
	// *************************************************/	
    public AlertDialog GalleryDialog()
    {
		// Item 0 is photo and item 1 is video, which matches the check in onClick.
		final CharSequence[] mediaTypes = { UtilityClass.getLabelByUserLanguageName(context,"L_Photo_Text"), UtilityClass.getLabelByUserLanguageName(context,"L_Video_Text")};
        // Creating and Building the Dialog 
        AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle(UtilityClass.getLabelByUserLanguageName(context,"L_SelectType_Text"))
        .setItems(mediaTypes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              	if(item==0)
            		_OpenMediaGallery(dialog, "image/*");
            	else
            		_OpenMediaGallery(dialog, "video/*");
            }
        }).create();
        
        return dialog;
    }
	
	private void _OpenMediaGallery(DialogInterface dialog,String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);
		int requestCode=0;
		// The request code follows the MIME type, so _HandleResult can route photos through the
		// resize check and videos straight to the post list.
		if(type.startsWith("image"))
			requestCode=MediaHandler.CAMERA_GALLERY_PHOTO;
		else if(type.startsWith("video"))
			requestCode=MediaHandler.CAMERA_GALLERY_VIDEO;
		// The type dialog is dismissed before the chooser opens.
		dialog.dismiss();
		_StartMediaIntent(Intent.createChooser(intent,null),requestCode);
	}
	
	/**
	 * context must be an Activity. The fade and hold animations play on the switch.
	 */
	private void _StartMediaIntent(Intent intent,int requestCode){
		((Activity) context).startActivityForResult(intent,requestCode);
		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}
    
    // *************************************************
	// ##### Progress Helper
	// ***************************************************/
	private void _ShowProgress(){
		dialog=new LoadingDialog(context,UtilityClass.getLabelByUserLanguageName(context,"L_Loading_Text"));
		dialog.show();
	}

	/**
	 * Does nothing if no dialog was created or it is already hidden.
	 */
	private void _HideProgress(){
		 if(dialog!=null)
			if(dialog.isShowing())
				dialog.dismiss();
	}
	
	/**
	 * Unless navigating, pops the content with error true, even after a successful upload. It pops
	 * through the context itself or, for an embedded activity, through its parent when the parent
	 * is an IFragmentActivity.
	 */
	private void _Exit(){
		if(!cmd_data.isNav()){
			if(context instanceof IFragmentActivity)
				((IFragmentActivity)context).popContent(true);
      		else {
	   	 		// Embedded activity: let the parent activity pop the content.
      			Activity parent=((Activity)context).getParent();
	   	 		if(parent!=null)
      				if(parent instanceof IFragmentActivity)
      					((IFragmentActivity)parent).popContent(true);
      		}
		}
		// Temporary images are removed in every case, whether or not content was popped.
		ImageHelper._RemoveTempFileToDelate();
	}
}
