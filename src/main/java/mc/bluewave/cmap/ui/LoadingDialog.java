/*
 * Shows a message in a dialog that the user cannot cancel, styled with the admin config read from
 * Preferences. The constructor inflates the layout, applies the background and font colors, sets
 * the text, and then builds an inner AlertDialog. show, dismiss and isShowing all act on that
 * inner dialog and not on the one this class extends. show displays it only when the context is an
 * Activity that is not finishing, and then applies a style with a toast animation.
 */
package mc.bluewave.cmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class LoadingDialog extends android.app.AlertDialog {

	private  Context mContext;

	private android.app.AlertDialog mBuilder;
	private String mMesssageTxt = "";

	private TextView mMessage;

	private Preferences prefs;
	private ApplicationConfig config;
	
	/**
	 * Loading dialog
	 * 
	 * @param context
	 *            : context de l'activity caller
	 * @param message
	 *            : message caption
	 */
	public LoadingDialog(Context context, String message) {
		super(context);
		try {
			mContext = context;
			// The message is normalized before it is stored; setContent reads this field.
			mMesssageTxt = UtilityClass.normalizeString(message);

			// config must be loaded before setContent runs, because setContent reads its font
			// color.
			prefs = new Preferences(mContext);
			config = prefs.getAdminConfig();
			

			// inflate message layout
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.loading_dialog, null);
			//set background color
			View rl = view.findViewById(R.id.loading_dialog);
			rl.setBackgroundColor(config.getBackgroundColor());
			

			setContent(view);

			// The inner dialog is built from the view after the background and text have been set
			// on it.
			setDialog(view);

		} catch (Exception e) {
		
		}
	}


	@Override
	public boolean isShowing() {
		// Reports the state of the inner dialog that show and dismiss control, not the state of
		// the inherited one.
		return mBuilder.isShowing();
		
	}

	/**
	 * Display the dialog
	 */
	@Override
	public void show() {

		try {

			// If the context is not an Activity, the cast throws, the catch below swallows it, and
			// nothing is shown.
			if (mContext != null && !((Activity) mContext).isFinishing()) {

				mBuilder.show();

				StyleUtilityClass.setDialogStyle(mContext, mBuilder, true, true, android.R.style.Animation_Toast);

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

	
	/**
	 * Set dialog 
	 * 
	 * @param view
	 * 
	 */
	private void setDialog(View view) {

		// Not cancelable, so the back key does not close it; only dismiss does.
		mBuilder = new AlertDialog.Builder(mContext).setView(view)
				.setInverseBackgroundForced(false)
				.setCancelable(false)
				.create();

	}

	/**
	 * Set dialog content: message
	 * @param view
	 * 
	 */
	
	private void setContent(View view) {
		mMessage = (TextView) view.findViewById(R.id.dialog_msg);
		
		mMessage.setTextColor(config.getFontColor());

		mMessage.setText(mMesssageTxt);

	}

	


}// end class
