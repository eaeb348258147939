/*
 * Holds a step's distance, duration and HTML instruction as text, and turns them into the two
 * lines of a list row.
 */
package mc.bluewave.cmap.models.location;

import android.text.Html;

/**
 * One step of an itinerary. The instruction is HTML ("1/5. Head <b>north</b>").
 */
public class Segment {

	private String distance;
	private String duration;
	private String instruction;

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getInstruction() {
		return instruction;
	}

	/**
	 * The row's second line: distance and duration, e.g. "0.5 km - 2 mins".
	 */
	public String getDescription() {
		// Each missing part is dropped together with its separator. Only a duration gives "2
		// mins", only a distance gives "0.5 km", and neither gives an empty string.
		if (distance == null)
			return duration == null ? "" : duration;
		return duration == null ? distance : distance + " - " + duration;
	}

	/**
	 * The row's title: the instruction as plain text.
	 */
	@Override
	public String toString() {
		if (instruction == null)
			return "";
		// Html.fromHtml removes the tags and decodes entities, so "Head <b>north</b>" shows as
		// "Head north". trim drops leading and trailing whitespace.
		return Html.fromHtml(instruction).toString().trim();
	}
}
