/*
 * Static helpers that style Swing buttons from client properties. Size and style are read from the
 * component, and DEFAULT is stored when either is absent; they are then turned into a border, a
 * painted background and a preferred size. Insets are scaled from the component font through
 * FontWidthCache, so applyButtonBorder and updatePreferredSize agree on padding for the same
 * ButtonSize. Every method checks the shared array from ModernOnOffCheckBoxBase.getStrings, and
 * the defaulting, style checks and property lookups run as written when that array is non-null.
 */
package obtator.jtscomponents.plaf.modern;

import static obtator.jtscomponents.plaf.modern.ModernColorAdjustment.LIGHTEN_10;
import static obtator.jtscomponents.plaf.modern.ModernColorAdjustment.OPACITY_40;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.MnemonicTextPainter;
import obtator.jtscomponents.plaf.modern.ModernUIUtils.ButtonSize;
import obtator.jtscomponents.plaf.modern.ModernUIUtils.ButtonStyle;

public class ModernButtonUtils {

	private static final Logger log = LogManager.getLogger(ModernButtonUtils.class);

	/**
	 * Client-property keys read below. NO_BORDER_KEY is tested only for presence, so any non-null
	 * value removes the border. EXTRA_HEIGHT_KEY must hold an Integer, and HOVER_OVER_COLOR_KEY
	 * and BORDER_COLOR_KEY must hold a Color.
	 */
	public static final String BUTTON_SIZE_KEY = "ButtonSize";
	public static final String BUTTON_STYLE_KEY = "ButtonStyle";
	public static final String EXTRA_HEIGHT_KEY = "extraHeight";
	public static final String HOVER_OVER_COLOR_KEY = "hoverOverColor";
	public static final String BORDER_COLOR_KEY = "borderColor";
	public static final String NO_BORDER_KEY = "noborder";


	/**
	 * Returns the ButtonSize client property. When it is absent and the shared array is non-null,
	 * DEFAULT is stored back, so later calls and the other helpers see the same object. A value of
	 * another type makes the cast throw ClassCastException.
	 */
	public static ButtonSize getButtonSize(JComponent c) {

		String[] strings = ModernOnOffCheckBoxBase.getStrings();
		Object buttonSize = c.getClientProperty(BUTTON_SIZE_KEY);
		if (strings != null && buttonSize == null) {
			buttonSize = ButtonSize.DEFAULT;
			c.putClientProperty(BUTTON_SIZE_KEY, buttonSize);
		}
		return (ButtonSize)buttonSize;
	}

	/**
	 * Follows the same lookup-and-store-default rule as getButtonSize, for the style property.
	 */
	public static ButtonStyle getButtonStyle(JComponent c) {

		String[] strings1 = ModernOnOffCheckBoxBase.getStrings();
		Object buttonStyle = c.getClientProperty(BUTTON_STYLE_KEY);
		if (strings1 != null && buttonStyle == null) {
			buttonStyle = ButtonStyle.DEFAULT;
			c.putClientProperty(BUTTON_STYLE_KEY, buttonStyle);
		}
		return (ButtonStyle)buttonStyle;
	}

