/*
 * Holds the S-train line names in display order and a map from each name to its ARGB colour. The
 * map is filled once in the static initializer when the class loads, and the tests compare a
 * card's divider colour against it.
 */
package dk.me.findstog.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The S-train lines shown on the map and their colours (ARGB).
 */
public class LineColors {

	/**
	 * Arrays.asList gives a fixed-size list, so add and remove throw.
	 */
	public static final List<String> lineNames = Arrays.asList("A", "B", "Bx", "C", "E", "F", "H");

	public static final Map<String, Integer> colors = new HashMap<String, Integer>();

	static {
		colors.put("A", 0xFF00A4E4);  // blue
		colors.put("B", 0xFF4BA12E);  // green
		colors.put("Bx", 0xFFA6CE39); // light green
		colors.put("C", 0xFFF7941D);  // orange
		colors.put("E", 0xFF7C5CA6);  // purple
		colors.put("F", 0xFFFFC20E);  // yellow
		colors.put("H", 0xFFE2231A);  // red
	}
}
