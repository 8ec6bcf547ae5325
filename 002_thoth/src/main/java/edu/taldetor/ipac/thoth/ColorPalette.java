/*
 * Maps a color name to an AWT color by pairing the names and colors arrays index by index, so both
 * arrays must keep the same order and length.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

public class ColorPalette {
	
	private static final String[] names = {
		"Black", "Red", "Green", "Blue", "Orange", "Magenta", "Yellow",
		"Cyan", "Pink", "Gray", "White"
		};
	
	
	private static final Color[] colors = {
		Color.black, Color.red, Color.green, Color.blue, new Color(255, 102, 0),
		Color.magenta, Color.yellow, Color.cyan, Color.pink, Color.gray, Color.white
		};

	
	public static String[] getNames() {
		return names;
	}

	public static Color[] getColors() {
		return colors;
	}
	
	public static Color getColor(String name) {
		
		// The map is rebuilt on every call, and lookup is exact and case-sensitive, so "red"
		// misses and returns dark gray, while a null name throws from Hashtable.
		Map<String, Color> mapColors = new Hashtable<String, Color>();
		for (int i = 0; i < names.length; i++) {
			mapColors.put(names[i], colors[i]);
		}
    	
    	
    	Color color = mapColors.get(name);
    	
    	// In case the name is not found for some reason
    	if (color == null) {
    		color = Color.darkGray;
    	}
    	
		return color;
	}

}
