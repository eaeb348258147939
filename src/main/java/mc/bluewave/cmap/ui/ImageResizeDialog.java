package mc.bluewave.cmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.ResizeMode;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * Wraps a separate AlertDialog (mBuilder) built in setUpData; show and dismiss act on that one.
 * List row 0 is the original file and row n stands for mResizeModeList entry n-1.
 */
public class ImageResizeDialog extends android.app.AlertDialog  implements android.widget.AdapterView.OnItemClickListener {


	private Context mContext;
	private ListView mResizeList;

	
	private android.widget.ArrayAdapter<String> mAdapter;
	private android.app.AlertDialog mBuilder;
	
	// Contains original file to send
			private Uri original ;		// Content URI of the file to send.
	public  String originalFilePath ;	// path (and filename in path) of original file to send 
	
	public  ArrayList<Integer> mResizeModeList;
	public String originalSize;
	
	/**
	 * Called with the URI of the file to send (null when cancelled).
	 * 
	 * @param resizedDataUri
	 */
	public void onFileSelected(Uri resizedDataUri) {
		dismiss();
	
	}
	
	public ImageResizeDialog(Context context, Uri original, String originalFilePath) {
		super(context);
		mContext = context;

		this.original = original;
		this.originalFilePath = originalFilePath;
		
		// This has to run before setUpData, because _AddResizeModes and getView read
		// mResizeModeList to build and label the rows.
		ImageHelper.setResizeModeList(this);
		setUpData();

	}

	private void setUpData() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
	
		View v = inflater.inflate(R.layout.resize_bmp, null);
	
		mResizeList = (ListView) v.findViewById(R.id.resizelist);
		
		mAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_checked){
				
				@Override
				public View getView(int position, View v, ViewGroup parent) {
					
					String text = getItem(position);
					String taille = originalSize;
					
					String row = "<i><b><small><font color=\"#000000\">" + text + "</font></small></b></i>";
	    		
	    	
				// Row 0 keeps originalSize. Rows from 1 take the size of mode position-1. If that
				// lookup throws, taille becomes null and no size line is drawn.
				if (position >= 1 ){
					
					try{
					
					
					if ( UtilityClass.IsNullOrEmpty(mResizeModeList) == false)
					taille = ResizeMode.getSize(mResizeModeList.get(position -1));
						
					} catch (Exception e){
					taille = null;	
					}
					
					}//end if
					
					if ( UtilityClass.IsNullOrEmpty(taille) == false ){
					row += "<br/><i><small><font color=\"#b8b8b8\">(" + taille + ")" +	"</font></small></i>";
					}
					
					
					
				
					v = LayoutInflater.from(mContext).inflate(
							android.R.layout.simple_list_item_checked, parent, false);

					TextView tv = (TextView) v;
				
					tv.setText(Html.fromHtml(row));
					return v;

				
					
				}
				
				
	    	
			};
		
		// Single choice list
		mResizeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		_AddResizeModes();

		// Dialog settings
		mBuilder = new AlertDialog.Builder(mContext).setView(v)
				.setTitle(UtilityClass.getLabelByUserLanguageName(mContext, "L_SelectFileSizeMode_Text")).setInverseBackgroundForced(false)
				
						.setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_MediaCancel_Text"));
						// A cancel still reports back, with null, so the caller learns that no
						// file was chosen.
						onFileSelected(null);// send null
					}
				}).create();
	
	}

	/**
	 * adds resize mode items 
	 */
	private void _AddResizeModes() {
		
		mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_OriginalFile_Text"));
		
		
		if(UtilityClass.IsNullOrEmpty(mResizeModeList) == false){
			// Rows are added in list order, so row n lines up with index n-1 as used by getView
			// and onItemClick. Only modes LARGE, MEDIUM and SMALL add a row.
			for (int mode : mResizeModeList) {
				
				if(mode==ResizeMode.LARGE){
					mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_LargeFile_Text"));
				}
				else if(mode==ResizeMode.MEDIUM){
					mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_MediumFile_Text"));
				}
				else if(mode==ResizeMode.SMALL){
					mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_SmallFile_Text"));
				}
			
			}//end for
		}//end if

		mResizeList.setAdapter(mAdapter);
		mResizeList.setOnItemClickListener(this);
	}

	/**
	 * Display the dialog
	 */
	@Override
	public void show() {

		try {

			// A finishing Activity cannot host a window. A context that is not an Activity throws
			// ClassCastException here, the catch swallows it, and nothing is shown.
			if (mContext != null && !((Activity) mContext).isFinishing()) {

				mBuilder.show();

				StyleUtilityClass.setDialogStyle(mContext, mBuilder, false, false, android.R.style.Animation_InputMethod);

			}//end if	
		
		} catch (Exception e) {
		
		}//end Exception
		
		
	}

	/**
	 * Dismiss the dialog
	 */
	@Override
	public void dismiss() {
		try {
			mBuilder.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {

		// Toggle the checked status of the current view:
		CheckedTextView textview = (CheckedTextView) v;
		textview.setChecked(!textview.isChecked());
		textview.toggle();
		

		// Starts from the original URI. It is still sent when row 0 is picked, when the mode list
		// is empty, when the write returns null, or when loading or writing throws.
		Uri fileUri = original;

		// If the position is 0 it means the first item in the dialog is selected -> original file.
		// Otherwise the value 1 is subtracted to get the correct index of the mResizeModeList-array.
		if ((position >= 1) && (UtilityClass.IsNullOrEmpty(mResizeModeList) == false)) {
			try { 
				// Turns the row into a list index, e.g. row 2 becomes mResizeModeList index 1.
				position--;
				int mode = mResizeModeList.get(position);
				Log.e("[Image Resize Mode ]", "" + mode);
				
			Uri tmpUri = ImageHelper.WriteBmpToTempFile(mContext, 
						ImageHelper.LoadPrescaledBitmap(originalFilePath,
								ResizeMode.getWidth(mode), ResizeMode.getHeight(mode)));
				if ( tmpUri != null ) {
					fileUri = tmpUri;
				}
			} catch (Exception e) {

			Log.e("[Image Resize]", "Error" + position ,e);
			
			}
		}

		onFileSelected(fileUri);

	}// end method

}// end class
