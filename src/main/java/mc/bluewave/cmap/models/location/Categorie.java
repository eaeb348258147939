/*
 * A Gson-stored bean whose cParentID links each entry to its parent's cID, forming a tree of
 * categories. tag marks the brand entries, and selected holds a choice flag.
 */
package mc.bluewave.cmap.models.location;

/**
 * A geolocation category, or a brand when it is a tag. Stored with Gson.
 */
public class Categorie {

	private String cID;
	private String cName;
	/**
	 * "0" for a top-level category.
	 */
	private String cParentID;
	/**
	 * Both flags default to false when Gson finds no value for them or the object is built in
	 * code.
	 */
	private boolean tag;
	private boolean selected;

	public String getcID() {
		return cID;
	}

	public void setcID(String cID) {
		this.cID = cID;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getcParentID() {
		return cParentID;
	}

	public void setcParentID(String cParentID) {
		this.cParentID = cParentID;
	}

	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
