/*
 * Lets the user pick a language from a popup list and then asks the server for settings in that
 * language. work shows the list with the current language preselected. A click stores the chosen
 * position, derives the language key and, when online, posts a settings request whose reply goes
 * to mUpdate_Handler. On XML_OK that handler fetches the language list, and that reply goes to
 * mUpdateLN_Handler. A SESSION_NEXT reply repeats the step that produced it. Both requests open a
 * loading dialog, which each handler hides first.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;
import mc.bluewave.cmap.ui.QuickAction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LanguageUpdateLoader {

	private Context mContext;
	private LN_Key ln_key;
	private LoadingDialog progress;
	private Preferences prefs;
	/**
	 * Static, so each new loader replaces the popup seen by earlier instances and by other code.
	 */
	public static QuickAction<Language> quickAction;
	/**
	 * Index, in the application's language list, of the last clicked entry; _SetLanguage reads it,
	 * including when a SESSION_NEXT reply repeats the request.
	 */
	private int position = 0;

	/**
	 * Constructor
	 */
	public LanguageUpdateLoader(Context context, View view) {
		mContext = context;
		// create instance of quickAction
		quickAction = new QuickAction<Language>(mContext, view, QuickAction.MODE_LANGUAGES);
		prefs = new Preferences(mContext);
		prefs.getLanguage();

	}

	public void work() {
		setLN_Dialog();
	}

	/**
	 * Get the list of languages from internet
	 */
	private void _UpdateLN_List() {
		if (RemoteUtilityClass.isInternetOn(mContext)) {
			showProgress();
			// The reply reaches mUpdateLN_Handler on that handler's thread.
			RemoteUtilityClass.performOnBackgroundThread(mContext, mUpdateLN_Handler, "Languages",
					CMAP_Application.LN_PARAM_URL, null, null, null, null);
		} else {
			hideProgress();
			Toast.makeText(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * START UPDATING LANGUAGES / ALL CONFIG Data
	 */
	private void _UpdateLN() {
		if (RemoteUtilityClass.isInternetOn(mContext)) {
			this.showProgress();
			UpdateLanguageRequest();
		} else {
			UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_Conn_Text"));
		}
	}

	private void UpdateLanguageRequest() {

		// ln_key must already have been set by _SetLanguage.
		Log.i("[Update Data LN]", "" + ln_key.getCCO_ID());
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		// The language key is sent in the form as DataLanguage and is also passed separately as a
		// named value.
		form.add(new BasicNameValuePair("DataLanguage", ln_key.getCCO_ID()));
		RemoteUtilityClass
				.performOnBackgroundThread(
						mContext,
						mUpdate_Handler,
						"Settings",
						CMAP_Application.PARAM_URL,
						RemoteUtilityClass.FormEntity("Settings", form),
						null,
						"DataLanguage",
						"" + ln_key.getCCO_ID());
	}

	/* **************************************************************************** */
	/* HANDLERS **************************************************************** */
	/* **************************************************************************** */
	// Create a Handler to receive the response
	private final Handler mUpdateLN_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Extract data included in the Message
			String bundleResult = msg.getData().getString("RESPONSE");
			Log.i("[Update LN' Response]", "" + bundleResult);
			hideProgress();

			// AUTH_OK applies the downloaded data, SESSION_NEXT repeats the list request, and any
			// reply other than CONN_KO is shown to the user as it is.
			if (bundleResult.equalsIgnoreCase("AUTH_OK")) {
				UtilityClass._UpdateData(mContext);
			} else if (bundleResult.equalsIgnoreCase("SESSION_NEXT")) {
				_UpdateLN_List();
			} else if (bundleResult.equalsIgnoreCase("CONN_KO")) {
				UtilityClass.show_Toast(mContext,
						UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"));
			} else {
				UtilityClass.show_Toast(mContext, bundleResult);
			}
		}

	};

	// Create a Handler to receive the response
	private final Handler mUpdate_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Extract data included in the Message
			String bundleResult = msg.getData().getString("RESPONSE");
			Log.i("[Parameters' Response]", "" + bundleResult);
			hideProgress();

			// SESSION only reports expiry, while SESSION_NEXT repeats the settings request for the
			// same stored position through _SetLanguage.
			if (bundleResult.equalsIgnoreCase("XML_OK")) {
				// user changed the language: retrieve the translated language list
				_UpdateLN_List();
			} else if (bundleResult.equalsIgnoreCase("SESSION")) {
				UtilityClass.show_Toast(mContext, "Session Expired !");
			} else if (bundleResult.equalsIgnoreCase("SESSION_NEXT")) {
				_SetLanguage();
			} else if (bundleResult.equalsIgnoreCase("CONN_KO")) {
				UtilityClass.show_Toast(mContext,
						UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"));
			} else {
				UtilityClass.show_Toast(mContext,
						UtilityClass.getLabelByUserLanguageName(mContext, "L_SettingsUpdateKO_Text"));
			}
		}
	};

	/**
	 * Reloads the saved language list, then returns the first index whose key equals the current
	 * language, or -1 if none matches. The result is passed to the adapter and the popup as the
	 * selection.
	 */
	private int getLnCurrentIndex() {
		prefs.getLanguageList();
		for (int i = 0; i < CMAP_Application.languages.size(); i++) {
			if (CMAP_Application.languages.get(i).getLN_Key().equals(CMAP_Application.LN))
				return i;
		}
		return -1;
	}

	/**
	 * Initiate List of languages
	 */
	private void setLN_Dialog() {

		quickAction.setOnItemClickListener(getListener());

		// init adapter and set new Adapter
		int currentIndex = getLnCurrentIndex();
		ListAdapter<Language> adapter = new ListAdapter<Language>(mContext, CMAP_Application.languages,
				"list-language", false, currentIndex, true);
		quickAction.addItems(adapter, currentIndex);
		quickAction.show();
	}

	/**
	 * Change Language
	 * 
	 */
	private AdapterView.OnItemClickListener getListener() {
		return new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
				onClickItem(position);
			}
		};
	}

	/**
	 * Any exception from the language change is swallowed, and dismiss is then skipped, so the
	 * popup stays open.
	 */
	private void onClickItem(int position) {
		try {
			this.position = position;
			_SetLanguage();
			quickAction.dismiss();
		} catch (Exception ex) {

		}
	}

	private void _SetLanguage() {
		// STOCK LANGUAGE
		ln_key = CMAP_Application.languages.get(this.position).getLN_Key();
		_UpdateLN();
	}

	protected void showProgress() {
		// A new dialog is created only when none is showing, so repeated calls reuse the visible
		// dialog instead of stacking them.
		if ((null == progress) || (!progress.isShowing())) {
			progress = new LoadingDialog(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_Loading_Text"));
			progress.show();
		}
	}

	protected void hideProgress() {
		// Dismisses the most recently created dialog; before any dialog exists this does nothing.
		if (null != progress) {
			progress.dismiss();
		}
	}

}
