/*
 * Feeds each of the app's parsers a document of its format and checks what the parser returns and
 * what it stores. The documents are mostly files from stubs/portal/data, with ${BASE} replaced by
 * a test URL. Results are read back through Preferences and through CMAP_Application's static
 * fields. Several parsers do all their work in the constructor, so they are built only for that
 * effect.
 */
package mc.bluewave.cmap.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationForm;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.location.GeoCommand;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Each parser on a document of its format (the portal replacement's data files where it has one), through the app's code. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Parsers write through this application context, and prefs reads the results back from it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Reads what the parsers stored through the app's own Preferences class.
	 */
	private final Preferences prefs = new Preferences(app);

	/**
	 * Reads a data file as UTF-8 from stubs/portal/data, relative to the working directory, so
	 * tests must run from the project root. Every ${BASE} is replaced with the fixed test host.
	 * For example, ${BASE}test/ becomes that host plus test/, the URL the licences test expects.
	 */
	private static String doc(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/portal/data", name)), "UTF-8").replace("${BASE}", "http://portal.test/");
	}

	@Test
	public void configurationAnswersLabelsUpdateOrNoConnection() throws Exception {
		String config = doc("MobilityConfig.xml");
		// With the file unchanged, run answers LabelList and stores the admin config, whose font
		// colour is read back next.
		assertEquals("LabelList", new Configuration_Parser().run(config, app));
		assertEquals(0xff333333, prefs.getAdminConfig().getFontColor());
		// Raising MinVersion from 4.0.0 to 99.0 turns the answer into _UpdateVersion. The replace
		// only changes the text while the file's MinVersion starts with 4.0.0.
		assertEquals("_UpdateVersion", new Configuration_Parser().run(config.replace("<MinVersion>4.0.0", "<MinVersion>99.0"), app));
		// A page that is not a configuration gives CONN_KO. The minimum version read next is still
		// 99.0, so a failed parse keeps the config the previous run stored.
		assertEquals("CONN_KO", new Configuration_Parser().run("<html><body>Service unavailable</body></html>", app));
		assertEquals("99.0", prefs.getAdminConfig().getMinVersion());
	}

	@Test
	public void licensesListCountriesAndEnvironments() throws Exception {
		// The licences are read twice: from the static CMAP_Application.licenses and from
		// Preferences.
		new Licenses_Parser(doc("AvailableCountries.xml"), app);
		// Index 1 is the second country; on the next line, environment 1 of the first country is
		// its second environment, with ${BASE} already replaced.
		assertEquals("United Kingdom", CMAP_Application.licenses.get(1).getLabel());
		assertEquals("http://portal.test/test/", prefs.getLicenses().get(0).getEnvironments().get(1).getUrl());
	}

	@Test
	public void messagesStoreTheLabelsOfTheLanguage() throws Exception {
		// Once the parse is done, label keys resolve through prefs.getMessage and the language is
		// marked loaded.
		new Messages_Parser(doc("labels_EN.xml"), app);
		assertEquals("Back", prefs.getMessage("L_BackB_Text"));
		assertTrue(prefs.isLN_Loaded());
	}

	@Test
	public void anEmptyLabelDoesNotStopTheLabels() throws Exception {
		// B is self-closed with no text; C after it must still be stored and the labels still
		// marked loaded.
		new Messages_Parser("<Messages><Strings><String _locID=\"A\">a</String><String _locID=\"B\"/>"
				+ "<String _locID=\"C\">c</String></Strings></Messages>", app);
		assertEquals("c", prefs.getMessage("C"));
		assertTrue(prefs.isLN_Loaded());
	}

	@Test
	public void languagesListAndKeepTheUserLanguage() throws Exception {
		// The file holds two languages, and LN ends as en-gb.
		new Languages_Parser(doc("languages.xml"), app);
		assertEquals(2, prefs.getLanguageList().size());
		assertEquals("en-gb", CMAP_Application.LN.getCCO_ID());
	}

	@Test
	public void settingsListTheChoices() throws Exception {
		new Preferences_Parser(doc("settings.xml"), app);
		assertEquals(Arrays.asList("EUR", "GBP", "USD"), prefs.getSettingList().getCurrencyList());
		// The currencies keep the file's order, and index 1 is the second date format.
		assertEquals("MM/dd/yyyy", CMAP_Application.settings.getDateFormatList().get(1));
	}

	@Test
	public void accountMakesTheUser() throws Exception {
		prefs.getLanguage();
		String users = doc("users.xml");
		// Cuts the first UserContext element out of users.xml. The + 14 takes in the closing tag,
		// since </UserContext> is 14 characters long.
		new Account_Parser(users.substring(users.indexOf("<UserContext"), users.indexOf("</UserContext>") + 14), app);
		assertEquals("John Doe", prefs.getUser().getUserFullName());
		assertEquals("en-gb", CMAP_Application.LN.getCCO_ID());
		assertTrue(CMAP_Application.user._HasRight("CMAP_ResetEnvironment_Access"));
		assertTrue(CMAP_Application.user._HasTag("DRIVER"));
		// a reply cut short leaves the user that was signed in
		new Account_Parser(users.substring(users.indexOf("<UserContext"), users.indexOf("<userFullName")), app);
		assertEquals("John Doe", prefs.getUser().getUserFullName());
	}

	@Test
	public void anEmptyAccountFieldTakesNoOtherValue() throws Exception {
		prefs.getLanguage();
		// A long field, 2000 repeats of an 11-character piece, giving 22000 characters.
		String picture = "iVBORw0KGgo".repeat(2000);
		// userFullName is empty and self-closed; the fields after it must still get their own
		// values.
		new Account_Parser("<UserContext><userFullName/><userName>jdoe</userName><UserCurrency>EUR</UserCurrency><PictureData>"
				+ picture + "</PictureData></UserContext>", app);
		assertEquals("jdoe", CMAP_Application.user.getUserName());
		assertEquals("EUR", CMAP_Application.user.getCurrency());
		// Comparing lengths is enough to show that the picture text was kept whole.
		assertEquals(picture.length(), CMAP_Application.user.getBase64_UserSideMenuIcon().length());
	}

	@Test
	public void catalogStoresItsZones() throws Exception {
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		splash.setContentView(mc.bluewave.cmap.R.layout.splash);
		// The parser is given a plain Activity showing the splash layout, a
		// NavigationsUtilityClass on it and a main-looper Handler.
		new CatalogItems_Parser(splash, new NavigationsUtilityClass(splash), new Handler(Looper.getMainLooper()))
				.parseItems(doc("catalog.xml"));
		Items_Helper items = new Items_Helper(app);
		// This is the second sub-item of the first mobility item.
		assertEquals("fleet_mobility/fuel", items.getMobilityItems().getItem(0).getSubItems().get(1).getURLSuffix());
		// Five launcher items, a home item with suffix home, and the vehicles item among the
		// offline items must all come out of the same catalog.
		assertEquals(5, items.getLauncherItems().size());
		assertEquals("home", items.getHomeItem().getURLSuffix());
		assertTrue(items.getOffLineItems(null).stream().anyMatch(i -> i.getURLSuffix().equals("fleet_mobility/vehicles")));
	}

	@Test
	public void documentNotificationsCountPerDocument() throws Exception {
		// One Notification element stores a list whose first entry has its Count attribute, 3.
		new DocumentNotifications_Parser(app, "<Notifications><Notification URLSuffix=\"fleet_mobility/vehicles\" Count=\"3\"/></Notifications>");
		assertEquals(3, prefs.getNotificationsList().get(0).count);
		// An empty Notifications element then sets the stored list to null, not an empty list.
		new DocumentNotifications_Parser(app, "<Notifications/>");
		assertNull(prefs.getNotificationsList());
	}

	@Test
	public void pushCountIsTheResult() throws Exception {
		// The Result value, 5, ends in the static Notif_Count.
		new PushCount_Parser(app, "<Response><Result>5</Result></Response>");
		assertEquals(5, CMAP_Application.Notif_Count);
	}

	@Test
	public void geoCategoriesMarkTheCommandsSelection() throws Exception {
		// The geo command is replaced with a new one and given category "2" from JSON before the
		// categories are parsed.
		CMAP_Application.geoCommand = new GeoCommand();
		WebCommands_Parser.setGeoCommand(app, "{\"categories\":[\"2\"]}");
		// The parse answers All OK and stores six entries. Only entry 3 is checked as selected and
		// entry 0 as not.
		assertEquals("All OK", new LocationPoints_Parser().parseAllGeoData(app, doc("geo_categories.xml")));
		assertEquals(6, prefs.getGeoData().size());
		assertTrue(CMAP_Application.geoData.get(3).isSelected());
		assertFalse(CMAP_Application.geoData.get(0).isSelected());
	}

	@Test
	public void reportStepIsItsFirstCriterion() throws Exception {
		// The first criterion is a FORM step; the form left in CMAP_Application.SQLvForm has two
		// steps and the criterion's data list.
		assertEquals("FORM", new SQLVCriterion_Parser().getCriterion(doc("report.xml")));
		ApplicationForm form = CMAP_Application.SQLvForm;
		assertEquals(2, form.getSTEPS_COUNT());
		assertEquals(Arrays.asList("AA-01-BB", "CC-22-DD", "EE-33-FF"), form.getCRITERION().getData());
		// An empty CriterionList gives END_REPORT.
		assertEquals("END_REPORT", new SQLVCriterion_Parser().getCriterion("<CriterionList></CriterionList>"));
	}

	@Test
	public void serverErrorGivesItsDescriptionAndSource() throws Exception {
		// The &amp; entities must come out as & in the description and title. The source is built
		// as "Code: " plus the code, a newline, then "Source: " plus the source.
		ServerError_Parser error = new ServerError_Parser(Robolectric.buildActivity(Activity.class).setup().get(), "<Error><Code>500</Code><Source>CatalogItemMobile.asp</Source>"
				+ "<Description>Smith &amp; Sons unavailable</Description><Title>Server &amp; network error</Title></Error>");
		assertEquals("Smith & Sons unavailable", error.getERROR_DESC());
		assertEquals("Code: 500\nSource: CatalogItemMobile.asp", error.getERROR_SRC());
		assertEquals("Server & network error", error.getERROR_TITLE());
	}

	@Test
	public void itineraryReadsTheFirstRoute() throws Exception {
		// A one-route directions answer with one leg, one step and an encoded overview polyline.
		String json = "{\"routes\":[{\"legs\":[{\"start_address\":\"A street\",\"end_address\":\"B street\",\"distance\":{\"text\":\"1.2 km\"},"
				+ "\"duration\":{\"text\":\"4 mins\"},\"steps\":[{\"distance\":{\"text\":\"0.5 km\"},\"duration\":{\"text\":\"2 mins\"},"
				+ "\"html_instructions\":\"Head <b>north</b>\"}]}],\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}";
		Itinerary route = Itinerary_Parser.get("501", new ByteArrayInputStream(json.getBytes("UTF-8")));
		// The name joins the leg's start and end addresses with " to ", and the one step becomes
		// one segment.
		assertEquals("A street to B street", route.getmName());
		assertEquals(1, route.getSegmentList().size());
		assertEquals(3, route.getmPolyline().size());
		// With no routes, get returns null rather than an empty itinerary.
		assertNull(Itinerary_Parser.get("501", new ByteArrayInputStream("{\"routes\":[]}".getBytes("UTF-8"))));
	}

	@Test
	public void emailCommandTakesAddressesAndAttachments() throws Exception {
		// to is an array while cc is a single string, and cc must still come out as an array. Each
		// attached file's url maps to its name.
		Command cmd = WebCommands_Parser.get_Email_Cmd_Params(app, new Command(), "{\"to\":[\"fleet@example.com\"],\"cc\":\"boss@example.com\","
				+ "\"subject\":\"Report\",\"attachedFiles\":[{\"name\":\"report.pdf\",\"url\":\"dcview.asp?DocumentID=42\"}]}", null);
		assertEquals("boss@example.com", cmd.getmEmail().getmCc()[0]);
		assertEquals("report.pdf", cmd.getmEmail().getmFileList().get("dcview.asp?DocumentID=42"));
		// Cut-off JSON makes get_Email_Cmd_Params return null.
		assertNull(WebCommands_Parser.get_Email_Cmd_Params(app, new Command(), "{\"to\":", null));
	}
}
