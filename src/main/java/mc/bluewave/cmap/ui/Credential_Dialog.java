/*
 * Builds and immediately shows a dialog that either signs a user in or changes their password,
 * depending on changePass. The constructor inflates the layout, setContent finds the fields and
 * sets localized labels, and showDialog wraps the view in an AlertDialog kept in builder. In
 * change-password mode the login field holds the old password, the password field holds the new
 * one, and a confirm field is shown. In sign-in mode it pre-fills the stored login and may show a
 * stay-connected checkbox and a lost-password button. Callers read the entered values with getLOG,
 * getPASS and getConfirmPASS, and control the dialog with hide, show, cancel and dismiss.
 */
package mc.bluewave.cmap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Credential_Dialog {
	private AlertDialog builder;
	private TextView m_pass_policy;
	private TextView m_pass_text;
	private TextView m_loggin_text;
	private TextView m_confirm_text;
	private EditText m_loggin;
	private EditText m_pass;
	private EditText m_confirm;
	private StyledButton m_sign;
	private TextView m_message;
	private String _LabelSuffix = " : ";
	private String _Required = "*";

	private boolean FromItem = false;
	private boolean canCancel;

	private Context mContext;

	private Preferences prefs;

	/**
	 * FromItem blocks the stay-connected checkbox, and canCancel sets whether the dialog can be
	 * cancelled and which change-password message is shown. Any exception during setup is caught
	 * and ignored here.
	 */
	public Credential_Dialog(Context context, boolean changePass,
			boolean canCancel, boolean FromItem) {
		try {
			mContext = context;
			prefs = new Preferences(mContext);
			prefs.getAdminConfig();
			this.FromItem = FromItem;
			this.canCancel = canCancel;
			View v = setDialogCntView(context);
			showDialog(changePass, v);
		} catch (Exception ex) {

		}

	}

	/**
	 * Returns null if inflating or colouring the layout throws, and showDialog then builds
	 * nothing.
	 */
	private View setDialogCntView(Context context) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.authentification, null);
			view.findViewById(R.id.auth).setBackgroundColor(
					CMAP_Application.config.getBackgroundColor());
		} catch (Exception e) {
			view = null;
		}
		return view;

	}

	/**
	 * Content is filled in before the dialog is created, so the view is complete when it appears.
	 * Styling is applied after show(), when the dialog's window exists. The icon and title both
	 * follow changePass.
	 */
	private void showDialog(boolean changePass, View view) {
		if (view != null) {
			setContent(changePass, view);
			builder = new AlertDialog.Builder(mContext)
					.setTitle(
							(changePass) ? UtilityClass
									.getLabelByUserLanguageName(mContext,
											"L_MustChangePass_Title_Text")
									: UtilityClass
									.getLabelByUserLanguageName(
											mContext,
											"L_AuthTitle_Text"))
					.setView(view).setIcon((changePass) ? R.drawable.pass : R.drawable.key)
					.setInverseBackgroundForced(false).setCancelable(canCancel).create();
			builder.show();
			StyleUtilityClass.setDialogStyle(mContext, builder, true, true,
					android.R.style.Animation_Toast);
		}

	}

	private void setContent(boolean changePass, View view) {

		// get the logging sref
		setM_loggin_text((TextView) view.findViewById(R.id.loggin_text));
		setM_loggin((EditText) view.findViewById(R.id.loggin));
		// set the text color
		getM_loggin_text().setTextColor(CMAP_Application.config.getFontColor());

		// get the password sref
		setM_pass_text((TextView) view.findViewById(R.id.passwd_text));
		setM_pass((EditText) view.findViewById(R.id.passwd));
		// set the password text color
		getM_pass_text().setTextColor(CMAP_Application.config.getFontColor());

		// The confirm field and policy text are set up only in change-password mode, so m_confirm
		// and m_confirm_text stay null in sign-in mode.
		if (changePass) {
			_SetPwsPolicyContent(view);
			// set confirm textView, and confirmation password
			_SetConfirmNewPwsContents(view);

		}
		// get the message sref
		m_message = (TextView) view.findViewById(R.id.message);
		m_message.setTextColor(CMAP_Application.config.getFontColor());

		// getting the sign button
		setM_sign((StyledButton) view.findViewById(R.id.Signin));

		// In change-password mode the login field is reused as the old-password input, and the
		// password field is reused as the new-password input.
		if (changePass) {
			getM_loggin_text()
					.setText(
							new StringBuilder(_Required)
									.append(UtilityClass
											.getLabelByUserLanguageName(
													mContext, "L_OldPass_Text"))
									.append(_LabelSuffix).toString());
			getM_pass_text()
					.setText(
							new StringBuilder(_Required)
									.append(UtilityClass
											.getLabelByUserLanguageName(
													mContext, "L_NewPass_Text"))
									.append(_LabelSuffix).toString());
			// A cancellable dialog shows the optional change-password message. A non-cancellable
			// one shows the message saying the change is required.
			if (canCancel)
				m_message
						.setText(UtilityClass.getLabelByUserLanguageName(
								mContext, "L_ChangePass_Msg_Text"));
			else
				m_message
						.setText(UtilityClass.getLabelByUserLanguageName(
								mContext, "L_MustChangePass_Msg_Text"));
			getM_confirm_text()
					.setText(
							new StringBuilder(_Required)
									.append(UtilityClass
											.getLabelByUserLanguageName(
													mContext,
													"L_Confirm_NewPass_Text"))
									.append(_LabelSuffix).toString());
			getM_sign().setText(
					" "
							+ UtilityClass.getLabelByUserLanguageName(mContext,
									"L_Save_Text") + " ");
			// The login field holds the old password here, so it is masked and gets a password
			// input type with suggestions turned off.
			getM_loggin().setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			getM_loggin().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			getM_loggin().requestFocus();
		} else {

			// set logging text
			getM_loggin_text()
					.setText(
							new StringBuilder(_Required)
									.append(UtilityClass
											.getLabelByUserLanguageName(
													mContext, "L_Loggin_Text"))
									.append(_LabelSuffix).toString());
			// set password text
			getM_pass_text()
					.setText(
							new StringBuilder(_Required)
									.append(UtilityClass
											.getLabelByUserLanguageName(
													mContext,
													"L_Password_Text"))
									.append(_LabelSuffix).toString());
			// set message text
			m_message.setText(UtilityClass.getLabelByUserLanguageName(mContext,
					"L_AuthDesc_Text"));
			// set signin text
			getM_sign().setText(
					UtilityClass.getLabelByUserLanguageName(mContext,
							"L_ConnectB_Text"));
			// check if user wants to stay connected.
			boolean StayConnected = prefs.isStayConnected();
			// The stay-connected checkbox appears only when the dialog was not opened from an item
			// and the configuration allows saving the password.
			if (!FromItem && CMAP_Application.config.isActivateSavePassword())
				setStayConnected(view, StayConnected);
			if (!CMAP_Application.config.isHiddenLostPasswordButton())
				setForgotPassword(view);

			// if a user is already known then set log field as stored
			// username and focus on password field
			if (CMAP_Application.LOGGIN.equals("")
					|| CMAP_Application.LOGGIN.equalsIgnoreCase("anonymous"))
				getM_loggin().requestFocus();
			else {
				getM_loggin().setText(CMAP_Application.LOGGIN);
				getM_pass().requestFocus();
			}

		}

	}

	/**
	 * The check uses the policy stored in prefs, but the text shown comes from
	 * CMAP_Application.PASSWORD_SECURITY_POLICY. It is wrapped in <i> so that Html.fromHtml
	 * renders it in italics.
	 */
	private void _SetPwsPolicyContent(View view) {
		m_pass_policy = (TextView) view
				.findViewById(R.id.passwd_policy_text);
		if (!prefs.getPassWordSecurityPolicy().equals("")) {
			String italic = "<i>"
					+ CMAP_Application.PASSWORD_SECURITY_POLICY + "</i>";
			m_pass_policy.setText(Html.fromHtml(italic));
			m_pass_policy.setTextColor(CMAP_Application.config.getFontColor());
			m_pass_policy.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the confirm label and field and keeps references to them, which getConfirmPASS needs.
	 */
	private void _SetConfirmNewPwsContents(View view) {
		setM_confirm_text((TextView) view
				.findViewById(R.id.confirm_passwd_text));
		getM_confirm_text().setTextColor(
				CMAP_Application.config.getFontColor());
		getM_confirm_text().setVisibility(View.VISIBLE);
		setM_confirm((EditText) view.findViewById(R.id.confirm));
		getM_confirm().setVisibility(View.VISIBLE);
	}

	/**
	 * Only sets the label and shows the button; no click handler is attached here.
	 */
	private void setForgotPassword(View view) {
		StyledButton m_ForgotPassword = (StyledButton) view
				.findViewById(R.id.lostpass);
		m_ForgotPassword.setText(UtilityClass.getLabelByUserLanguageName(
				mContext, "L_LostPassword_BT_Text"));
		m_ForgotPassword.setVisibility(View.VISIBLE);
	}

	/**
	 * The checkbox starts from the stored stay-connected value. Each toggle writes the new value
	 * straight to prefs, so the stored setting changes even if the dialog is later cancelled.
	 */
	private void setStayConnected(View view, boolean StayConnected) {
		CheckBox save_passeWord = (CheckBox) view
				.findViewById(R.id.savepasseword);
		save_passeWord.setTextColor(CMAP_Application.config.getFontColor());
		// label used for the "remember me" text
		String remeberMeTxt = UtilityClass.getLabelByUserLanguageName(mContext,
				"L_RegisterAccountsTitle_Text");

		// This guards the concatenation below, which would otherwise put the text "null" into the
		// HTML.
		if (UtilityClass.IsNullOrEmpty(remeberMeTxt))
			remeberMeTxt = "";
		save_passeWord.setText(Html.fromHtml("<i>" + remeberMeTxt + "</i> "));

		save_passeWord.setChecked(StayConnected);
		// saving the stay connected status in storage
		((CheckBox) view.findViewById(R.id.savepasseword))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						prefs.setStayConnected(isChecked);
					}
				});
		save_passeWord.setVisibility(View.VISIBLE);

	}

	/**
	 * reseting credential dialog
	 * 
	 * @param loggin
	 */
	public void reset(String loggin) {

		// A null login or "anonymous" clears the field. Focus uses a separate test, so "anonymous"
		// is cleared but the password field still gets focus, while null or "" sends focus to the
		// login field.
		if (loggin == null
				|| loggin.equalsIgnoreCase("anonymous")) {
			getM_loggin().setText("");
		} else
			getM_loggin().setText(loggin);

		getM_pass().setText("");
		// The message is reset to the connect-button label, which replaces any error text shown
		// earlier.
		m_message.setText(UtilityClass.getLabelByUserLanguageName(mContext,
				"L_ConnectB_Text"));
		if (loggin != null && !loggin.equals(""))
			getM_pass().requestFocus();
		else
			getM_loggin().requestFocus();
	}

	public String getLOG() {
		return getM_loggin().getText().toString();
	}

	public String getPASS() {
		return getM_pass().getText().toString();
	}

	/**
	 * Only valid in change-password mode, because m_confirm is assigned only then.
	 */
	public String getConfirmPASS() {
		return getM_confirm().getText().toString();
	}

	public void setMessage(CharSequence message) {
		m_message.setText(message);

	}

	/**
	 * A null listener makes the dialog non-cancellable. A non-null listener is attached only while
	 * the dialog is showing.
	 */
	public void cancel(DialogInterface.OnCancelListener listener) {
		if (listener == null) {
			builder.setCancelable(false);
		} else {
			if (builder != null && builder.isShowing()) {
				builder.setOnCancelListener(listener);
			}
		}
	}

	public void setM_sign(StyledButton m_sign) {
		this.m_sign = m_sign;
	}

	public StyledButton getM_sign() {
		return m_sign;
	}

	/**
	 * hide keeps the dialog so that show() can display it again, while dismiss closes it.
	 */
	public void hide() {
		if (builder.isShowing()) {
			builder.hide();
		}
	}

	/**
	 * Exceptions from showing, for example after the host activity has gone, are caught and
	 * ignored.
	 */
	public void show() {
		try {
			builder.show();
		} catch (Exception e) {
		}
	}

	public boolean isShowing() {
		return builder.isShowing();
	}

	public void dismiss() {
		builder.dismiss();
	}

	public void setM_pass(EditText m_pass) {
		this.m_pass = m_pass;
	}

	public EditText getM_pass() {
		return m_pass;
	}

	public void setM_loggin(EditText m_loggin) {
		this.m_loggin = m_loggin;
	}

	public EditText getM_loggin() {
		return m_loggin;
	}

	public void setM_confirm_text(TextView m_confirm_text) {
		this.m_confirm_text = m_confirm_text;
	}

	public TextView getM_confirm_text() {
		return m_confirm_text;
	}

	public void setM_confirm(EditText m_confirm) {
		this.m_confirm = m_confirm;
	}

	public EditText getM_confirm() {
		return m_confirm;
	}

	public void setM_loggin_text(TextView m_loggin_text) {
		this.m_loggin_text = m_loggin_text;
	}

	public TextView getM_loggin_text() {
		return m_loggin_text;
	}

	public void setM_pass_text(TextView m_pass_text) {
		this.m_pass_text = m_pass_text;
	}

	public TextView getM_pass_text() {
		return m_pass_text;
	}

}
