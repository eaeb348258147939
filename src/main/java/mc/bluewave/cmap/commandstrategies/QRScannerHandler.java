/*
 * Sends a scanned QR code to the server for a QR command. The three-argument constructor stores
 * the command and transfer object in static fields, and openQR_Scanner launches the scanner.
 * _HandleResult takes the scanner's activity result and sends non-empty scans through _SendQR.
 * Because those fields are static, any instance, including one built with only a context, uses the
 * command from the latest three-argument construction. mHandler receives the request's reply,
 * hides the dialog, shows feedback and leaves the current content.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.QRScannerUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QRScannerHandler {
	private Context mContext;
	/**
	 * Static and shared by all instances; null until the three-argument constructor runs.
	 */
	private static Command cmd;
	private static CmdTransferObject cmd_data;
	private LoadingDialog dialog;
	
	private Thread mThread;
	
	public static final String QR_POST_KEY="qrdata";
	public static final int ZBAR_SCANNER_REQUEST = 4;

	public QRScannerHandler(Context context){
		// Stores the context returned by UtilityClass._SetMainContext, while the other constructor
		// stores the given context unchanged.
		mContext=UtilityClass._SetMainContext(context);
	}
	
	public QRScannerHandler(Context context, Command cmd, CmdTransferObject cmd_data){
		this.mContext = context;
		QRScannerHandler.cmd = cmd;
		QRScannerHandler.cmd_data = cmd_data;
	}
	
	/**
	 * Any exception while starting the request hides the dialog, shows the generic error toast and
	 * leaves the current content.
	 */
	private void _SendQR(String qrResult) {
		try {
			if (RemoteUtilityClass.isInternetOn(mContext)) {
				dialog = new LoadingDialog(mContext,UtilityClass.getLabelByUserLanguageName(mContext, "L_Loading_Text"));
				dialog.show();
				RemoteUtilityClass.performOnBackgroundThread(mContext,mHandler, 
						"Cmd:QR_Scanner", cmd.getUrl(),RemoteUtilityClass.FormEntity("Cmd:QR_Scanner", _QR_PostParameter(qrResult)),null,null,null);
			} else {
				if (mThread!=null && mThread.isAlive())
					mThread.interrupt();
				UtilityClass.show_Toast(mContext,UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"));
				_Exit();
			}
		} catch (Exception e) {
			_HideProgress();
			UtilityClass._ShowErrorToast(mContext);
			_Exit();
		}
	}

	/** QR_Code Post parameters **/
	private ArrayList<NameValuePair> _QR_PostParameter(String qr_code) {
		// The list must be modifiable, since the QR text is appended under qrdata after the pairs
		// from the command's query string.
		ArrayList<NameValuePair> params = WebCommands_Parser._QueryToNameValuePair(cmd.getQueryString());
		params.add(new BasicNameValuePair(QR_POST_KEY, qr_code));
		return params;
	}
	/** QR-Scanner Handler **/
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String res = msg.getData().getString("RESPONSE");
			Log.i("[QR Reader Result]", "" + res);
			_HideProgress();

			// Post_OK and CONN_KO show toasts, SESSION saves the session, and any other reply
			// shows nothing; every reply ends in _Exit.
			if (res.equalsIgnoreCase("Post_OK"))
				UtilityClass.show_Toast(mContext,"Send OK !");
			else if (res.equalsIgnoreCase("CONN_KO"))
				UtilityClass.show_Toast(mContext,UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"));
			else if (res.equalsIgnoreCase("SESSION"))
				RemoteUtilityClass._SaveSession(mContext);

			_Exit();
		}
	};
	
	/** QR-Scanner API Request Result **/
	public void _HandleResult(int requestCode, int resultCode, Intent result){
		try {
			// requestCode is not checked. A non-empty scan is sent and an empty one is ignored. A
			// cancel shows ERROR_INFO when the intent carries it, or a cancel toast when there is
			// no intent. Other result codes do nothing, and exceptions are only logged.
			if (resultCode == Activity.RESULT_OK) {
				String qrResult = result.getStringExtra("SCAN_RESULT");
				if(!UtilityClass.IsNullOrEmpty(qrResult))
					_SendQR(qrResult);
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				if(result!=null){
					String errorInfo=result.getStringExtra("ERROR_INFO");
					if(!UtilityClass.IsNullOrEmpty(errorInfo))
							UtilityClass.show_Toast(mContext,errorInfo);
				}
				else
					UtilityClass.show_Toast(mContext,"operation canceled !");
			}
		} catch (Exception e) {
			Log.e("[QR SEND]", "Error", e);
		}
	}

	public void openQR_Scanner() {
		QRScannerUtilityClass._LaunchZbarQRScanner(mContext);
		Log.i("[QR Scanner]", "open");
	}
	
	// hide ProgressBar
	private void _HideProgress() {
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
	}

	private void _Exit() {
		// When the context does not implement IFragmentActivity, its parent activity is tried
		// instead; this branch requires the context to be an Activity.
		if (!cmd_data.isNav()) {
			if (mContext instanceof IFragmentActivity) {
				IFragmentActivity act = ((IFragmentActivity) mContext);
				act.popContent(true);
			} else {
				Activity parent = ((Activity) mContext).getParent();
				if (parent != null && parent instanceof IFragmentActivity) {
					IFragmentActivity act = ((IFragmentActivity) parent);
					act.popContent(true);
				}
			}
		}
	}
}
