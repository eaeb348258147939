/*
 * Turns an XML account reply into the application's global user, then updates saved settings and
 * session state from it, all inside the constructor. It first snapshots the current user, user
 * name and data language. It then puts a fresh User into CMAP_Application.user, which the SAX
 * handler fills while parsing. Afterwards it saves the user, language and credentials, handles the
 * session cookie, flags a change of user, resets bitmaps and the session intent when needed,
 * refreshes the side menu and adds starter documents. Later steps read flags and fields that
 * earlier steps set, so the order matters.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.User;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Account_Parser {

	// # ############################################################################
	// # CONSTANTES TAGS XML COMMON A CMAP et geo
	private final static String USER_ICON_TAG = "PictureData";
	/**
	 * Despite the TAG suffix, this constant and USER_ITEM_CODE_TAG name attributes of the Tag
	 * element, which setItemTag reads.
	 */
	private static final String USER_ITEM_VALUE_TAG = "Value";
	private static final String USER_ITEM_CODE_TAG = "Code";
	private static final String USER_ITEM_TAG = "Tag";
	private static final String USER_RIGHT_TAG = "Right";

	// #####################################################################################
	// # PSIN field Name
	// #####################################################################################
	private Context								mContext;
	/**
	 * These snapshots are taken in _Initialize, before parsing replaces the global user. They stay
	 * empty when there was no user or data language to copy.
	 */
	private String								mLast_Saved_CCO_ID							= "";
	private String								mLast_Saved_UserName						= "";
	private User								mLast_Saved_User;

	private Preferences							prefs;

	/**
	 * Holds the tags of the user being replaced, kept for _CheckSessionDown. Stays null when that
	 * user was absent or had no tags.
	 */
	private ArrayList<String>					oldTags;

	public Account_Parser(String in, Context cxt) {

		try {
			// Must run before _NewUser; otherwise the snapshot would capture the freshly created
			// empty user instead of the previous one.
			_Initialize(cxt);

			// get a factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// get a new instance of parser
			SAXParser sp = spf.newSAXParser();

			// get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();
			// refuse external entities where the reader supports it
			try {
				// Turning off external entities keeps the parser from loading outside resources
				// named in the reply. A reader without these features throws, which is ignored,
				// and parsing goes on.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this reader
			}
			// create a new DefaultHandler
			SaxHandler dataHandler = new SaxHandler();

			// assign our DefaultHandler to the XMLReader
			xr.setContentHandler(dataHandler);
			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			// The global user is replaced before parsing because the handler writes every value
			// straight into CMAP_Application.user.
			_NewUser();
			xr.parse(new InputSource(is));
			// Runs only after a parse that threw nothing, so a failed parse never saves a partly
			// filled user.
			_StoreUser();
			// ####################
			// # COOKIE Parsing
			// #####################
			_SetWebSessionId();

			// ####################
			// # User Change ?
			// #####################
			_CheckUserChanged();
			_CheckSessionDown();

			// ####################
			// # RELOAD SIDEMENU
			// #####################
			_SetSideMenu();
			
			_AddGetStartedDocument();

		} catch (SAXException e) {
			// A broken or cut reply leaves the user who was there before.
			CMAP_Application.user = mLast_Saved_User;
			Log.e("SAX XML", "sax parse error", e);
		} catch (ParserConfigurationException e) {
			// This is thrown while the parser is being built, before _NewUser runs, so the
			// previous user is still in place.
			Log.e("SAX XML", "sax parse error", e);
		} catch (IOException e) {
			// Like a SAX error, an I/O failure puts back the user that was in place before
			// _NewUser. The other caught errors leave CMAP_Application.user as it stands, which
			// may be the new, partly filled user.
			CMAP_Application.user = mLast_Saved_User;
			Log.e("SAX XML", "sax parse error", e);
		} catch (OutOfMemoryError e) {
			Log.e("SAX XML", "sax parse error", e);
		} catch (Exception e) {
			Log.e("SAX XML", "sax parse error", e);
		}

	}

	// #######################################################"
	// # INIT
	// ##########################################################
	private void _Initialize(Context cxt) {
		mContext = cxt;

		prefs = new Preferences(mContext);
		prefs.getUser();

		mLast_Saved_User = CMAP_Application.user;
		if (CMAP_Application.user != null)
			mLast_Saved_UserName = CMAP_Application.user.getUserName();

		// The data language id saved here is what _CheckUserLanguageChanged compares the parsed
		// userDataLang against.
		if (CMAP_Application.LN.getCCO_ID() != null)
			mLast_Saved_CCO_ID = CMAP_Application.LN.getCCO_ID();
	}

	// #######################################################"
	// # SetWebSession ID
	// ##########################################################
	private void _SetWebSessionId() {
		// Public user: delete session cookie
		// ####### DELETE COOKIE PUBLICLY ###########
		if (!LoginUtilityClass.IsUserPublic()
				&& !CMAP_Application.isClassicPrivate) {
			// if Session Id Flag is Up (got to Camps)
			if (CMAP_Application.SetSessionId) {
				// A raised SetSessionId flag is used up by this call: it is lowered and the cookie
				// is left alone, so the next parse takes the branch below.
				CMAP_Application.SetSessionId = false;
			} else {// Else set User Session Cookie Parsed In manager
				if (CMAP_Application.isWebPrivate) {
					// Only a non-empty cookie is stored, and only after the cookie manager is
					// reset. An empty or null result leaves the saved session cookie as it was.
					String c = RemoteUtilityClass._SyncCookieManager(mContext);
					if (!UtilityClass.IsNullOrEmpty(c)) {
						RemoteUtilityClass.ResetCookiesManager(mContext);

						prefs.setSessionCookie(c);
					}
				}
			}

		} else {
			// Empty COOKIE
			prefs.emptySessionCookie();
		}
	}

	private void _NewUser() {

		if (CMAP_Application.user != null && CMAP_Application.user._HasTags())
			oldTags = CMAP_Application.user.Tags();

		// From here until _StoreUser, the global user is the one being parsed, not the previously
		// logged-in one.
		CMAP_Application.user = new User();
		// Gives the handler a language object for userProductLang and userDataLang to write into,
		// and lets _StoreUser copy it to CMAP_Application.LN.
		CMAP_Application.user.setLanguage(new LN_Key());// #TODO verify if set
														// to old LN

	}

	private void _CheckSessionDown() {
		// Both conditions are needed: a downed session, and a change in tag rules between oldTags
		// and the parsed user.
		if (CMAP_Application.Session_Down
				&& CMAP_Application.user._UserTagRuleChanged(oldTags)) {
			// # LOGIN OFF
			UtilityClass._ClearBitMapList();
			CMAP_Application.sessionIntent = UtilityClass
					.getdbExist_Intent(mContext);
		}
	}

	private void _SetSideMenu() {
		try {
			// Relies on User_Changed from _CheckUserChanged, which must run first. For a changed
			// user the side menu is not refreshed here, and any exception is swallowed.
			if (!CMAP_Application.User_Changed
					&& CMAP_Application.config.isSideMenuDisplayUser()) {
				if (CMAP_Application.SideMenuReady
						&& CMAP_Application.SideMenu_BT != null
						&& CMAP_Application.mSideMenuWrapper != null)
					SideMenuContentLoader._UpdateSideMenuUser(mContext, true, false);

			}
		} catch (Exception e) {

		}
	}

	private void _StoreUser() {
		if (CMAP_Application.user.getLanguage() != null) {
			Log.v("[User Language]", " " + CMAP_Application.LN.getID());
			CMAP_Application.LN = CMAP_Application.user.getLanguage();
			prefs.setLanguage();
		}

		// The user is saved only after LN is updated and prefs.setLanguage has run. _StoreAccount
		// then copies the user name to LOGGIN and saves the credentials.
		prefs.setUser();
		_StoreAccount();
	}

	private void _StoreAccount() {
		CMAP_Application.LOGGIN = CMAP_Application.user.getUserName();
		CMAP_Application.isUserSettings = false;

		prefs.saveCredentials();

	}

	/**
	 * Raises the refresh flag when the parsed data language differs, ignoring case, from the one
	 * saved at start. With a saved "FR", "fr" changes nothing and "EN" sets the flag; a flag that
	 * is already raised stays set.
	 */
	private void _CheckUserLanguageChanged(String value) {
		if (!CMAP_Application.Refresh_xml_catalogItem
				&& (!mLast_Saved_CCO_ID.equalsIgnoreCase(value))) {
			CMAP_Application.Refresh_xml_catalogItem = true;
		}
	}

	/**
	 * Compares user names ignoring case, so "Abc" after "abc" counts as the same user. Any other
	 * name forces a catalog refresh, clears isUserSettings and sets User_Changed, which
	 * _SetSideMenu reads.
	 */
	private void _CheckUserChanged() {
		// A refresh already pending (say, for a new data language) does not hide a change of user.
		if (!mLast_Saved_UserName.equalsIgnoreCase(CMAP_Application.user
						.getUserName())) {
			CMAP_Application.Refresh_xml_catalogItem = true;
			CMAP_Application.isUserSettings = false;
			CMAP_Application.User_Changed = true;
		} else {
			CMAP_Application.User_Changed = false;
		}

	}

	/**
	 * Only non-public user names get the starter documents; any exception here is swallowed
	 * without logging.
	 */
	private void _AddGetStartedDocument() {
		try {
			if (!LoginUtilityClass.IsUserPublic(CMAP_Application.user.getUserName()))
				UtilityClass.mAddGetStartedDocuments(prefs, CMAP_Application.user.getUserName());
		} catch (Exception e) {

		}
	}


	/**
	 * Each text tag raises its own flag in startElement. SAX may hand the text over in several
	 * chunks, so they are gathered, and the end tag gives the whole text to characters(), which
	 * stores it and lowers the flag (so does the end tag).
	 */
	class SaxHandler extends DefaultHandler {

		// ===========================================================
		// Fields
		// ===========================================================

		boolean	bUserFullName						= false;
		boolean	bUserName							= false;
		boolean	bUserProductLang					= false;
		boolean	bUserDataLang						= false;
		boolean	bUserDistantUnit					= false;
		boolean	bUserVolumeUnit						= false;
		boolean	bUserTransfertDateFormat			= false;
		boolean	bUserTransfertDecimalSeparator		= false;
		boolean	bUserTransfertGroupingSeparator		= false;
		boolean	bUserTransfertDataSeparator			= false;
		boolean	bUserCurrency						= false;

		boolean	bTRight								= false;
		boolean	bMobilityStartMode					= false;
		boolean	bPictureData						= false;

		// The current element's text so far, and whether characters() is given it whole
		private final StringBuilder	text				= new StringBuilder();
		/**
		 * True only while endElement replays the gathered text; this is how characters() tells the
		 * parser's chunks apart from the whole value.
		 */
		private boolean	whole							= false;

		// ===========================================================
		// Methods
		// ===========================================================
		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
			// Nothing to do
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Empty text, as from <userName/>, skips the replay, so that field keeps the value new
			// User() gave it.
			if (text.length() > 0) {
				whole = true;
				characters(text.toString().toCharArray(), 0, text.length());
				whole = false;
				text.setLength(0);
			}
			// An empty element gives no text, so its flag must not take the next element's text.
			bUserFullName = bUserName = bUserProductLang = bUserDataLang = bUserDistantUnit = bUserVolumeUnit = false;
			bUserTransfertDateFormat = bUserTransfertDecimalSeparator = bUserTransfertGroupingSeparator = false;
			bUserTransfertDataSeparator = bUserCurrency = bTRight = bMobilityStartMode = bPictureData = false;
		}

		/**
		 * Gets be called on the following structure: <tag>characters</tag>
		 */
		@Override
		public void characters(char ch[], int start, int length) {
			// Calls from the parser arrive with whole false and only append. The dispatch below
			// runs once per element, from endElement.
			if (!whole) {
				text.append(ch, start, length);
				return;
			}

			String value = new String(ch, start, length);

			// When several flags are raised, as with a text element nested in another, the first
			// flag in this chain takes the value and the rest are cleared at the end tag.
			if (bUserFullName) {
				CMAP_Application.user.setUserFullName(value);
				bUserFullName = false;
			} else if (bUserName) {
				CMAP_Application.user.setUserName(value);
				bUserName = false;
			} else if (bUserProductLang) {
				CMAP_Application.user.getLanguage().setID(value);
				bUserProductLang = false;
			} else if (bUserDataLang) {
				_CheckUserLanguageChanged(value);// ##check if language VIEW has
													// changed
				CMAP_Application.user.getLanguage().setCCO_ID(value);
				bUserDataLang = false;
			} else if (bUserDistantUnit) {
				CMAP_Application.user.setDistanceUnit(value);
				bUserDistantUnit = false;
			} else if (bUserVolumeUnit) {
				CMAP_Application.user.setVolumeUnit(value);
				bUserVolumeUnit = false;
			} else if (bUserTransfertDateFormat) {
				CMAP_Application.user.setDateFormat(value);
				bUserTransfertDateFormat = false;
			} else if (bUserTransfertDecimalSeparator) {
				CMAP_Application.user.setDecimalSeparator(value);
				bUserTransfertDecimalSeparator = false;
			} else if (bUserTransfertGroupingSeparator) {
				CMAP_Application.user.setGroupingSeparator(value);
				bUserTransfertGroupingSeparator = false;
			} else if (bUserTransfertDataSeparator) {
				CMAP_Application.user.setDataSeparator(value);
				bUserTransfertDataSeparator = false;
			} else if (bUserCurrency) {
				CMAP_Application.user.setCurrency(value);
				bUserCurrency = false;
			} else if (bMobilityStartMode) {
				CMAP_Application.user.setMobilityStartMode(value);
				bMobilityStartMode = false;
			} else if (bTRight) {
				CMAP_Application.user.addRight(value);
				bTRight = false;
			} else if (bPictureData) {
				// The picture arrives as one Base64 string, which may come in many chunks that are
				// joined before this call.
				CMAP_Application.user.setBase64_UserSideMenuIcon(value);
				bPictureData = false;
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			// Drops any text gathered before this tag, such as a parent's text or the whitespace
			// ahead of a child, so only the current element's own text is replayed.
			text.setLength(0);

			if (qName.equalsIgnoreCase("userFullName"))
				bUserFullName = true;
			else if (qName.equalsIgnoreCase("userName"))
				bUserName = true;
			else if (qName.equalsIgnoreCase("userProductLang"))
				bUserProductLang = true;
			else if (qName.equalsIgnoreCase("userDataLang"))
				bUserDataLang = true;
			else if (qName.equalsIgnoreCase("UserDistantUnit"))
				bUserDistantUnit = true;
			else if (qName.equalsIgnoreCase("UserVolumeUnit"))
				bUserVolumeUnit = true;
			else if (qName.equalsIgnoreCase("UserTransfertDateFormat"))
				bUserTransfertDateFormat = true;
			else if (qName.equalsIgnoreCase("UserTransfertDecimalSeparator"))
				bUserTransfertDecimalSeparator = true;
			else if (qName.equalsIgnoreCase("UserTransfertGroupingSeparator"))
				bUserTransfertGroupingSeparator = true;
			else if (qName.equalsIgnoreCase("UserTransfertDataSeparator"))
				bUserTransfertDataSeparator = true;
			else if (qName.equalsIgnoreCase("UserCurrency"))
				bUserCurrency = true;
			else if (qName.equalsIgnoreCase("MobilityStartMode"))
				bMobilityStartMode = true;
			else if (qName.equalsIgnoreCase(USER_RIGHT_TAG)) {
				bTRight = true;
			} else if (qName.equalsIgnoreCase(USER_ITEM_TAG)) {
				setItemTag(atts);
			} else if (qName.equalsIgnoreCase(USER_ICON_TAG)) {
				bPictureData = true;
			}
			super.startElement(uri, localName, qName, atts);
		}

		private void setItemTag(Attributes atts) {


			String code = atts.getValue(USER_ITEM_CODE_TAG);
			String value = atts.getValue(USER_ITEM_VALUE_TAG);

			// A Value that _IsFalse accepts removes the code from the user's item tags; any other
			// value adds it.
			if (UtilityClass._IsFalse(value)) {
				CMAP_Application.user.removeItemTag(code);
			} else {
				CMAP_Application.user.addItemTag(code);
			}
		}

	}

}
