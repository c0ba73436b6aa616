/*
 * Hands out one shared ClientFonts from getInstance and derives fonts from a given base font:
 * point sizes, a scale factor, bold headers and bold buttons, and the label font scaled by Dimens.
 * The apply and style methods change a component in place, so they work on components already
 * built. styleLinkButton combines the flat look of applyStyle with hiding the focus ring.
 */
package obtator.jclient;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

import obtator.Dimens;

/**
 * Fonts and plain styling of the login window's components, scaled with the UI scale.
 */
public class ClientFonts {

    private static final ClientFonts INSTANCE = new ClientFonts();

    public static ClientFonts getInstance() {
        return INSTANCE;
    }

    /** The font at the given point size. */
    public Font deriveFont(Font font, int size) {
        return font.deriveFont((float) size);
    }

    /** The font scaled by the given factor. */
    public Font deriveFont(Font font, float scale) {
        // Multiplies the current size, so a 12-point font with factor 1.5 becomes 18 points.
        return font.deriveFont(font.getSize2D() * scale);
    }

    public Font scale(Font font) {
        return deriveFont(font, Dimens.getScale());
    }

    public Font deriveHeaderFont(Font font) {
        return font.deriveFont(Font.BOLD);
    }

    public Font toButtonFont(Font font) {
        return font.deriveFont(Font.BOLD);
    }

    public void applyFont(JComponent component, Font font) {
        component.setFont(font);
    }

    public void applyFontWithStyle(JComponent component, Font font) {
        // Keeps the component's current style, so a bold component stays bold; a component with no
        // font yet gets the plain style.
        component.setFont(font.deriveFont(component.getFont() == null ? Font.PLAIN : component.getFont().getStyle()));
    }

    public void applyTitleFont(JComponent component) {
        // Starts from the look-and-feel's label font, scales it, then makes it bold.
        component.setFont(deriveHeaderFont(scale(UIManager.getFont("Label.font"))));
    }

    /** Flat look: no border or filled background. */
    public void applyStyle(JComponent component) {
        component.setOpaque(false);
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).setContentAreaFilled(false);
            ((AbstractButton) component).setBorderPainted(false);
        }
    }

    public void styleButton(AbstractButton button) {
        button.setFocusPainted(false);
    }

    public void styleLinkButton(AbstractButton button) {
        applyStyle(button);
        button.setFocusPainted(false);
    }
}
