/*
 * Validates the text once in the constructor and keeps it trimmed. Comparison goes part by part as
 * numbers, so "4.10" is higher than "4.9".
 */
package mc.bluewave.cmap.models;

/**
 * A dotted version ("4.5.0"). Missing parts count as 0, so "4.5" equals "4.5.0".
 */
public class Version implements Comparable<Version> {

	private String version;

	/**
	 * @throws IllegalArgumentException when the text is null or not numbers separated by dots
	 */
	public Version(String version) {
		if (version == null || !version.trim().matches("[0-9]+(\\.[0-9]+)*"))
			throw new IllegalArgumentException("Invalid version: " + version);
		this.version = version.trim();
	}

	public String get() {
		return version;
	}

	/**
	 * @return -1 when this version is lower than that one, 1 when higher, 0 when equal
	 */
	@Override
	public int compareTo(Version that) {
		// Any version counts as higher than a null one.
		if (that == null)
			return 1;
		String[] mine = version.split("\\.");
		String[] other = that.get().split("\\.");
		// Example: "4.5" against "4.5.1". Parts 4 and 5 tie, then the missing third part reads as
		// 0 against 1, giving -1.
		for (int i = 0; i < Math.max(mine.length, other.length); i++) {
			long a = i < mine.length ? Long.parseLong(mine[i]) : 0;
			long b = i < other.length ? Long.parseLong(other[i]) : 0;
			if (a < b)
				return -1;
			if (a > b)
				return 1;
		}
		return 0;
	}
}
