/*
 * Plays one video, either from a saved file found for the item or as a stream from the Item_URL
 * argument, and sends its analytics tag on resume. onActivityCreated reads the arguments and
 * builds or looks up the Item. startVideo then shows a progress dialog and picks the source.
 * playVideo attaches a MediaController and starts playback once the player is prepared, which also
 * closes the dialog.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

public class Video_Fragment extends Fragment implements IFragment{
	private VideoView			 		mVideoView;
	private	Activity					mContext;
	private MediaController 			mMediaController;
	private Item 						video;
	private ProgressDialog 				pDialog;
	private String 						URL_Suffix,title="",analytic_tag;
	private boolean noUserTruck = false;
	/**
	 * Stream address from Item_URL. When it is empty, there is no stream and the item is looked up
	 * by URL suffix instead.
	 */
	private String VideoURL="";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	}  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// setExtras must run before initVideo and startVideo, which use the suffix, title and
			// VideoURL it reads. Any exception restarts the application.
			if(CMAP_Application.domain != null){
			setExtras();
			initVideo();
			startVideo();
		}else{
			UtilityClass._Start(mContext);
		  }
		}catch(Exception e){
			Log.e("[Video]", "Exit: ", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}
	@Override
	public void onResume() {
		// noUserTruck in the arguments suppresses the tag sent on each resume.
		if(!noUserTruck){
			sendUserTruck();
		}
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is the VideoView itself, so the cast needs video_fragment to have a
		// VideoView as its root.
		mVideoView=(VideoView)inflater.inflate(R.layout.video_fragment, container, false);
		return mVideoView;
	}
	
	private void initVideo(){
		// A catalog video comes without Item_URL and is looked up by its URL suffix.
		if(!VideoURL.equals("")){
			// A streamed video gets a new Item built from the title and suffix with type "video",
			// so startVideo can still look for a saved file under its name.
			video = new Item(title);
			video.setURLSuffix(URL_Suffix);
			video.setItemType("video");
		}else{
			video = new Items_Helper(mContext).getItemByURLSuffix(URL_Suffix);
		}
		 Log.i("[video]",""+video.getItemCaption());
	}
	private void setExtras(){
		Bundle objetbundle=getArguments();
		if (objetbundle!=null){
			title=objetbundle.getString("title");
			URL_Suffix=objetbundle.getString("URL_Suffix");
			// Bundle.getString with a default returns "" for a missing or null entry, so VideoURL
			// is never null.
			VideoURL=objetbundle.getString("Item_URL", "");
			analytic_tag=objetbundle.getString("analytic_tag");
			noUserTruck=objetbundle.getBoolean("noUserTruck",false);
		}
	}
	private void startVideo(){
		try {
			setProgress();
			// A saved file takes priority; the stream is used only when no saved path is found.
			String video_path=UtilityClass.fileExist(mContext,UtilityClass.ItemFileSaveName(video));
			if(!video_path.equals("")){
			    File file = new File(video_path);
				   Log.i("[video file]",""+video_path);
				playVideo(file.getPath());
			}else if(!VideoURL.equals("")){
			// An empty path tells playVideo to use VideoURL.
			playVideo("");
			}else{
				// Nothing to play: no saved file and no stream URL.
				pDialog.dismiss();
				UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_File_Text"));
			}
		}catch (Exception e) {
			// An error while choosing a source ends in the same no-file toast.
			Log.e("[Video]", "Error",e);
			UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_File_Text"));
		}
	} 
	
	private void setProgress(){
       	// The dialog cannot be cancelled and is dismissed once the player is prepared, when
       	// there is nothing to play, or when the fragment is destroyed.
       	pDialog = new ProgressDialog(mContext);
       	pDialog.setTitle("Video Streaming");
       	pDialog.setMessage("Buffering...");
       	pDialog.setIndeterminate(false);
       	pDialog.setCancelable(false);
       	pDialog.show();
	}
    private void playVideo(String path) {
    	try{
    	mMediaController = new MediaController(mContext);
    	mMediaController.setAnchorView(mVideoView);
    	mVideoView.setMediaController(mMediaController);
        if(!path.equals(""))
    		mVideoView.setVideoPath(path);
    	    else
    	    mVideoView.setVideoURI(Uri.parse(VideoURL));
    	mVideoView.requestFocus();
    	// Playback starts, and the buffering dialog closes, only once the player reports that it
    	// is prepared.
    	mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    	public void onPrepared(MediaPlayer mp) {
    	    mVideoView.start();
    	    pDialog.dismiss();
    	    }
        });
    	}catch(Exception e){
    		Log.e("TAG", "error: " + e.getMessage(), e);
    	}
    }
	@Override
	public boolean onFgBack() {
		return false;
	}
	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		
	}
	@Override
	public boolean onFgMenu() {
		return false;
	}
	@Override
	public void sendUserTruck() {
	  if (analytic_tag != null)AnalyticsHelper._TagDocument(mContext,analytic_tag);
	}
	@Override
	public void onReceivedError(String description) {
		
	}
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the fragment if the player never
		// became prepared.
		if(pDialog != null)
			pDialog.dismiss();
		if(mVideoView != null){
    	mVideoView.stopPlayback();
    	// the controller only exists once playback was started
    	if(mMediaController != null)
    		mMediaController.destroyDrawingCache();
    	mVideoView.destroyDrawingCache();
    	mVideoView=null;
    	mMediaController=null;
    	UtilityClass.SystemGC();
		}
		Log.i("[Video]","Destroy");
	}

}
