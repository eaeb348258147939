/*
 * Holds every configuration value as a private field with a default, and a getter that returns it
 * as stored, apart from two conversions. Font fields hold family names that font() turns into a
 * Typeface on every call, always in the normal style, so each font's separate style field must be
 * applied by the caller. The default position is kept as two nullable coordinates and becomes a
 * Location only when both are present. Nothing here checks ranges or how values relate to each
 * other.
 */
package mc.bluewave.cmap.models;

import android.graphics.Typeface;
import android.location.Location;

/**
 * The environment's configuration (branding, menus, start and authentication modes, analytics),
 * read from MobilityConfig.asp by Configuration_Parser, whose element names are these field names.
 * Stored with Gson, so it keeps only strings, numbers and booleans: colours are ARGB ints, fonts
 * are family names ("sans-serif", "serif", "monospace") and the default location is two doubles.
 * A value the document leaves out keeps the default below.
 */
public class ApplicationConfig {

	/*
	 * Start, authentication, language and version
	 */
	private String startMode = "launcher";
	/**
	 * authenticationMode and authenticationType are independent strings, and nothing in this class
	 * ties a value of one to the other.
	 */
	private String authenticationMode = "public";
	private String authenticationType = "classic";
	private String defaultLanguage = "EN";
	/**
	 * Because the version is kept as text, a version check has to split it: a plain String
	 * comparison ranks "1.10" below "1.9".
	 */
	private String minVersion = "1.0";
	/**
	 * These fields start as empty strings rather than null, so their getters return non-null when
	 * the document omits them.
	 */
	private String urlDownload = "";
	private String formTokenName = "";
	private String formTokenValue = "";
	private String getStartedURLSuffix = "";
	private String headerAboutURLSuffix = "";

	/**
	 * The getters return values exactly as stored, with no trimming or case change, so "EN" comes
	 * back as written.
	 */
	public String getStartMode() { return startMode; }
	public String getAuthenticationMode() { return authenticationMode; }
	public String getAuthenticationType() { return authenticationType; }
	public String getDefaultLanguage() { return defaultLanguage; }
	public String getMinVersion() { return minVersion; }
	public String getUrlDownload() { return urlDownload; }
	public String getFormTokenName() { return formTokenName; }
	public String getFormTokenValue() { return formTokenValue; }
	public String getGetStartedURLSuffix() { return getStartedURLSuffix; }
	public String getHeaderAboutURLSuffix() { return headerAboutURLSuffix; }

	/*
	 * Analytics
	 */
	private boolean analyticsEnabled = false;
	/**
	 * Analytics is off by default, and the provider, key, sub-domain and sub-site fields all start
	 * empty.
	 */
	private String analyticsProvider = "";
	private String analyticsClientKey = "";
	private String analyticsSubDomain = "";
	private String analyticsSubSiteId = "";

	public boolean isAnalyticsEnabled() { return analyticsEnabled; }
	public String getAnalyticsProvider() { return analyticsProvider; }
	public String getAnalyticsClientKey() { return analyticsClientKey; }
	public String getAnalyticsSubDomain() { return analyticsSubDomain; }
	public String getAnalyticsSubSiteId() { return analyticsSubSiteId; }

