/*
 * Builds and runs the settings screen: it assembles a preference hierarchy in code, fills its
 * choices from CMAP_Application state, and keeps each summary in line with SharedPreferences. When
 * the user edits a server-backed setting, the new value goes to the server on a background thread
 * and is written locally only after the server answers XML_OK. A language change then starts a
 * second request, whose AUTH_OK reply reopens UserAccount_Activity. Two Handlers receive the
 * background replies on the UI thread. They share curr_pref, update_Settings and mAuthThread with
 * the request methods. Building has a fixed order: _Init, then setViews (which ends in
 * initContents), then setTitle.
 */
package mc.bluewave.cmap.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves both as the SharedPreferences listener, which refreshes the summary for a stored key, and
 * as the per-preference change listener, which routes a user edit to storage, GCM or the server.
 */
@SuppressWarnings("deprecation")
public class Setting extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener {
	// GUI Components
	// Objects // Strings // primitives
	private static final String _SettingsTag = "Settings";
	/**
	 * Each preference below is created only when its config flag allows it and otherwise stays
	 * null, so later code checks for null or re-tests the same flag before touching it.
	 */
	private PreferenceCategory accounts;
	private EditTextPreference DataSeparators;
	private EditTextPreference DecimalSeparators;
	private EditTextPreference GroupingSeparators;
	private EditTextPreference loggin;
	private EditTextPreference passWord;
	private ListPreference country;
	private ListPreference languages;
	private ListPreference Currencies;
	private ListPreference dateFormats;
	private ListPreference VolumeUnits;
	private ListPreference DistanceUnits;
	private ListPreference Storage;
	private PreferenceScreen screen;
	/**
	 * Assigned in setViews before any _Add method runs, because _AddStoragePreference already
	 * reads from it.
	 */
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;
	private CheckBoxPreference stayConnected;
	private CheckBoxPreference register_push;
	private PreferenceCategory countries;
	private PreferenceCategory preferences;
	private PreferenceCategory push_categorie;
	private PreferenceCategory storage_categorie;
	// Controlers
	private Context context;
	private Preferences prefs;
	/**
	 * Holds the preference being changed and its new value as a string. It is rebuilt in
	 * setUserUpdatehandle for every edit, so it holds one entry when sendPostRequest and
	 * refresh_Setting_Value walk it.
	 */
	private Hashtable<Preference, String> curr_pref;
	/**
	 * Last background request thread. It is kept so the offline branches can interrupt it.
	 */
	private Thread mAuthThread = null;
	/**
	 * True from update_Setting until an XML_OK reply. While it is set, a SESSION_NEXT reply
	 * resends the pending settings post.
	 */
	private boolean update_Settings = false;
	/**
	 * List preferences whose value and summary onSharedPreferenceChanged syncs by key. It is
	 * filled in initContents, with country always first.
	 */
	private ArrayList<ListPreference> mListPreferences = new ArrayList<ListPreference>();

