/*
 * Holds shared classic colour constants and a static style-argument array that
 * ClassicThemeDefaults reads and may replace while installing defaults.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

public class ClassicColors {

	public static final Color PALETTE_BLUE = new Color(0x6382BF);
	public static final Color PALETTE_SLATE = new Color(0xA3B8CC);
	public static final Color PALETTE_PALE_BLUE = new Color(0xB8CFE5);
	public static final Color PALETTE_DEEP_BLUE = new Color(0x7A8A99);
	public static final Color PALETTE_SOFT_BLUE = new Color(0xB8CFE5);
	public static final Color PALETTE_OFF_WHITE = new Color(0xEEEEEE);
	public static final Color PALETTE_GRAY = new Color(0x999999);
	public static final Color PALETTE_DARK_GRAY = new Color(0x999999);
	/**
	 * Starts as a two-element array of nulls, so it stays non-null until a caller passes null. The
	 * setter stores the array by reference and the getter returns it the same way.
	 */
	private static String[] styleArgs = new String[2];

	public static void setStyleArgs(String[] theStyleArgs) {
		styleArgs = theStyleArgs;
	}

	public static String[] getStyleArgs() {
		return styleArgs;
	}

  }