	/*
	 * Menus, settings and screens
	 */
	private boolean activateChangeSetting = true;
	/**
	 * Check a name's polarity before changing its default: the activate, Activated, Display and
	 * itemList flags start true, while notificationHidden and every hidden flag start false.
	 */
	private boolean activateSavePassword = true;
	private boolean activateSideMenu = true;
	private boolean customizationActivated = true;
	private boolean fastBarActivated = true;
	private boolean indexActivated = true;
	private boolean itemListDescription = true;
	private boolean itemListIcon = true;
	private boolean notificationHidden = false;
	private boolean hiddenChangePassword = false;
	private boolean hiddenLostPasswordButton = false;
	private boolean hiddenCurrencySetting = false;
	private boolean hiddenDateFormatSetting = false;
	private boolean hiddenLanguageSetting = false;
	private boolean hiddenSeparatorSetting = false;
	private boolean hiddenUnitSetting = false;
	private boolean hiddenGoToHomeMenu = false;
	private boolean hiddenGoToIndexMenu = false;
	private boolean hiddenGoToLauncherMenu = false;
	/**
	 * Field names double as element names, so renaming a field, including correcting this
	 * spelling, stops the parser from filling it and leaves the default in place.
	 */
	private boolean hiddenLogginOutMenu = false;
	private boolean sideMenuDisplayHomePage = true;
	private boolean sideMenuDisplayUser = true;
	private boolean sideMenuDisplayUserPicture = true;

	public boolean isActivateChangeSetting() { return activateChangeSetting; }
	public boolean isActivateSavePassword() { return activateSavePassword; }
	public boolean isActivateSideMenu() { return activateSideMenu; }
	public boolean isCustomizationActivated() { return customizationActivated; }
	public boolean isFastBarActivated() { return fastBarActivated; }
	public boolean isIndexActivated() { return indexActivated; }
	public boolean isItemListDescription() { return itemListDescription; }
	public boolean isItemListIcon() { return itemListIcon; }
	public boolean isNotificationHidden() { return notificationHidden; }
	public boolean isHiddenChangePassword() { return hiddenChangePassword; }
	public boolean isHiddenLostPasswordButton() { return hiddenLostPasswordButton; }
	public boolean isHiddenCurrencySetting() { return hiddenCurrencySetting; }
	public boolean isHiddenDateFormatSetting() { return hiddenDateFormatSetting; }
	public boolean isHiddenLanguageSetting() { return hiddenLanguageSetting; }
	public boolean isHiddenSeparatorSetting() { return hiddenSeparatorSetting; }
	public boolean isHiddenUnitSetting() { return hiddenUnitSetting; }
	public boolean isHiddenGoToHomeMenu() { return hiddenGoToHomeMenu; }
	public boolean isHiddenGoToIndexMenu() { return hiddenGoToIndexMenu; }
	public boolean isHiddenGoToLauncherMenu() { return hiddenGoToLauncherMenu; }
	public boolean isHiddenLogginOutMenu() { return hiddenLogginOutMenu; }
	public boolean isSideMenuDisplayHomePage() { return sideMenuDisplayHomePage; }
	public boolean isSideMenuDisplayUser() { return sideMenuDisplayUser; }
	public boolean isSideMenuDisplayUserPicture() { return sideMenuDisplayUserPicture; }

	/*
	 * Geolocation
	 */
	private int geolocationDistanceMinimumValue = 1;
	/**
	 * Nothing keeps the minimum at or below the maximum, so a document setting 50 and 10 gets both
	 * back unchanged.
	 */
	private int geolocationDistanceMaximumValue = 100;
	/**
	 * Colours are ARGB ints, and a top byte of 0xFF makes a colour fully opaque.
	 */
	private int mapPathColor = 0xFF1E90FF;

	public int getGeolocationDistanceMinimumValue() { return geolocationDistanceMinimumValue; }
	public int getGeolocationDistanceMaximumValue() { return geolocationDistanceMaximumValue; }
	/**
	 * Returns the raw int, ready for APIs that take an ARGB colour such as Paint.setColor.
	 */
	public int getMapPathColor() { return mapPathColor; }

	/*
	 * General text and background
	 */
	private int backgroundColor = 0xFFFFFFFF;
	private int fontColor = 0xFF333333;
	private String fontName = "sans-serif";
	/**
	 * fontStyle is an int Typeface style kept apart from fontName, so getFontName ignores it and
	 * the caller must pair the two.
	 */
	private int fontStyle = Typeface.NORMAL;
	/**
	 * Sizes are plain ints, and no unit is attached to them here.
	 */
	private int fontSize = 14;