	// Handler
	private final Handler mUpdate_Handler = new Handler() {
		// Handles the settings-post reply. XML_OK commits the pending value locally. SESSION_NEXT
		// retries while a post is pending and the device is online. A CONN_KO reply shows the
		// localized failure toast and then, through the final else, the raw result as well. Any
		// other text is shown as a toast.
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String bundleResult = data.getString("RESPONSE");
			Log.i("[Parameters' Response]", "" + bundleResult);
			// Runs before any branch, so the dialog from showProgress is closed even when the
			// reply is a retry, which opens a new one.
			hideProgress();
			if (bundleResult.equalsIgnoreCase("XML_OK")) {
				refresh_Setting_Value();
				update_Settings = false;
			} else {

				if (bundleResult.equalsIgnoreCase("CONN_KO"))
					Toast.makeText(
							Setting.this,
							UtilityClass.getLabelByUserLanguageName(context,
									"L_ConnectionFail_Text"), Toast.LENGTH_LONG)
							.show();

				if (bundleResult.equalsIgnoreCase("SESSION_NEXT")) {
					if (update_Settings) {
						if (RemoteUtilityClass.isInternetOn(Setting.this)) {
							showProgress();
							update_Setting();
						} else {
							// Offline during a retry: the running request thread is interrupted,
							// and update_Settings stays true.
							if (mAuthThread != null)
								mAuthThread.interrupt();
							Toast.makeText(
									Setting.this,
									UtilityClass.getLabelByUserLanguageName(
											context, "L_ConnectionFail_Text"),
									Toast.LENGTH_LONG).show();
						}

					}
				} else
					Toast.makeText(Setting.this, bundleResult,
							Toast.LENGTH_LONG).show();
			}
		}
	};
	private final Handler mUpdateLN_Handler = new Handler() {
		// Handles the language-data reply. AUTH_OK leaves this screen through getPrivateData, and
		// SESSION_NEXT reissues updateDataByLanguage. Any other result, CONN_KO included, is also
		// shown raw.
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String bundleResult = data.getString("RESPONSE");
			Log.i("[Update LN' Response]", "" + bundleResult);
			hideProgress();
			if (bundleResult.equalsIgnoreCase("AUTH_OK"))
				getPrivateData();
			else {
				if (bundleResult.equalsIgnoreCase("CONN_KO"))
					Toast.makeText(
							Setting.this,
							UtilityClass.getLabelByUserLanguageName(context,
									"L_ConnectionFail_Text"), Toast.LENGTH_LONG)
							.show();

				if (bundleResult.equalsIgnoreCase("SESSION_NEXT"))
					updateDataByLanguage();
				else
					Toast.makeText(Setting.this, bundleResult,
							Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			if (CMAP_Application.domain != null) {
				_Init();
				setViews();
				setTitle();
			} else
				finish();
		} catch (Exception e) {
			Log.e("[Settings Exit]", "", e);
			UtilityClass._ReStart_Application(this);
		}
	}

	private void _Init() {
		// context is the activity itself. Every label lookup in this class goes through it.
		context = this;
		prefs = new Preferences(this);
		// Runs before setViews, whose builders consult CMAP_Application.config.
		prefs.getAdminConfig();
	}

	private void setTitle() {
		// Requires setViews to have already set the layout, since it looks up R.id.header and
		// R.id.title_text in it.
		StyleUtilityClass.setTitle_BG(this, findViewById(R.id.header));// Set
																		// header
																		// background
		StyleUtilityClass.setDocTitleTextStyle(this,
				(TextView) findViewById(R.id.title_text),
				UtilityClass.getLabelByUserLanguageName(context,
						"L_SettingsTitle_Text"));// Set Title
	}

	@SuppressWarnings("deprecation")
	private void setViews() {
		// The layout must contain android.R.id.list for a PreferenceActivity, and the next line
		// colours that list.
		setContentView(R.layout.setting);// Set Activity
		findViewById(android.R.id.list).setBackgroundColor(
				StyleUtilityClass.Color("#282528"));// Set background
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here and again in onResume, and removed in onPause. That way stored-value
		// changes update the summaries only while the screen is in the foreground.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		editor = sharedPrefs.edit();
		// The screen is built entirely in code. The categories below are added in display order,
		// and the screen is attached before initContents fills values and labels.
		screen = getPreferenceManager().createPreferenceScreen(this);
		_AddCredentialPreference();
		_AddUserSettingsPreference();
		_AddDomainPreference();
		_AddNotificationPreference();
		_AddStoragePreference();
		setPreferenceScreen(screen);
		initContents();// Set selected Values and Labels
	}

	/**
	 * The login entry is always present. The password entry is added only for classic private mode
	 * with a non-empty in-memory password. The stay-connected checkbox is added only when the
	 * config allows saving the password, and it defaults to prefs.shouldStayConnected(true).
	 */
	private void _AddCredentialPreference() {
		accounts = new PreferenceCategory(this);
		accounts.setKey("account");
		screen.addPreference(accounts);
		loggin = new EditTextPreference(this);
		loggin.setKey("loggin");
		loggin.setOnPreferenceChangeListener(this);
		accounts.addPreference(loggin);
		if (CMAP_Application.isClassicPrivate
				&& !UtilityClass.IsNullOrEmpty(CMAP_Application.PASSWORD)) {
			passWord = new EditTextPreference(this);// Binding the Object
			passWord.setKey("password");
			// Hides the characters typed in the password edit dialog. The summary is masked
			// separately in getPasswordMask.
			passWord.getEditText().setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			passWord.setOnPreferenceChangeListener(this);
			accounts.addPreference(passWord);
			if (CMAP_Application.config.isActivateSavePassword()) {
				stayConnected = new CheckBoxPreference(this);
				stayConnected.setKey("stay_connected");
				stayConnected.setDefaultValue(prefs.shouldStayConnected(true));
				accounts.addPreference(stayConnected);
			}
		}
	}

	/**
	 * Attaches a category to the screen the first time it receives a child, found by its key. A
	 * category whose every child is hidden by config is therefore never shown. For example, if the
	 * language, currency, date, unit and separator settings are all hidden, the "preferences"
	 * category never appears.
	 */
	private void addPreference(PreferenceCategory category, Preference pref) {
		if (screen.findPreference(category.getKey()) == null)
			screen.addPreference(category);
		category.addPreference(pref);
	}

	private void _AddUserSettingsPreference() {
		// Unlike the other categories, this one is not added to the screen here. addPreference
		// adds it lazily.
		preferences = new PreferenceCategory(this);
		preferences.setKey("preferences");
		if (!CMAP_Application.config.isHiddenLanguageSetting()) {
			languages = new ListPreference(this);
			languages.setKey("Language");
			addPreference(preferences, languages);
		}
		if (!CMAP_Application.config.isHiddenCurrencySetting()) {
			Currencies = new ListPreference(this);
			Currencies.setKey("Currency");
			addPreference(preferences, Currencies);
		}
		if (!CMAP_Application.config.isHiddenDateFormatSetting()) {
			dateFormats = new ListPreference(this);
			dateFormats.setKey("DateFormat");
			addPreference(preferences, dateFormats);
		}
		if (!CMAP_Application.config.isHiddenUnitSetting()) {
			VolumeUnits = new ListPreference(this);
			VolumeUnits.setKey("VolumeUnit");
			addPreference(preferences, VolumeUnits);
			DistanceUnits = new ListPreference(this);
			DistanceUnits.setKey("DistanceUnit");
			addPreference(preferences, DistanceUnits);
		}
		if (!CMAP_Application.config.isHiddenSeparatorSetting()) {
			DataSeparators = new EditTextPreference(this);
			DataSeparators.setKey("DataSeparator");
			DataSeparators.setOnPreferenceChangeListener(this);
			addPreference(preferences, DataSeparators);
			DecimalSeparators = new EditTextPreference(this);
			DecimalSeparators.setKey("DecimalSeparator");
			DecimalSeparators.setOnPreferenceChangeListener(this);
			addPreference(preferences, DecimalSeparators);
			GroupingSeparators = new EditTextPreference(this);
			GroupingSeparators.setKey("GroupingSeparator");
			GroupingSeparators.setOnPreferenceChangeListener(this);
			addPreference(preferences, GroupingSeparators);
		}
	}

	private void _AddDomainPreference() {
		// The domain list is disabled and only shows the current environment in its summary; its
		// choices are never filled.
		countries = new PreferenceCategory(this);
		countries.setKey("Countries");
		screen.addPreference(countries);// Add Domain Category Preference
		country = new ListPreference(this);
		country.setKey("base_url");
		disable(country);// no possibility to change the current domain
		countries.addPreference(country);// Add Domain Preference
	}

	private void _AddStoragePreference() {
		storage_categorie = new PreferenceCategory(this);
		storage_categorie.setKey("storage");
		screen.addPreference(storage_categorie);// Add Storage Category
												// Preference
		Storage = new ListPreference(this);// Binding the Object
		Storage.setKey("saveProperty");// Set Key
		Storage.setDefaultValue("Internal");
		Storage.setEntries(getSaveListParameters(false));
		Storage.setEntryValues(getSaveListParameters(true));
		Storage.setOnPreferenceChangeListener(this);
		// Sets the summary, and through getSummary also CMAP_Application.File_Storage, from the
		// stored value. If nothing is stored yet, getString gives "" and the summary is empty.
		onSharedPreferenceChanged(sharedPrefs, Storage.getKey());
		storage_categorie.addPreference(Storage);// Add Storage Place Preference
	}

	private void _AddNotificationPreference() {
		// When notifications are hidden, push_categorie and register_push stay null. setLabels and
		// onPreferenceChange check the same flag before using them.
		if (!CMAP_Application.config.isNotificationHidden()) {
			push_categorie = new PreferenceCategory(this);
			push_categorie.setKey("push");
			screen.addPreference(push_categorie);// Add Notifications Category
													// Preference
			register_push = new CheckBoxPreference(this);// Binding the Object
			register_push.setKey("registerpush");// Set Key
			register_push.setOnPreferenceChangeListener(this);
			push_categorie.addPreference(register_push);// Add Setting push
														// Notification
		}
	}

	@SuppressWarnings("static-access")
	private void initContents() {
		// Labels are set before any value is synced, so titles exist before summaries are written.
		setLabels();
		// Inti Domain Values
		mListPreferences.add(country);
		// Runs before CMAP_Application.settings is read below. When settings stays null, each
		// dependent list is disabled instead of filled.
		prefs.getSettingList();
		// Nitialiser la liste des P's
		if (!CMAP_Application.config.isHiddenLanguageSetting()) {
			mListPreferences.add(languages);
			setLNParmeters();
		}
		if (!CMAP_Application.config.isHiddenCurrencySetting()) {
			mListPreferences.add(Currencies);
			_setListParameter(Currencies,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getCurrencyList() : null);
		}
		if (!CMAP_Application.config.isHiddenDateFormatSetting()) {
			mListPreferences.add(dateFormats);
			_setListParameter(dateFormats,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getDateFormatList() : null);
		}
		if (!CMAP_Application.config.isHiddenUnitSetting()) {
			mListPreferences.add(VolumeUnits);
			_setListParameter(VolumeUnits,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getVolumeUnitList() : null);
			mListPreferences.add(DistanceUnits);
			_setListParameter(DistanceUnits,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getDistanceUnitList() : null);
		}
		// Init de user parameters
		if (!CMAP_Application.isUserSettings)
			setDefaultparameters();// Save the default Values in this part
		// declare the change handler
		onSharedPreferenceChanged(sharedPrefs, "loggin");
		// Shows the in-memory password masked, not a stored value. The call is a no-op if the
		// password entry was not created.
		if (CMAP_Application.isClassicPrivate)
			onSharedPreferenceChanged(sharedPrefs, "password");// Mask the
																// password
		if (!CMAP_Application.config.isHiddenSeparatorSetting()) {
			onSharedPreferenceChanged(sharedPrefs, "DataSeparator");
			onSharedPreferenceChanged(sharedPrefs, "DecimalSeparator");
			onSharedPreferenceChanged(sharedPrefs, "GroupingSeparator");
		}
		// Syncs each list's value and summary from storage first, and only then attaches the
		// change listener.
		if (mListPreferences != null && mListPreferences.size() > 0) {
			for (ListPreference listPref : mListPreferences) {
				onSharedPreferenceChanged(sharedPrefs, listPref.getKey());
				listPref.setOnPreferenceChangeListener(this);// change
																// if
																// Selected
																// value
			}

		}
	}

	/**
	 * Fills the list from entries, which double as stored values, when CMAP_Application.settings
	 * exists. Otherwise the list is disabled. Empty entries also end up disabled through
	 * setParmeters.
	 */
	private void _setListParameter(ListPreference LP, ArrayList entries) {
		if (CMAP_Application.settings != null)
			setParmeters(entries, null, LP);
		else {
			disable(LP);
		}
	}

	/**
	 * Set Languages Parameters
	 */
	private void setLNParmeters() {
		// Each language is shown by its label and stored as the Gson JSON of its LN_Key. The
		// stored "Language" value is therefore JSON text, which sendPostRequest and
		// refresh_Setting_Value parse back.
		prefs.getLanguageList();
		if (CMAP_Application.languages != null
				&& CMAP_Application.languages.size() > 0) {
			ArrayList<String> entries = null, values = null;
			for (Language lg : CMAP_Application.languages) {
				// Because of the size check above, both lists are always created on the first pass
				// through the loop.
				if (entries == null && values == null) {
					entries = new ArrayList<String>();
					values = new ArrayList<String>();
				}
				entries.add(lg.getLN_Label());
				values.add(new Gson().toJson(lg.getLN_Key()));
			}
			setParmeters(entries, values, languages);
		} else
			disable(languages);
	}

	/**
	 * Leaves settings for UserAccount_Activity. The "Settings" extra is set to true, and
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that activity in the task.
	 */
	public void getPrivateData() {
		Intent intent = new Intent(this, UserAccount_Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(_SettingsTag, true);
		finish();
		startActivity(intent);
	}

	/**
	 * Titles come from label lookups in the user's language. Every block that touches a
	 * config-gated preference repeats the flag that created it, so no null preference is
	 * dereferenced.
	 */
	private void setLabels() {
		_SetAccount();
		String env_title = UtilityClass.getLabelByUserLanguageName(context,
				"L_Domain_Text");
		countries.setTitle(env_title);
		country.setTitle(env_title);
		if (!CMAP_Application.config.isNotificationHidden())
			setPushNotifs();
		preferences.setTitle(UtilityClass.getLabelByUserLanguageName(context,
				"L_Refrerences_Text"));
		if (!CMAP_Application.config.isHiddenLanguageSetting()) {
			languages.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_ProductLanguage_Text"));
			languages.setTitle(UtilityClass.getLabelByUserLanguageName(context,
					"L_ProductLanguage_Text"));
		}
		if (!CMAP_Application.config.isHiddenCurrencySetting()) {
			Currencies.setTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_Currency_Text"));
			Currencies.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_Currency_Text"));
		}
		if (!CMAP_Application.config.isHiddenDateFormatSetting()) {
			dateFormats.setTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_DateFormat_Text"));
			dateFormats.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_DateFormat_Text"));
		}
		if (!CMAP_Application.config.isHiddenUnitSetting()) {
			VolumeUnits.setTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_VolumeUnit_Text"));
			VolumeUnits.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_VolumeUnit_Text"));
			DistanceUnits.setTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_DistanceUnit_Text"));
			DistanceUnits.setDialogTitle(UtilityClass
					.getLabelByUserLanguageName(context, "L_DistanceUnit_Text"));
		}
		if (!CMAP_Application.config.isHiddenSeparatorSetting()) {
			DataSeparators.setTitle(UtilityClass.getLabelByUserLanguageName(
					context, "L_DataSeparator_Text"));
			DataSeparators.setDialogTitle(UtilityClass
					.getLabelByUserLanguageName(context, "L_DataSeparator_Text"));
			DecimalSeparators
					.setTitle(UtilityClass.getLabelByUserLanguageName(context,
							"L_DecimalSeparator_Text"));
			DecimalSeparators.setDialogTitle(UtilityClass
					.getLabelByUserLanguageName(context,
							"L_DecimalSeparator_Text"));
			GroupingSeparators.setTitle(UtilityClass
					.getLabelByUserLanguageName(context,
							"L_GroupingSeparator_Text"));
			GroupingSeparators.setDialogTitle(UtilityClass
					.getLabelByUserLanguageName(context,
							"L_GroupingSeparator_Text"));
		}
		storage_categorie.setTitle(UtilityClass.getLabelByUserLanguageName(
				context, "L_StorageTitle_Text"));
		Storage.setTitle(UtilityClass.getLabelByUserLanguageName(context,
				"L_StorageDesc_Text"));
	}

	private void _SetAccount() {
		accounts.setTitle(UtilityClass.getLabelByUserLanguageName(context,
				"L_AccountsTitle_Text"));
		loggin.setTitle(UtilityClass.getLabelByUserLanguageName(context,
				"L_Loggin_Text"));
		// Login and password are shown read-only. disable turns off both the enabled and the
		// selectable state.
		disable(loggin);// no possibility to change the current Loggin
		if (passWord != null) {
			passWord.setTitle(UtilityClass.getLabelByUserLanguageName(context,
					"L_Password_Text"));
			disable(passWord);// no possibility to change the current password
			if (CMAP_Application.config.isActivateSavePassword())
				setStayConnectedlabels();
		}
	}

	/**
	 * The checkbox summary switches between the two labels as it is checked and unchecked.
	 */
	private void setStayConnectedlabels() {
		stayConnected.setTitle(UtilityClass.getLabelByUserLanguageName(context,
				"L_RegisterAccountsTitle_Text"));
		stayConnected.setSummaryOn(UtilityClass.getLabelByUserLanguageName(
				context, "L_UnregisterAccounts_Text"));
		stayConnected
				.setSummaryOff(UtilityClass.getLabelByUserLanguageName(context,
						"L_RegisterAccounts_Text"));
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		// Re-registers the listener removed in onPause. super.onResume is called on every path,
		// including the one that finishes the activity, as Android requires.
		if (CMAP_Application.domain != null) {
			try {
				AnalyticsHelper._TagDocument(this, "Settings");
				sharedPrefs.registerOnSharedPreferenceChangeListener(this);// add
																			// Listener
				Log.v("[" + _SettingsTag + "]", "En Resume !");
			} catch (Exception e) {
				Log.e("[Settings]", "Exit :", e);
				UtilityClass._Start(this);
			}
		} else
			finish();
		super.onResume();
	}

	/**
	 * The checkbox starts from GCMRegistrar.isRegisteredOnServer, not from any stored preference
	 * value.
	 */
	private void setPushNotifs() {
		push_categorie.setTitle(UtilityClass.getLabelByUserLanguageName(context,
				"L_PushCategorieTitle_Text"));
		register_push.setTitle(UtilityClass.getLabelByUserLanguageName(context,
				"L_PushTitle_Text"));
		register_push.setSummaryOn(UtilityClass.getLabelByUserLanguageName(
				context, "L_PushDisable_Text"));
		register_push.setSummaryOff(UtilityClass.getLabelByUserLanguageName(
				context, "L_PushEnable_Text"));
		register_push.setChecked(GCMRegistrar.isRegisteredOnServer(this));
	}

	/**
	 * Display Save parameters
	 * 
	 * @param value
	 *            true for the stored values, false for the displayed labels
	 * @return the storage choices
	 */
	private String[] getSaveListParameters(boolean value) {
		String[] save_list;
		String Internal = UtilityClass.getLabelByUserLanguageName(this,
				"L_StorageInternal_Text"), External = UtilityClass
				.getLabelByUserLanguageName(this, "L_StorageExternal_Text");
		// With storage available the result has two items, otherwise only Internal. Either way the
		// label array and the value array keep the same order.
		if (UtilityClass.hasStorage(true)) {
			Log.i("[SD CART]", "Exist !");
			if (value)
				save_list = new String[] { "Internal", "External" };
			else
				save_list = new String[] { Internal, External };
		} else {
			if (value)
				save_list = new String[] { "Internal" };
			else
				save_list = new String[] { Internal };
		}
		return save_list;
	}

	/**
	 * Converts the raw lists to String arrays, so every element must be a String. When values is
	 * null the entries are stored as shown; for example, a currency list ["EUR","USD"] stores
	 * "EUR" or "USD". A null or empty entries list disables the preference.
	 */
	private void setParmeters(ArrayList entries, ArrayList values,
			ListPreference LP) {
		if (entries != null && entries.size() > 0) {
			if (values == null)
				values = entries;
			LP.setEntries((String[]) entries.toArray(new String[entries.size()]));
			LP.setEntryValues((String[]) values.toArray(new String[values.size()]));
		} else
			disable(LP);
	}

	/**
	 * The Methode setDefaultparameters() saves the user's default parameters
	 * the first time the settings are opened
	 */
	@SuppressWarnings("static-access")
	private void setDefaultparameters() {
		// Copies the user's current values into the default SharedPreferences once, keyed like the
		// preferences. Any exception abandons the rest, yet isUserSettings is still set to true
		// afterwards, so the copy is not attempted again.
		try {
			prefs.getUser();// Get the User object
			// Falls back to CMAP_Application.LOGGIN when the user object carries no user name.
			if (CMAP_Application.user.getUserName() != null)
				this.editor.putString("loggin",
						CMAP_Application.user.getUserName());
			else
				this.editor.putString("loggin", CMAP_Application.LOGGIN);
			editor.putString("Currency", CMAP_Application.user.getCurrency());
			editor.putString("DateFormat",
					CMAP_Application.user.getDateFormat());
			editor.putString("VolumeUnit",
					CMAP_Application.user.getVolumeUnit());
			editor.putString("DistanceUnit",
					CMAP_Application.user.getDistanceUnit());
			editor.putString("DataSeparator",
					CMAP_Application.user.getDataSeparator());
			editor.putString("DecimalSeparator",
					CMAP_Application.user.getDecimalSeparator());
			editor.putString("GroupingSeparator",
					CMAP_Application.user.getGroupingSeparator());
			editor.putString("base_url",
					CMAP_Application.CURRENT_ENVIRONMENT.getUrl());
			// This commit happens before initContents reads the keys back, so the summaries show
			// the copied values.
			editor.commit();
		} catch (Exception e) {
		}
		CMAP_Application.isUserSettings = true;
		Log.d("[Settings]", "Uset Is Set");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Set Listener to parameter'sChange
		if (key.equalsIgnoreCase("saveProperty"))
			Storage.setSummary(getSummary(sharedPrefs.getString(key, "")));
		else if (key.equalsIgnoreCase("loggin")) {
			// Both the edit-dialog text and the summary show the stored login. "" is used when the
			// key is missing.
			loggin.setText(sharedPrefs.getString(key, ""));
			loggin.setSummary(sharedPrefs.getString(key, ""));
		} else if (key.equalsIgnoreCase("password")) {
			if (passWord != null) {
				// The password comes from CMAP_Application.PASSWORD rather than from storage, and
				// its summary shows only one asterisk per character.
				passWord.setText(CMAP_Application.PASSWORD);
				passWord.setSummary(getPasswordMask(CMAP_Application.PASSWORD));
			}
		} else if (key.equalsIgnoreCase("DataSeparator")) {
			if (DataSeparators != null) {
				DataSeparators.setText(sharedPrefs.getString(key, ""));
				DataSeparators.setSummary(sharedPrefs.getString(key, ""));
			}
		} else if (key.equalsIgnoreCase("DecimalSeparator")) {
			if (DecimalSeparators != null) {
				DecimalSeparators.setText(sharedPrefs.getString(key, ""));
				DecimalSeparators.setSummary(sharedPrefs.getString(key, ""));
			}
		} else if (key.equalsIgnoreCase("GroupingSeparator")) {
			if (GroupingSeparators != null) {
				GroupingSeparators.setText(sharedPrefs.getString(key, ""));
				GroupingSeparators.setSummary(sharedPrefs.getString(key, ""));
			}
		} else {
			for (ListPreference listPref : mListPreferences) {
				if(listPref.getKey().equals(key))
				{
					listPref.setValue(sharedPrefs.getString(key, ""));
					// country shows the current environment's label, and languages shows
					// CMAP_Application.LN.getID() instead of the stored JSON. Every other list
					// shows its raw stored value.
					if (listPref.equals(country))
						listPref.setSummary(CMAP_Application.CURRENT_ENVIRONMENT
								.getLabel());
					else if (listPref.equals(languages))
						listPref.setSummary(CMAP_Application.LN.getID());
					else
						listPref.setSummary(sharedPrefs.getString(key, ""));
				}
			}
		}
	}

	/**
	 * Trigger all selected Items
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Storage changes are kept local: the summary is updated and the framework persists the
		// value. register_push goes to GCM only while notifications are shown. Every other
		// preference goes to the server.
		if (preference.equals(Storage))
			preference.setSummary(getSummary(newValue.toString()));
		else {
			if (!CMAP_Application.config.isNotificationHidden())
				if (preference.equals(register_push)) {
					boolean notif = (Boolean) newValue;
					if (!notif)
						RemoteUtilityClass.unregisterFromGCM(this);
					else
						RemoteUtilityClass.registerForGCM(this);
				} else
					// update Preferences
					setUserUpdatehandle(preference, newValue);
			else
				setUserUpdatehandle(preference, newValue);
		}
		// Always accepts the change. Server-bound preferences were already marked non-persistent,
		// so the framework does not store their value at this point.
		return true;
	}

	private void setUserUpdatehandle(Preference preference, Object newValue) {
		// Stops the framework from writing the value right after this listener accepts it. The
		// value reaches SharedPreferences only in refresh_Setting_Value, after an XML_OK reply.
		preference.setPersistent(false);
		// check Internet Connexion
		if (RemoteUtilityClass.isInternetOn(this)) {
			showProgress();
			// Rebuilt for each edit, so a new change replaces any value still waiting for its
			// reply.
			curr_pref = new Hashtable<Preference, String>();// to receive the new
															// parameters
			curr_pref.put(preference, newValue.toString());
			update_Setting();
		} else {
			if (mAuthThread != null)
				mAuthThread.interrupt();
			Toast.makeText(
					this,
					UtilityClass.getLabelByUserLanguageName(context,
							"L_No_Conn_Text"), Toast.LENGTH_LONG).show();
		}
	}

	// ****************HTTP QUERIES*************
	@SuppressWarnings("static-access")
	private void sendPostRequest() {
		// Posts each pending name/value pair. For the language preference, the name sent is the
		// parsed LN_Key's getCCO_ID() and the value stays the JSON. The last pair is also passed
		// separately to the background call.
		String focusPostName = "", focusPostValue = "";
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Preference pf : curr_pref.keySet()) {
			focusPostName = pf.getKey();
			focusPostValue = curr_pref.get(pf);
			if (pf.equals(languages)) {
				LN_Key lnKey = new Gson().fromJson(focusPostValue,
						LN_Key.class);
				focusPostName = lnKey.getCCO_ID();
			}
			parameters.add(new BasicNameValuePair(focusPostName, focusPostValue));// Add
																					// Focused
																					// value
		}
		// The thread is kept so that an offline retry or an offline language refresh can interrupt
		// it. The reply arrives in mUpdate_Handler.
		mAuthThread = RemoteUtilityClass.performOnBackgroundThread(this,
				mUpdate_Handler, _SettingsTag, CMAP_Application.PARAM_URL,
				RemoteUtilityClass.FormEntity(_SettingsTag, parameters), null,
				focusPostName, focusPostValue);// New updater
	}

	private void update_Setting() {
		try {
			// Set before posting so a SESSION_NEXT reply knows a post is pending. Exceptions from
			// building the request are swallowed, and in that case no thread is started.
			update_Settings = true;
			sendPostRequest();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on XML_OK. A language value is parsed into CMAP_Application.LN, saved through
	 * prefs.setLanguage, and followed by a language-data refresh. Every value is then committed
	 * under its key, which fires onSharedPreferenceChanged if the listener is registered.
	 */
	private void refresh_Setting_Value() {
		for (Preference pf : curr_pref.keySet()) {
			if (pf.equals(languages)) {
				String language_st = curr_pref.get(pf);
				CMAP_Application.LN = new Gson().fromJson(language_st,
						LN_Key.class);
				prefs.setLanguage();
				pf.setSummary(CMAP_Application.LN.getID());
				updateDataByLanguage();
			} else
				pf.setSummary(curr_pref.get(pf));
			editor.putString(pf.getKey(), curr_pref.get(pf));
			editor.commit();
		}
	}

	/**
	 * Fetches data for the new language from LN_PARAM_URL with no form body. The reply goes to
	 * mUpdateLN_Handler. Offline, it interrupts the last thread and shows a toast instead.
	 */
	private void updateDataByLanguage() {
		if (RemoteUtilityClass.isInternetOn(this)) {
			showProgress();
			mAuthThread = RemoteUtilityClass.performOnBackgroundThread(this,
					mUpdateLN_Handler, "Languages",
					CMAP_Application.LN_PARAM_URL, null, null, null, null);
		} else {
			if (mAuthThread != null)
				mAuthThread.interrupt();
			Toast.makeText(
					this,
					UtilityClass.getLabelByUserLanguageName(context,
							"L_ConnectionFail_Text"), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void disable(Preference pref) {
		try {
			// Null preferences and already-disabled ones are skipped. Any exception is swallowed,
			// so callers can pass a preference that config left uncreated.
			if (pref != null && pref.isEnabled()) {
				pref.setEnabled(false);
				pref.setSelectable(false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns one asterisk per character, so "abc" gives "***". Only the length of the password is
	 * revealed.
	 */
	private String getPasswordMask(String st) {
		String res = "";
		for (int i = 0; i < st.length(); i++)
			res += "*";
		return res;
	}

	@SuppressWarnings("deprecation")
	private String getSummary(String value) {
		String res = "";
		// set the summary
		res += value;
		if (value.equalsIgnoreCase("Internal")) {
			CMAP_Application.File_Storage = getFilesDir().getPath();
			res += UtilityClass.get_InternalSpaceOnDisk(this);
		} else if (value.equalsIgnoreCase("External")) {
			String External_Path = UtilityClass.createDirIfNotExists(
					this.context, CMAP_Application.External_Directory, true);
			if (!External_Path.equals("")) {
				CMAP_Application.File_Storage = External_Path;
				res += UtilityClass.get_ExternalSpaceOnDisk(this);
			} else
				res = getSummary("Internal");// Set Internal Storage by default
		}
		return res;
	}

	/**
	 * Replaced on each showProgress call, and hideProgress dismisses only the latest one.
	 */
	private LoadingDialog dialog;

	protected void showProgress() {
		dialog = new LoadingDialog(context,
				UtilityClass.getLabelByUserLanguageName(context,
						"L_Loading_Text"));
		dialog.show();
	}

	protected void hideProgress() {
		dialog.dismiss();
	}

	// Close the settings screen
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity. The transition override makes the
		// exit use the left_in and right_out animations.
		super.onBackPressed();
		finish();
		Log.d("[" + _SettingsTag + "]", "Destroyed!");
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	// Pause the Activity
	@Override
	protected void onPause() {
		// Removed here so that commits made while the screen is in the background do not update
		// preference summaries.
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);// remove
																		// Listener
		Log.i("[Close]", "Preferences Listener");
		UtilityClass.checkBg(this);
		// Saves the current password text through prefs.setSavedPassWord when the password entry
		// exists. Errors are ignored.
		_CheckRollBacks();
		UtilityClass.SystemGC();// Run la Garbage Collector
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		// On low memory the whole application is restarted rather than only this screen.
		super.onLowMemory();
		Log.v("[" + _SettingsTag + "]", "Exit");
		UtilityClass._ReStart_Application(this);
	}

	// *****CHECK IF YOU HAVE ANY ROLLBACK*******
	/**
	 * Check if you have to rollback any thing
	 */
	private void _CheckRollBacks() {
		try {
			if (passWord != null)
				prefs.setSavedPassWord(passWord.getText());
		} catch (Exception e) {
		}
		Log.e("[Settings]", "Editor RollBack");
	}

}
