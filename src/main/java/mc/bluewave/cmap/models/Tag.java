/*
 * Two public string fields with no logic; either may be null.
 */
package mc.bluewave.cmap.models;

/**
 * One condition of a TagRule: a tag code and its value. Stored with Gson inside the catalog items,
 * so the field names are part of the stored format.
 */
public class Tag {

	public String code;
	public String value;

}