	public int getBackgroundColor() { return backgroundColor; }
	public int getFontColor() { return fontColor; }
	/**
	 * Returns a Typeface rather than the stored string, creating a new one on each call with no
	 * caching in this class.
	 */
	public Typeface getFontName() { return font(fontName); }
	public int getFontStyle() { return fontStyle; }
	public int getFontSize() { return fontSize; }

	/*
	 * Title bar and fast bar
	 */
	private int titleBackgroundColor = 0xFF3A3A3A;
	/**
	 * The two title background colours are separate values, and this class does not combine them.
	 */
	private int titleBackgroundColor2 = 0xFF242324;
	private int titleFontColor = 0xFFFFFFFF;
	private String titleFontName = "sans-serif";
	/**
	 * BOLD here does not reach getTitleFontName, which returns the normal style of the family.
	 */
	private int titleFontStyle = Typeface.BOLD;
	private int titleFontSize = 18;
	private int toolBarBackgroundColor = 0xFF242324;

	public int getTitleBackgroundColor() { return titleBackgroundColor; }
	public int getTitleBackgroundColor2() { return titleBackgroundColor2; }
	public int getTitleFontColor() { return titleFontColor; }
	public Typeface getTitleFontName() { return font(titleFontName); }
	public int getTitleFontStyle() { return titleFontStyle; }
	public int getTitleFontSize() { return titleFontSize; }
	public int getToolBarBackgroundColor() { return toolBarBackgroundColor; }

	/*
	 * Lists, launcher tiles and page indicators
	 */
	private int listBackgroundColor = 0xFFFFFFFF;
	/**
	 * Each selected variant is a separate field, so a document can change a base colour without
	 * its selected partner.
	 */
	private int listBackgroundColorSelected = 0xFFFFE0C0;
	private int listBorderColor = 0xFFDDDDDD;
	private int listFontColor = 0xFF333333;
	private int listFontColorSelected = 0xFFFF8000;
	private int listDescriptionFontColor = 0xFF888888;
	/**
	 * Alpha 0x33 is 51 of 255, about 20% opaque, over zero RGB, which makes this the one
	 * translucent default among mostly opaque ones.
	 */
	private int launcherItemBackgroundColor = 0x33000000;
	private int launcherItemFontColor = 0xFFFFFFFF;
	/**
	 * The selected indicator default equals listFontColorSelected and buttonBackgroundColor, but
	 * each is its own field, so changing one leaves the others alone.
	 */
	private int pagerIndicatorColor = 0xFFA8A5A1;
	private int pagerIndicatorSelectedColor = 0xFFFF8000;

	public int getListBackgroundColor() { return listBackgroundColor; }
	public int getListBackgroundColorSelected() { return listBackgroundColorSelected; }
	public int getListBorderColor() { return listBorderColor; }
	public int getListFontColor() { return listFontColor; }
	public int getListFontColorSelected() { return listFontColorSelected; }
	public int getListDescriptionFontColor() { return listDescriptionFontColor; }
	public int getLauncherItemBackgroundColor() { return launcherItemBackgroundColor; }
	public int getLauncherItemFontColor() { return launcherItemFontColor; }
	public int getPagerIndicatorColor() { return pagerIndicatorColor; }
	public int getPagerIndicatorSelectedColor() { return pagerIndicatorSelectedColor; }

