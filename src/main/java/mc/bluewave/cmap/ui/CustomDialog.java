/*
 * Shows a message with up to three optional buttons. It uses an inner AlertDialog, mBuilder, built
 * around a custom layout, and show() and dismiss() are overridden to act on that inner dialog. The
 * constructor stores the context, prepares the labels, inflates the layout, fills in the message
 * and buttons, then creates the inner dialog. A button whose label is empty is hidden. Clicks call
 * onPositiveClick, onNegativeClick or onNeutralClick, which subclasses can override and which
 * dismiss by default; the back button also calls onNegativeClick. setEditText can add a text field
 * that hides a given button while the field is empty.
 */
package mc.bluewave.cmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class CustomDialog extends AlertDialog{
	// holding the context
	private Context mCxt;
	//Build the dialog
	private AlertDialog mBuilder;
	// dialog Layout;
	private View dView;
	// title text
	private String mTitleTxt;
	//message text
	private String mMesssageTxt = "";
	//negative button
	private String mNegativeTxt = "";
	public StyledButton mNegative;
	//neutral button
	private String mNeutralTxt = "";
	public StyledButton mNeutral;
	//positive button
	private String mPositiveTxt = "";
	public StyledButton mPositive;
	TextView mMessage;
	private EditText mEditText;
	public CustomDialog(Context cxt, String Title, String Message, String NegativeBT, String NeutralBt, String PositiveBt ) {
		super(cxt);
		
		// The order matters: labels need mCxt, content needs the dView inflated by
		// _SetDialogLayout, and _CreateDialog puts dView into the dialog. An exception in any step
		// is swallowed.
		try {
			_INIT(cxt);
			_SetDialogLabels(Title, Message, NegativeBT, NeutralBt, PositiveBt);
			_SetDialogLayout();		
			_SetDialogContent();
			_CreateDialog();
		} catch (Exception e) {
		}		

	}
	// default listeners
	public void onPositiveClick(){
		dismiss();
	}
	/**
	 * The cancel listener calls this too, so an override also runs when the back button is
	 * pressed.
	 */
	public void onNegativeClick(){
		dismiss();
	}
	public void onNeutralClick(){
		dismiss();
	}
	private void _INIT(Context cxt){
		mCxt = cxt;
	}
	// set dialog Layout
	private void _SetDialogLayout(){
		LayoutInflater inflater = LayoutInflater.from(mCxt);	
		dView = inflater.inflate(R.layout.dialog, null);	
		StyleUtilityClass.setBackgroundColor(mCxt, dView);
	}

	private void _SetDialogLabels(String Title, String Message, String NegativeBT, String NeutralBt, String PositiveBt){
		mTitleTxt = UtilityClass.normalizeString(Title);
		// Unlike the other labels, the message goes through _DocumentText, and it is later
		// rendered as HTML.
		mMesssageTxt = UtilityClass._DocumentText(mCxt, Message);
		mNegativeTxt = UtilityClass.normalizeString(NegativeBT);
		mNeutralTxt =UtilityClass.normalizeString(NeutralBt);
		mPositiveTxt =UtilityClass.normalizeString(PositiveBt);
		
	}

	private void _CreateDialog(){
		// AlertDialog builder
		mBuilder = new AlertDialog.Builder(mCxt)
		.setView(dView)
		.setInverseBackgroundForced(false)
		.setCancelable(true)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// called when device back button is pressed
			@Override
			public void onCancel(DialogInterface dialog) {
				onNegativeClick();

			}
		})
		.create();
		// The title and alert icon are added only when a title was given; otherwise the dialog has
		// no title bar text.
		if (!UtilityClass.IsNullOrEmpty(mTitleTxt)) {
			mBuilder.setTitle(mTitleTxt);
			mBuilder.setIcon(R.drawable.alert);
		}
	}

	private void _SetDialogContent(){

		_SetDialogMessage();
		_SetDialogButtons();		
	}

	private void _SetDialogMessage(){
		//set message
		mMessage = (TextView )dView.findViewById(R.id.dialog_msg);
		
		if (!UtilityClass.IsNullOrEmpty(mMesssageTxt)) {
			mMessage.setText(Html.fromHtml(mMesssageTxt));
		}
	}

	private void _SetDialogButtons(){
		// negative button
		_SeyDialogNegativeBT();
		// neutral button
		_SetDialogNeutralBT();
		//positive button
		_SetPositiveBT();

	}
	private void _SeyDialogNegativeBT() {
		mNegative = (StyledButton) dView.findViewById(R.id.negative);
		// An empty label hides the button with GONE, so it takes up no space, and returns before
		// any click listener is attached.
		if (UtilityClass.IsNullOrEmpty(mNegativeTxt)) {
			mNegative.setVisibility(View.GONE);
			return;
		}else
			mNegative.setText(mNegativeTxt);
		mNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNegativeClick();
			}
		});
	}
	private void _SetDialogNeutralBT(){
		mNeutral = (StyledButton )dView.findViewById(R.id.neutral);
		
		if (UtilityClass.IsNullOrEmpty(mNeutralTxt)) {
			mNeutral.setVisibility(View.GONE);
			return;
		}
		else
			mNeutral.setText(mNeutralTxt);
		mNeutral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onNeutralClick();
			}
		});
	}	
	private void _SetPositiveBT() {
		mPositive = (StyledButton )dView.findViewById(R.id.positive);
		if (UtilityClass.IsNullOrEmpty(mPositiveTxt)) {
			mPositive.setVisibility(View.GONE);
			return;
		}else
		mPositive.setText(mPositiveTxt);
		mPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPositiveClick();

			}
		});

	}
	@Override
	public void show(){
		try {
			// The context is cast to Activity. Any other context throws, the exception is caught,
			// and nothing is shown. Showing is also skipped while the activity is finishing.
			if (mCxt!= null && !((Activity) mCxt).isFinishing()) {
				mBuilder.show();
				StyleUtilityClass.setDialogStyle(mCxt, mBuilder, true, true, android.R.style.Animation_Toast);
			}
		} catch (Exception e) {
		}

	}
	@Override
	public void dismiss(){
		
		try {
			mBuilder.dismiss();
		} catch (Exception e) {
		}
	}
	/**
	 * Must be called after construction so that dView exists. Example: with defValue "" and a
	 * depond button, the button starts INVISIBLE and reappears once the user types "5". The hint
	 * is always the phone-number label, whatever the type.
	 */
	public void setEditText(String defValue, int type, final StyledButton depond) {
		if (dView != null) {
			mEditText = (EditText)dView.findViewById(R.id.dialog_edit);

			mEditText.setInputType(type);
			if (!UtilityClass.IsNullOrEmpty(defValue))
				mEditText.setText(defValue);
			else if (depond != null) {
				depond.setVisibility(View.INVISIBLE);
			}
			mEditText.setHint(UtilityClass.getLabelByUserLanguageName(mCxt, "L_PhoneNmbrHint_Text"));
			mEditText.performClick();
			if (depond != null) {
				_HideButtonOnEditTextEmpty(mEditText, depond);
			}
			
			mEditText.setVisibility(View.VISIBLE);
		}

	}
	private void _HideButtonOnEditTextEmpty(final EditText mEditText,
			final StyledButton depond) {
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the button's space, so the layout does not move
				// as the field is emptied and filled.
				if (UtilityClass.IsNullOrEmpty(s.toString()))
					depond.setVisibility(View.INVISIBLE);
				else
					depond.setVisibility(View.VISIBLE);
			}
		});
	}
	public String getEditTextValue() {
		// Concatenating with "" turns the Editable into a String. It returns "" if setEditText was
		// never called.
		return (mEditText != null)? ""+ mEditText.getText() : "";
	}

}
