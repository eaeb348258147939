/*
 * Shows an error message in an inner AlertDialog with a custom layout, and show() is overridden to
 * display that inner dialog. The constructor normalizes the texts, loads the admin configuration
 * for the font colour, fills the layout, then builds the dialog. OK dismisses the dialog and, when
 * the raw XML_ERROR contains "MustChangePassword", opens the change-password dialog. A details
 * button, when shown, replaces the message with the detail text.
 */
package mc.bluewave.cmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ErrorDialog extends AlertDialog{

	private Context mContext;
	private AlertDialog mBuilder;
	private String mMesssageTxt = "";
	private String mTitle = "";
	private StyledButton mOkBt;
	private TextView mMessage ;
	private String mDetailsTxt = "";
	private StyledButton mDetailsBt;
	private ApplicationConfig config;
	private Preferences prefs;
	private static final String MustChangePassword = "MustChangePassword";
	private String XML_ERROR = "";

	private View root;

	/**
	 * XML_ERROR is the raw error text that _SetNext searches after OK is pressed; it is not shown
	 * to the user.
	 */
	public ErrorDialog(Context context, String XML_ERROR, String title, String message, String details) {

		super(context);

		try {
			_Init(context, XML_ERROR, title, message, details);
			LayoutInflater inflater = LayoutInflater.from(context);
			root = inflater.inflate(R.layout.error_dialog, null);
			_SetContent();
			_SetDialog();
		} catch (Exception e) {
		}


	}
	private void _Init(Context context, String XML_ERROR, String title, String message, String details){
		mContext = context;
		this.XML_ERROR = XML_ERROR;
		mTitle = UtilityClass.normalizeString(title);
		mMesssageTxt = UtilityClass.normalizeString(message);
		mDetailsTxt = UtilityClass.normalizeString(details);
		prefs = new Preferences(mContext);
		config = prefs.getAdminConfig();
	}
	@Override
	public void show(){

		try {

			// do nothing if context not supplied

			if (mContext!= null && !((Activity) mContext).isFinishing()) {

				mBuilder.show();

				StyleUtilityClass.setDialogStyle(mContext, mBuilder, true,true, android.R.style.Animation_Toast);

			}

		} catch (Exception e) {

		}	

	}

	private void _SetDialog(){
		mBuilder = new AlertDialog.Builder(mContext)
		.setView(root)
		.setInverseBackgroundForced(true)
		.setCancelable(true)

		.create();

		// A transparent window background lets the layout's own background colour show without the
		// default dialog frame.
		mBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		if (!mTitle.equals("")) {

			mBuilder.setTitle(mTitle);
			mBuilder.setIcon(R.drawable.alert);
		}

	}

	private void _SetContent(){

		StyleUtilityClass.setBackgroundColor(mContext, root.findViewById(R.id.error));
		// set message
		mMessage = (TextView) root.findViewById(R.id.message);

		mMessage.setTextColor(config.getFontColor());

		setMessage(mMesssageTxt);
		// Set ok button

		mOkBt = (StyledButton) root.findViewById(R.id.ok);
		// The OK label is fixed text and is not looked up by user language like the other labels.
		mOkBt.setText("OK");
		mOkBt.setOnClickListener(new View.OnClickListener() {

			// default event

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the follow-up runs, so a change-password dialog
				// does not open on top of the error.
				mBuilder.dismiss();
				_SetNext();
			}
		});
		_SetDetails();


	}
	// follow-up action after the dialog is closed
	private void _SetNext() {

		if ((XML_ERROR.contains(MustChangePassword))) {
			UtilityClass.ShowChangePassDialog(mContext, false, true);
			return;
		}

	}
	// set the details
	private void _SetDetails(){

		// The details button stays hidden when there is no detail text or when the host is
		// UserAccount_Activity.
		if (mDetailsTxt.equals("") || mContext instanceof UserAccount_Activity)
			return;
		mDetailsBt = (StyledButton) root.findViewById(R.id.details);
		mDetailsBt.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_DetailsErrorBt_Text"));
		mDetailsBt.setOnClickListener(new View.OnClickListener() {

			// default event

			@Override
			public void onClick(View v) {
				// This replaces the message with the details, and nothing switches it back.
				setMessage(mDetailsTxt);
			}
		});
		mDetailsBt.setVisibility(View.VISIBLE);

	}

	/**
	 * Replaces the inner dialog that show() and the OK button act on.
	 */
	public void setmBuilder(AlertDialog AB){

		mBuilder = AB;
	}

	public void setMessage(String msg){

		mMessage.setText(msg);
	}

}