	/*
	 * Buttons
	 */
	private int buttonBackgroundColor = 0xFFFF8000;
	/**
	 * The clicked defaults swap the two backgrounds: buttonBackgroundColorClicked equals
	 * buttonBackgroundColor2, and buttonBackgroundColor2Clicked equals buttonBackgroundColor.
	 */
	private int buttonBackgroundColor2 = 0xFFFC0500;
	private int buttonBackgroundColorClicked = 0xFFFC0500;
	private int buttonBackgroundColor2Clicked = 0xFFFF8000;
	private int buttonFontColor = 0xFFFFFFFF;
	private int buttonFontColorClicked = 0xFFFFFFFF;
	/**
	 * Font names and sizes are kept separately for the normal and clicked states.
	 */
	private String buttonFontName = "sans-serif";
	private String buttonFontNameClicked = "sans-serif";
	/**
	 * A single buttonFontStyle covers both states, because there is no clicked style field.
	 */
	private int buttonFontStyle = Typeface.BOLD;
	private int buttonFontSize = 18;
	private int buttonFontSizeClicked = 18;

	public int getButtonBackgroundColor() { return buttonBackgroundColor; }
	public int getButtonBackgroundColor2() { return buttonBackgroundColor2; }
	public int getButtonBackgroundColorClicked() { return buttonBackgroundColorClicked; }
	public int getButtonBackgroundColor2Clicked() { return buttonBackgroundColor2Clicked; }
	public int getButtonFontColor() { return buttonFontColor; }
	public int getButtonFontColorClicked() { return buttonFontColorClicked; }
	public Typeface getButtonFontName() { return font(buttonFontName); }
	public Typeface getButtonFontNameClicked() { return font(buttonFontNameClicked); }
	public int getButtonFontStyle() { return buttonFontStyle; }
	public int getButtonFontSize() { return buttonFontSize; }
	public int getButtonFontSizeClicked() { return buttonFontSizeClicked; }

	/*
	 * Side menu
	 */
	private int sideMenuBackgroundColor = 0xFF2B2B2B;
	/**
	 * Top and bottom border colours are separate fields, as are the top and bottom backgrounds of
	 * the home and item rows below.
	 */
	private int sideMenuTopBorderColor = 0xFF3C3C3C;
	private int sideMenuBottomBorderColor = 0xFF1A1A1A;
	private int sideMenuFontColorSelected = 0xFFFF8000;
	private int sideMenuUserBackgroundColor = 0xFF1F1F1F;
	private int sideMenuUserFontColor = 0xFFFFFFFF;
	private String sideMenuUserFontName = "sans-serif";
	private int sideMenuUserFontStyle = Typeface.BOLD;
	private int sideMenuUserFontSize = 14;
	private int sideMenuHomeTopBackgroundColor = 0xFF3A3A3A;
	private int sideMenuHomeBottomBackgroundColor = 0xFF2B2B2B;
	private int sideMenuHomeFontColor = 0xFFFFFFFF;
	private String sideMenuHomeFontName = "sans-serif";
	private int sideMenuHomeFontStyle = Typeface.BOLD;
	private int sideMenuHomeFontSize = 16;
	private int sideMenuCategoryBackgroundColor = 0xFF1F1F1F;
	private int sideMenuCategoryFontColor = 0xFFA8A5A1;
	private String sideMenuCategoryFontName = "sans-serif";
	private int sideMenuCategoryFontStyle = Typeface.BOLD;
	private int sideMenuCategoryFontSize = 12;
	private int sideMenuItemTopBackgroundColor = 0xFF333333;
	private int sideMenuItemBottomBackgroundColor = 0xFF2B2B2B;
	private int sideMenuItemFontColor = 0xFFE0E0E0;
	private String sideMenuItemFontName = "sans-serif";
	private int sideMenuItemFontStyle = Typeface.NORMAL;
	private int sideMenuItemFontSize = 15;
	/**
	 * The notification group has a font name and size but no style field, unlike the user, home,
	 * category and item groups.
	 */
	private int sideMenuNotifBackgroundColor = 0xFFFC0500;
	private int sideMenuNotifFontColor = 0xFFFFFFFF;
	private String sideMenuNotifFontName = "sans-serif";
	private int sideMenuNotifFontSize = 12;
	private int sideMenuNotifRefreshFontColor = 0xFFA8A5A1;