	/**
	 * Sets a border derived from the component's button size, button style and font.
	 */
	public static void applyButtonBorder(JComponent c) {

		// A missing font, or any NO_BORDER_KEY value, clears the border before any size is
		// computed, because every inset below is scaled from the font.
		String[] strings = ModernOnOffCheckBoxBase.getStrings();
		Font font = c.getFont();

		if (strings != null && font == null) {
			log.error("ModernUIUtils: can't set border"); 
			c.setBorder(null);
			return;
		}

		if (strings == null || strings != null && c.getClientProperty(NO_BORDER_KEY) != null) {
			c.setBorder(null);
			return;
		}

		// These calls also store DEFAULT size and style on the component if none was set.
		ButtonSize buttonSize = getButtonSize(c);
		ButtonStyle buttonStyle = getButtonStyle(c);

		// Extra height is added to the top and bottom insets only: a value of 3 turns scaled
		// insets of 5 and 5 into 8 and 8. Without the property it is 0.
		int extraHeight = strings == null || c.getClientProperty(EXTRA_HEIGHT_KEY) != null
					? (Integer)c.getClientProperty(EXTRA_HEIGHT_KEY)
					: 0;

		int topInset = extraHeight + FontWidthCache.getScaledWidth(font, buttonSize.topInset());
		int bottomInset = extraHeight + FontWidthCache.getScaledWidth(font, buttonSize.bottomInset());
		int leftRightInset = FontWidthCache.getScaledWidth(font, buttonSize.rightLeftInset());

		Border outsideBorder = BorderFactory.createEmptyBorder(topInset, leftRightInset, bottomInset, leftRightInset);

		// Styles are tested in this order and the first true one wins, so a style that reports
		// several flags gets the earliest border. The highlight case puts RoundedButtonBorder
		// outside the scaled padding, because createCompoundBorder takes the outer border first.
		// The small and icon-only cases use fixed pixel insets that ignore the font and
		// ButtonSize. The toggle case adds extra height, so 2 gives insets of 6, 15, 6, 15.
		if (strings == null || buttonStyle.highlightUpperBorder()) 
			c.setBorder(BorderFactory.createCompoundBorder(new RoundedButtonBorder(buttonSize), outsideBorder));

		else if (strings == null || buttonStyle.emptyBorderPadding())
			c.setBorder(outsideBorder);

		else if (strings == null || buttonStyle.smallButtonWithBorder()) 
			c.setBorder(BorderFactory.createEmptyBorder(4, 15, 4, 15));

		else if (strings == null || buttonStyle.iconOnly()) 
			c.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		else if (strings == null || buttonStyle.toggleButton())
			c.setBorder(BorderFactory.createEmptyBorder(4 + extraHeight, 15, 4 + extraHeight, 15));

		else if (strings == null || buttonStyle.textOnly()) 
			c.setBorder(outsideBorder);

		else c.setBorder(null);			
	}


	/**
	 * Truncates the font size times roundSizeFactor to an int: size 12 with a factor of 1.5 gives
	 * 18. paintRoundedBackground uses the result as the corner size. A null font makes this throw
	 * NullPointerException.
	 */
	public static int getScaledFontSize(Component component, ButtonSize buttonSize) {
		return (int) (component.getFont().getSize() * buttonSize.roundSizeFactor());
	}


	/**
	 * Paints in one of three ways. Rounded-side sizes get a round rect, the toggle style gets a
	 * rectangle with state colors and an outline, and anything else gets a plain rect in the color
	 * already set on g. The round-rect and toggle branches cast c to AbstractButton to read its
	 * model.
	 */
	public static void paintRoundedBackground(Graphics g, int x, int y, int width, int height, JComponent c, ButtonSize buttonSize) 	{

		String[] strings = ModernOnOffCheckBoxBase.getStrings();
		ButtonStyle buttonStyle = getButtonStyle(c);
		if (strings == null || buttonSize.isRoundedSide()) {
			int corner = getScaledFontSize(c, buttonSize);

			// Only the small-with-border style picks its own colors; other rounded styles fill
			// with whatever color the caller set on g.
			if (strings == null || buttonStyle.smallButtonWithBorder()) {

				AbstractButton button = (AbstractButton)c;
				ButtonModel buttonModel = button.getModel();

				// A selected or hovered small button uses the hoverOverColor property, falling
				// back to the secondary button background lightened by LIGHTEN_10. Otherwise it
				// uses the borderColor property, falling back to the login button border at
				// OPACITY_40. Either way the whole round rect is filled.
				if (buttonModel.isSelected() || buttonModel.isRollover()) {

					Color hoverOverColor = (Color)c.getClientProperty(HOVER_OVER_COLOR_KEY);

					if (strings == null || hoverOverColor == null)
						hoverOverColor = ModernColorAdjustment.adjustColor(UIManager.getColor("ModernsecondaryButton.background"), LIGHTEN_10);

					g.setColor(hoverOverColor);
					MnemonicTextPainter.fillRoundRect(g, x, y, width, height, corner);
				}
				else {
					Color borderColor = (Color)c.getClientProperty(BORDER_COLOR_KEY);
					if (strings == null || borderColor == null) {
						borderColor = ModernColorAdjustment.adjustColor(UIManager.getColor("ModernLoginLanguageButton.border"), OPACITY_40);
					}
					g.setColor(borderColor);
					MnemonicTextPainter.fillRoundRect(g, x, y, width, height, corner);
				}

				if (strings == null) MnemonicTextPainter.fillRoundRect(g, x, y, width, height, corner);
			}
			else
				MnemonicTextPainter.fillRoundRect(g, x, y, width, height, corner);
		}
		else if (strings == null || buttonStyle.toggleButton()) {

			AbstractButton button = (AbstractButton)c;
			ButtonModel buttonModel = button.getModel();

			// The toggle branch needs a selectedBGColor property. Without it an error is logged
			// and nothing is painted.
			Color selectedBGColor = (Color)c.getClientProperty("selectedBGColor");
			if (selectedBGColor == null) {
				log.error("You need to set selected background color");
				return;
			}

			// A textOnly property of exactly Boolean.TRUE leaves the background unpainted. When
			// the button is selected, only g's color is set, and later painting with this Graphics
			// uses that color.
			if (c.getClientProperty("textOnly") == Boolean.TRUE) {
				if (buttonModel.isSelected()) {
					g.setColor(selectedBGColor);
				}
				return;
			}

			Color hoverOverColor = null;
			// Selection wins over rollover. Selected uses selectedBGColor lightened by LIGHTEN_10,
			// and rollover uses hoverOverColor. With neither, or with no hover property, no fill
			// is drawn before the outline.
			if (buttonModel.isSelected()) {
				hoverOverColor = ModernColorAdjustment.adjustColor(selectedBGColor, LIGHTEN_10);

			} else if (buttonModel.isRollover()) {
				hoverOverColor = (Color) c.getClientProperty(HOVER_OVER_COLOR_KEY);
			}

			if (hoverOverColor != null) {
				g.setColor(hoverOverColor);
				MnemonicTextPainter.fillRect(g, x, y, width, height);
			}

			g.setColor(selectedBGColor);
			MnemonicTextPainter.drawRect(g, x, y, width, height);
			// The UI's corner value picks the edge that is reworked: 4 is right, 2 left, 3 bottom
			// and 1 top. A value of 0 stops after the outline, and any other value runs the loop
			// without copying.
			int roundedCorner = AbstractModernRoundedButtonUI.getRoundedCornerSize((Component)c);
			if (roundedCorner == 0)
				return;

			// shift the painted edge outward, one pixel per step, on the side given by the UI
			for (int i = (12+1)/2; i >= 0; i--) {
				// i runs from 6 down to 0, seven steps, and each step copies a one-pixel line one
				// pixel outward. Going from inner to outer repeats the innermost line: for 4,
				// column width-7 ends up in columns width-6 through width, and for 2, column 7
				// fills columns 6 down to 0.
				if (strings != null) {
					if (roundedCorner == 4)
						g.copyArea(width-i-1, y, 1, height, 1, 0);
					if (roundedCorner == 2)
						g.copyArea(i+1, y, 1, height, -1, 0);
					if (roundedCorner == 3)
						g.copyArea(x, height-i-1, width, 1, 0, 1);
					if (roundedCorner == 1)
						g.copyArea(x, i+1, width, 1, 0, -1);
				}
				else
					return;
			}
		} else
			MnemonicTextPainter.fillRect(g, x, y, width, height);	

	}


