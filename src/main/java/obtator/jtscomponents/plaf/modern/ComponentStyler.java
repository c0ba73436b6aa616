package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * Interface for applying UI-specific component styling.
 */
public interface ComponentStyler {

    /**
     * Applies styling to a rounded button.
     *
     * @param button the button to style
     */
    void applyRoundedStyle(AbstractButton button);

    /**
     * Applies styling to a borderless button.
     *
     * @param button the button to style
     */
    void applyBorderlessStyle(AbstractButton button);

    /**
     * Applies styling to a text-only button (no background or border).
     *
     * @param button the button to style
     */
    void applyTextOnlyStyle(AbstractButton button);

    /**
     * Applies styling to a small button.
     *
     * @param button the button to style
     */
    void applySmallStyle(AbstractButton button);

    /**
     * Applies styling to a small button with border.
     *
     * @param button the button to style
     */
    void applySmallBorderedStyle(AbstractButton button);

    /**
     * Applies styling to a password field.
     *
     * @param passwordField the password field to style
     */
    void applyPasswordFieldStyle(JPasswordField passwordField);

    /**
     * Creates a check box with appropriate styling for the UI.
     *
     * @param toggleButtonFont the font to use for the toggle button
     * @return a styled check box
     */
    JCheckBox createCheckBox(Font toggleButtonFont);

    /**
     * Applies a small font size to a component.
     *
     * @param component the component to style
     * @param baseFont the base font to scale/resize from
     */
    void applySmallFont(JComponent component, Font baseFont);

    /**
     * Applies a smaller font size to a component.
     *
     * @param component the component to style
     * @param baseFont the base font to scale/resize from
     */
    void applySmallerFont(JComponent component, Font baseFont);

    /**
     * Applies a base minus one font size to a component.
     *
     * @param component the component to style
     * @param baseFont the base font to scale/resize from
     */
    void applyBaseMinusOneFont(JComponent component, Font baseFont);

    // ========== Font Query Methods ==========
    // Methods for getting fonts without applying them to components
    // ========================================

    /**
     * Returns a small font size for the current UI.
     *
     * @param baseFont the base font to scale/resize from
     * @return a font at small size
     */
    Font smallFont(Font baseFont);

    /**
     * Returns a large font size for the current UI.
     *
     * @param baseFont the base font to scale/resize from
     * @return a font at large size
     */
    Font largeFont(Font baseFont);

    /**
     * Returns a larger font size for the current UI.
     *
     * @param baseFont the base font to scale/resize from
     * @return a font at larger size
     */
    Font largerFont(Font baseFont);

    /**
     * Returns an extra large font size for the current UI.
     *
     * @param baseFont the base font to scale/resize from
     * @return a font at extra large size
     */
    Font extraLargeFont(Font baseFont);

    /**
     * Returns a base minus one font size for the current UI.
     *
     * @param baseFont the base font to scale/resize from
     * @return a font at base minus one size
     */
    Font baseMinusOneFont(Font baseFont);

    /**
     * Returns a base plus one font size for the current UI.
     *
     * @param baseFont the base font to scale/resize from
     * @return a font at base plus one size
     */
    Font basePlusOneFont(Font baseFont);

    /**
     * Derives a font from a base font with a minimum readable size.
     *
     * @param baseFont the base font to derive from
     * @param size the font size to use
     * @return a derived font with minimum size enforcement
     */
    Font deriveFontWithMinSize(Font baseFont, int size);

    /**
     * Applies an icon-only style to a button.
     *
     * @param button the button to style
     */
    void applyIconOnlyStyle(AbstractButton button);
}
