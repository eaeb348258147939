/*
 * Holds the signed-in user's profile and preferences as plain fields, plus two string lists,
 * rights and tags, each with its own add, test and remove rules. Both lists start null and are
 * created on the first add. Every lookup goes through contains, which trims the value and ignores
 * case, so entries added through these methods never repeat in a different case or with different
 * surrounding spaces. _UserTagRuleChanged compares the tag list with an earlier snapshot, in both
 * directions.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

/**
 * The logged-in user: profile, language, unit settings, rights and item tags. Stored with Gson, so
 * the field names are part of the stored format.
 */
public class User {

	private String userName;
	private String userFullName;
	private LN_Key language;
	private String distanceUnit;
	private String volumeUnit;
	private String dateFormat;
	private String decimalSeparator;
	private String groupingSeparator;
	private String dataSeparator;
	private String currency;
	/**
	 * Null means "use the start mode of the configuration".
	 */
	private String mobilityStartMode;
	private String base64_UserSideMenuIcon;
	private ArrayList<String> rights;
	private ArrayList<String> tags;

	public User() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	/**
	 * Returns the stored key itself, so changes made on it are kept.
	 */
	public LN_Key getLanguage() {
		return language;
	}

	public void setLanguage(LN_Key language) {
		this.language = language;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public String getVolumeUnit() {
		return volumeUnit;
	}

	public void setVolumeUnit(String volumeUnit) {
		this.volumeUnit = volumeUnit;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public String getGroupingSeparator() {
		return groupingSeparator;
	}

	public void setGroupingSeparator(String groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	public String getDataSeparator() {
		return dataSeparator;
	}

	public void setDataSeparator(String dataSeparator) {
		this.dataSeparator = dataSeparator;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getMobilityStartMode() {
		return mobilityStartMode;
	}

	public void setMobilityStartMode(String mobilityStartMode) {
		this.mobilityStartMode = mobilityStartMode;
	}

	public String getBase64_UserSideMenuIcon() {
		return base64_UserSideMenuIcon;
	}

	public void setBase64_UserSideMenuIcon(String base64_UserSideMenuIcon) {
		this.base64_UserSideMenuIcon = base64_UserSideMenuIcon;
	}

	/*
	 * Rights
	 */
	public void addRight(String right) {
		// A null right is dropped before the list is created, so a null argument never turns a
		// null rights list into an empty one.
		if (right == null)
			return;
		if (rights == null)
			rights = new ArrayList<String>();
		// The check and the stored entry both use the trimmed text. After "admin", a later " Admin
		// " is not added, and the first spelling stays.
		if (!_HasRight(right))
			rights.add(right.trim());
	}

	public boolean _HasRight(String right) {
		return contains(rights, right);
	}

	/*
	 * Item tags
	 */
	public void addItemTag(String code) {
		// Goes through Tags(), so the first tag creates the list; a null code is ignored and
		// leaves a null list null.
		if (code != null && !_HasTag(code))
			Tags().add(code.trim());
	}

	public void removeItemTag(String code) {
		// Walks backward so that removing index i does not shift entries still to be checked.
		// Every entry equal to the trimmed code, case ignored, is removed, not just the first.
		if (code != null && tags != null)
			for (int i = tags.size() - 1; i >= 0; i--)
				if (tags.get(i).equalsIgnoreCase(code.trim()))
					tags.remove(i);
	}

	public boolean _HasTag(String code) {
		return contains(tags, code);
	}

	/**
	 * Unlike Tags(), this does not create the list, so it can be called without changing a user
	 * that has none.
	 */
	public boolean _HasTags() {
		return tags != null && !tags.isEmpty();
	}

	/**
	 * The user's own list (created when missing), not a copy.
	 */
	public ArrayList<String> Tags() {
		if (tags == null)
			tags = new ArrayList<String>();
		return tags;
	}

	/**
	 * True when this user's tags differ from oldTags, in either direction (case ignored). A null
	 * oldTags counts as no tags.
	 */
	public boolean _UserTagRuleChanged(ArrayList<String> oldTags) {
		// Example: oldTags ["A", "b"] against tags ["a"]. "A" is found but "b" is not, so the
		// first loop returns true. oldTags ["a"] against tags ["A"] passes both loops and returns
		// false.
		ArrayList<String> old = oldTags == null ? new ArrayList<String>() : oldTags;
		for (String tag : old)
			if (!_HasTag(tag))
				return true;
		// This second direction catches tags added since the snapshot, which the first loop can't
		// see. tags is read directly so that a user without tags is not given an empty list.
		if (tags != null)
			for (String tag : tags)
				if (!contains(old, tag))
					return true;
		return false;
	}

	/**
	 * A null list or null value gives false, and null entries are skipped. Only value is trimmed,
	 * so a stored entry with surrounding spaces never matches.
	 */
	private static boolean contains(ArrayList<String> list, String value) {
		if (list != null && value != null)
			for (String s : list)
				if (s != null && s.equalsIgnoreCase(value.trim()))
					return true;
		return false;
	}
}
