/*
 * Base for the light classic pallets. Subclasses supply four shade steps and the remaining
 * BasePallet colours. This class maps the steps to lightest, lighter, darker and darkest, fixes
 * the error, warning, highlight and shadow colours, and reports isDark as false. It also provides
 * shiftColor, which subclasses use to derive their steps from one base colour.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

import obtator.jtscomponents.plaf.BasePallet;

public abstract class ClassicPalette extends BasePallet
{
	protected static final int ROW_HEIGHT = 20;
	
	protected abstract Color primaryColor();
	protected abstract Color secondaryColor();
	protected abstract Color tertiaryColor();
	protected abstract Color quaternaryColor();

	private static final Color RED_COLOR = Color.RED;
	private static final Color YELLOW_COLOR = Color.YELLOW;
	private static final Color LIGHT_GRAY_COLOR = new Color(0xD7,0xD7,0xD7);
	private static final Color NEAR_WHITE_COLOR = new Color(0xFA,0xFA,0xFA);
	
	/**
	 * These are final, so a subclass changes them only through the four abstract steps.
	 */
	public final Color lightest() { return primaryColor(); }
	public final Color lighter() { return secondaryColor(); }
	public final Color darker() { return tertiaryColor(); }
	public final Color darkest() { return quaternaryColor(); }
	public final Color error() {  return RED_COLOR; }
	public final Color warning() { return YELLOW_COLOR; }
	public final Color highlight() { return LIGHT_GRAY_COLOR; }
	public final Color shadow() { return NEAR_WHITE_COLOR; }
	public final boolean isDark() { return false; }
	public Color contrast() { return tertiaryColor(); }
	public Color veryContrast() { return quaternaryColor(); }
        @Override
	public Color inverseContrast() { return secondaryColor(); }
	@Override
        public Color inverseVeryContrast() { return primaryColor(); }
        @Override
	public Color lowContrastOnLight() { return inverseVeryContrast(); }
	
	/**
	 * Adds n to each channel and clamps the result to 0..255. Alpha is not carried over, so the
	 * result is opaque. For example, 214 shifted by 41 gives 255, and shifted by 60 it would also
	 * clamp to 255.
	 */
	protected static Color shiftColor(Color c, int n) {
		return new Color(addClamped(c.getRed(), n), addClamped(c.getGreen(), n),
			addClamped(c.getBlue(), n));
	}
	protected static int addClamped(int value, int n) {
		value += n;
		value = Math.min(value, 0xFF);
		value = Math.max(value, 0);
		return value;
	}
}
