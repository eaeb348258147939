/*
 * Shows a dialog that the back key cannot close, with a scanned code's text and two buttons, and
 * leaves what the buttons do to subclasses. show() calls the subclass hook onShow, restyles the
 * window and locks the host Activity to portrait. dismiss() switches that Activity to landscape.
 * Cancel dismisses the dialog and then calls onCancelClicked, while Scan only passes the stored
 * code and type to onScanClicked.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Abstract dialog that shows a scanned QR code with cancel and scan actions.
 * Subclasses implement the callbacks.
 */
public abstract class ActionsDialog extends Dialog {

	/**
	 * Cast to Activity in show() and dismiss(), so the dialog must be built with an Activity
	 * context or those calls throw ClassCastException.
	 */
	private Context mContext;
	private String qrcode = "";
	private int qrType = -1;

	public ActionsDialog(Context context, String qrcode, int qrType) {
		super(context);

		mContext = context;
		this.qrcode = qrcode;
		this.qrType = qrType;

		setContentView(R.layout.action_dialog);
		
		((TextView) findViewById(R.id.qrText)).setText(qrcode);
		
		// With this off, the back key cannot close the dialog, so it ends only through the Cancel
		// button or an explicit dismiss() call.
		setCancelable(false);
		((Button) findViewById(R.id.btCancel)).setOnClickListener(mCancelClickListener);
		((Button) findViewById(R.id.btScan)).setOnClickListener(mScanClickListener);
	}

	@Override
	public void show() {
		super.show();

		onShow();

		// Runs after the subclass hook, so these window settings are the last ones applied for
		// this show.
		setDialogStyle();

		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		

	}

	private void setDialogStyle() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams wmlp = dialogWindow.getAttributes();
		// Set position on the screen
		wmlp.gravity = Gravity.CENTER;
		// Set size - full width, wrapped height
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.setAttributes(wmlp);

	}

	@Override
	public void dismiss() {
		// Landscape is requested on every dismiss, whatever orientation the Activity had before
		// show().
		super.dismiss();
		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/* **************************************************************************** */
	// Abstract methods
	public abstract void onShow();
	public abstract void onCancelClicked();
	public abstract void onScanClicked(String qr, int infoType);
	/* ****************************************************************************  */
	
	private final View.OnClickListener mCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissing first restores landscape before the subclass reacts to the cancel.
			dismiss();
			onCancelClicked();
		}
	};
	private final View.OnClickListener mScanClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog stays open here; whether to close it is up to the subclass's
			// onScanClicked.
			onScanClicked(qrcode, qrType);
		}
	};
}
