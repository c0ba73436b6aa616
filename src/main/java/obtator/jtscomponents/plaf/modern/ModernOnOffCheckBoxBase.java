/*
 * Abstract check box drawn as an on/off switch. The constructor stores the Settings and font,
 * makes the box transparent with white text, and installs an OnOffIcon for each button state
 * through applySettings. Since applySettings runs from the base constructor, subclass fields are
 * still unset at that point, so a subclass whose overrides depend on them must call applySettings
 * again after assigning them. Static helpers fill the top or bottom half of a pill shape and
 * center a string. A static array, set at class load and replaceable through setStrings, gates
 * parts of applySettings, getFontSize and ModernButtonUtils.
 */
package obtator.jtscomponents.plaf.modern;

import static obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.State.PRESSED;
import static obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.State.SELECTED;
import static obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.State.UNSELECTED;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import obtator.trader.common.tag.MessageTags;

public abstract class ModernOnOffCheckBoxBase extends JCheckBox {

	public static final float ICON_SIZE = 13f;
	/**
	 * The fraction arrays rise from 0 to 1, as gradient paints require. SHADOW_COLORS goes from
	 * opaque black to black at alpha 64 of 255.
	 */
	static final float[] TRACK_GRADIENT_FRACTIONS = {0f, .4f, .6f, 1f};
	static final float[] ON_OFF_FRACTIONS = {0f, 1f};
	static final float[] SHADE_FRACTIONS = {0f, .7f, .9f, 1f};
	static final Color[] SHADOW_COLORS = {Color.BLACK, new Color(0, 0, 0, 64)};

	/**
	 * The labels are uppercased once at construction; setOnText and setOffText store text as
	 * given, without uppercasing.
	 */
	protected String onText = MessageTags.ON.getText().toUpperCase();
	protected String offText = MessageTags.OFF.getText().toUpperCase();

	public void setOnText(String onText) {
		this.onText = onText;
	}

	public void setOffText(String offText) {
		this.offText = offText;
	}

	protected Font font;

	public abstract Font getLabelFont();

	protected final AbstractOnOffCheckBox.Settings settings;

	public ModernOnOffCheckBoxBase(String text, AbstractOnOffCheckBox.Settings settings, Font font) 
	{
		super(text);
		this.settings = settings;
		this.font = font;
		setOpaque(false);
		setForeground(Color.WHITE);
		applySettings(settings);
	}


	/**
	 * Installs the on/off icons for each button state from the given settings.
	 * @param settings - Settings specifying colors.
	 */
	public void applySettings(AbstractOnOffCheckBox.Settings settings) 
	{
		// The plain icon is always installed. The state icons follow only when the shared array is
		// non-null, and the pressed icon only when the settings give a pressed schema. Rollover
		// icons use the light schema and disabled icons the disabled schema.
		String[] strings = ModernOnOffCheckBoxBase.getStrings();
		setIcon(new OnOffIcon(this, UNSELECTED, settings.defaultSchema()));
		if (strings != null) {
			if (settings.pressedSchema() != null)
				setPressedIcon(new OnOffIcon(this, PRESSED, settings.pressedSchema()));
			setSelectedIcon(new OnOffIcon(this, SELECTED, settings.defaultSchema()));
			setRolloverIcon(new OnOffIcon(this, UNSELECTED, settings.lightSchema()));
			setRolloverSelectedIcon(new OnOffIcon(this, SELECTED, settings.lightSchema()));
			setDisabledIcon(new OnOffIcon(this, UNSELECTED, settings.disabledSchema()));
			setDisabledSelectedIcon(new OnOffIcon(this, SELECTED, settings.disabledSchema()));
		}
	}


	public Icon createIcon(AbstractOnOffCheckBox.State state, AbstractOnOffCheckBox.Schema schema) 
	{
		return new OnOffIcon(this, state, schema);
	}


	/**
	 * The default triples the size; subclasses can override this with a font-based value.
	 */
	protected int scaleSize(int size) 
	{ 
		return size * 3; 
	}


	protected boolean isFontMissing() 
	{ 
		return font == null; 
	}


	/**
	 * Falls back to 12 when no font was given, so callers need not check isFontMissing first.
	 */
	protected int getFontSize() 
	{
		String[] strings = ModernOnOffCheckBoxBase.getStrings();
		Font f = font;
		if (strings != null && font == null) return 12;
		return f.getSize();
	}


	/**
	 * Fills the top half of a pill: quarter arcs at both ends and a half-height rectangle between
	 * them. With width 40 and height 10, the arcs sit at x and 29 and the rectangle is 30 wide and
	 * 5 tall, starting at 5. The right arc and rectangle positions are computed from width and
	 * height alone.
	 */
	public static void fillTopRoundRect(Graphics2D g2, int x, int y, int width, int height) 
	{
		g2.fillArc(x, y, height, height, 90, 90);
		g2.fillArc(width - height - 1, y, height, height, 0, 90);
		g2.fillRect(height/2, y, width - height, height/2);
	}


	/**
	 * Mirrors fillTopRoundRect with the lower quarter arcs and a rectangle in the lower half.
	 */
	public static void fillBottomRoundRect(Graphics2D g2, int x, int y, int width, int height) 
	{
		g2.fillArc(x, y, height, height, 180, 90);
		g2.fillArc(width - height - 1, y, height, height, 270, 90);
		g2.fillRect(height/2, y + height/2, width - height, height/2);
	}


	public static void drawCenteredString(Graphics2D g2, int x, int y, int width, int height, String s, Font font) 
	{
		FontMetrics fm = g2.getFontMetrics(font);
		int stringWidth = fm.stringWidth(s);
		int textHeight = fm.getAscent() + fm.getDescent();
		// The baseline is the top plus the ascent plus half the spare height, with an odd text
		// height first rounded down to even. With height 20, ascent 11 and descent 4, text height
		// 15 becomes 14, the spare is 6, and the baseline is y + 14.
		g2.drawString(s, x + (width - stringWidth) / 2, y + fm.getAscent() + (height - textHeight - textHeight % 2) / 2);
	}

	/**
	 * Shared by every caller of getStrings, and callers here only test it for null. Replacing it
	 * with setStrings changes all on/off boxes and the button helpers at once.
	 */
	private static String[] strings;

	static {
		setStrings(new String[4]);
	}

	public static void setStrings(String[] strings) {
		ModernOnOffCheckBoxBase.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}

}
