/*
 * Pairs an action name with an ordered list of tags. _AddTag and any other writer go through
 * Tags(), which restores the list when Gson left it null.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

/**
 * The tags of an item grouped under one action ("visibility", "authenticate"). Stored with Gson
 * inside the catalog items.
 */
public class TagRule {

	private String action;
	private ArrayList<Tag> tags;

	public TagRule(String action) {
		this.action = action;
		// Starting with an empty list means rules built in code never need the lazy path in
		// Tags().
		this.tags = new ArrayList<Tag>();
	}

	public String action() {
		return action;
	}

	/**
	 * A null tag is ignored.
	 */
	public void _AddTag(Tag tag) {
		if (tag != null)
			Tags().add(tag);
	}

	/**
	 * Never null: a rule read back by Gson without a tag list gets an empty one.
	 */
	public ArrayList<Tag> Tags() {
		if (tags == null)
			tags = new ArrayList<Tag>();
		return tags;
	}
}