	public int getSideMenuBackgroundColor() { return sideMenuBackgroundColor; }
	public int getSideMenuTopBorderColor() { return sideMenuTopBorderColor; }
	public int getSideMenuBottomBorderColor() { return sideMenuBottomBorderColor; }
	public int getSideMenuFontColorSelected() { return sideMenuFontColorSelected; }
	public int getSideMenuUserBackgroundColor() { return sideMenuUserBackgroundColor; }
	public int getSideMenuUserFontColor() { return sideMenuUserFontColor; }
	public Typeface getSideMenuUserFontName() { return font(sideMenuUserFontName); }
	public int getSideMenuUserFontStyle() { return sideMenuUserFontStyle; }
	public int getSideMenuUserFontSize() { return sideMenuUserFontSize; }
	public int getSideMenuHomeTopBackgroundColor() { return sideMenuHomeTopBackgroundColor; }
	public int getSideMenuHomeBottomBackgroundColor() { return sideMenuHomeBottomBackgroundColor; }
	public int getSideMenuHomeFontColor() { return sideMenuHomeFontColor; }
	public Typeface getSideMenuHomeFontName() { return font(sideMenuHomeFontName); }
	public int getSideMenuHomeFontStyle() { return sideMenuHomeFontStyle; }
	public int getSideMenuHomeFontSize() { return sideMenuHomeFontSize; }
	public int getSideMenuCategoryBackgroundColor() { return sideMenuCategoryBackgroundColor; }
	public int getSideMenuCategoryFontColor() { return sideMenuCategoryFontColor; }
	public Typeface getSideMenuCategoryFontName() { return font(sideMenuCategoryFontName); }
	public int getSideMenuCategoryFontStyle() { return sideMenuCategoryFontStyle; }
	public int getSideMenuCategoryFontSize() { return sideMenuCategoryFontSize; }
	public int getSideMenuItemTopBackgroundColor() { return sideMenuItemTopBackgroundColor; }
	public int getSideMenuItemBottomBackgroundColor() { return sideMenuItemBottomBackgroundColor; }
	public int getSideMenuItemFontColor() { return sideMenuItemFontColor; }
	public Typeface getSideMenuItemFontName() { return font(sideMenuItemFontName); }
	public int getSideMenuItemFontStyle() { return sideMenuItemFontStyle; }
	public int getSideMenuItemFontSize() { return sideMenuItemFontSize; }
	public int getSideMenuNotifBackgroundColor() { return sideMenuNotifBackgroundColor; }
	public int getSideMenuNotifFontColor() { return sideMenuNotifFontColor; }
	public Typeface getSideMenuNotifFontName() { return font(sideMenuNotifFontName); }
	public int getSideMenuNotifFontSize() { return sideMenuNotifFontSize; }
	public int getSideMenuNotifRefreshFontColor() { return sideMenuNotifRefreshFontColor; }
	/*
	 * Default location, used when the device has no last known position
	 */
	private Double defaultLatitude;
	/**
	 * The coordinates are boxed Doubles so that an absent value stays null; a primitive double
	 * would read 0.0 and look like a real coordinate.
	 */
	private Double defaultLongitude;

	/**
	 * Null when the configuration gives no default position.
	 */
	public Location getDefaultLocation() {
		// Both coordinates are required, so a document with only a latitude still yields null.
		if (defaultLatitude == null || defaultLongitude == null)
			return null;
		// The provider string is only a label on the Location, and only the latitude and longitude
		// are set here, for example 48.5 and 2.3.
		Location loc = new Location("config");
		loc.setLatitude(defaultLatitude);
		loc.setLongitude(defaultLongitude);
		return loc;
	}

	/**
	 * Always requests Typeface.NORMAL, so font("serif") gives regular serif even when the matching
	 * style field is BOLD; bold needs Typeface.create(getTitleFontName(), getTitleFontStyle()).
	 */
	private static Typeface font(String family) {
		return Typeface.create(family, Typeface.NORMAL);
	}
}