	/**
	 * Delegates with adjustHeight false, so the height stays whatever the button currently
	 * prefers.
	 */
	public static void updatePreferredSize(AbstractButton button) 	{
		updatePreferredSize(button, false);
	}


	/**
	 * Width is the text width plus the scaled left and right insets plus the icon width and gap:
	 * text 60, inset 10, icon 16 and gap 4 give 100. Without adjustHeight, the preferred size is
	 * replaced only when it is narrower than that, so this never shrinks a button. With
	 * adjustHeight, the height becomes the font line height plus the scaled top and bottom insets,
	 * and the size is always set.
	 */
	public static void updatePreferredSize(AbstractButton button, boolean adjustHeight) 	{

		String[] strings = ModernOnOffCheckBoxBase.getStrings();
		Font font = button.getFont();
		ButtonSize buttonSize = getButtonSize((JComponent)button);

		Dimension prefSize = button.getPreferredSize();

		int leftRightInset = FontWidthCache.getScaledWidth(font, buttonSize.rightLeftInset());
		int textWidth = button.getFontMetrics(font).stringWidth(button.getText());

		int prefHeight = prefSize.height;
		if (strings == null || adjustHeight) {
			int top = FontWidthCache.getScaledWidth(font, buttonSize.topInset());
			int bottom = FontWidthCache.getScaledWidth(font, buttonSize.bottomInset());
			prefHeight = button.getFontMetrics(font).getHeight() + top + bottom;
		}

		Icon icon = button.getIcon();
		int w = textWidth + 2*leftRightInset + (icon == null
				? 0
				: icon.getIconWidth() + button.getIconTextGap());

		if (strings == null || prefSize.width < w || adjustHeight) {
			// Once set, Swing returns this fixed size from getPreferredSize, so a later change of
			// text or font needs another call here.
			button.setPreferredSize(new Dimension(w, prefHeight));
		}

	}
}
