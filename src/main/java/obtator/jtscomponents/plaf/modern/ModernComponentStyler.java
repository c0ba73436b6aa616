/*
 * Styles buttons by putting client properties on them and then installing a new
 * LauncherModernRoundedButtonUI, so every property is already in place when the new UI arrives.
 * Every button method and the password-field method sets JTS_COMPONENT_UI_PROTECTED before calling
 * setUI. The check-box factory builds a wide on/off switch. The font methods all hand the base
 * font to ModernFontSizeSelection.getScaledFont with a size constant and either return the result
 * or set it on the component.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import obtator.jtscomponents.plaf.LauncherPasswordFieldUI;
import obtator.trader.common.ComponentHelper;

/**
 * Modern UI implementation of ComponentStyler.
 * This class provides the concrete implementations of component styling
 * for the modern look and feel.
 */
public class ModernComponentStyler implements ComponentStyler {

    @Override
    public void applyRoundedStyle(AbstractButton button) {
        // No ButtonStyle or ButtonSize is set here, so any values already on the button are kept
        // and the new UI sees them.
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applyBorderlessStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // Each style method only adds its own keys. Calling applySmallStyle and then this method
        // leaves both SMALL and BORDERLESS on the button.
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.BORDERLESS);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applyTextOnlyStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.TEXT_ONLY);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applySmallStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // Only the size is set, so a ButtonStyle put on the button earlier still applies together
        // with SMALL.
        button.putClientProperty("ButtonSize", ModernUIUtils.ButtonSize.SMALL);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applySmallBorderedStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonSize", ModernUIUtils.ButtonSize.SMALL);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.SMALL_BUTTON_WITH_BORDER);
        // Both colors are read from UIManager at call time. If a key is missing, getColor returns
        // null, and putClientProperty with a null value removes any color set before.
        button.putClientProperty("hoverOverColor", UIManager.getColor("ModernlanguageHoverOver.border"));
        button.putClientProperty("borderColor", UIManager.getColor("ModernlanguageButton.border"));
        // The UI is installed last, after all five properties are set.
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applyIconOnlyStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.ICON_ONLY);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applyPasswordFieldStyle(JPasswordField field) {
        // The focus-effect flag is set together with the protection flag before the field's UI is
        // replaced.
        field.putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
        field.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // createUI returns a ComponentUI, so the cast is needed to pass the password-field UI type
        // to setUI.
        field.setUI((LauncherPasswordFieldUI)LauncherPasswordFieldUI.createUI(field));
    }

    @Override
    public JCheckBox createCheckBox(Font toggleButtonFont) {
        // ON/OFF switch with an empty label, using the given font for both states
        ModernOnOffCheckBoxBase checkBox = new ModernOnOffCheckBoxWide(this, "".intern(),
                AbstractOnOffCheckBox.Settings.FLAT_SSL, toggleButtonFont, toggleButtonFont);
        // Focus glow is turned off on the switch before it is returned, so callers get it already
        // configured.
        checkBox.putClientProperty("DISABLE_FOCUS_GLOW", Boolean.TRUE);
        return checkBox;
    }

    // ========== Font Sizing Methods ==========
    // ModernFontSizeSelection provides the scaling calculations.
    // ================================

    @Override
    public void applySmallFont(JComponent component, Font baseFont) {
        // The component's font is replaced outright. Nothing else on the component is changed.
        component.setFont(ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.SMALL));
    }

    @Override
    public void applySmallerFont(JComponent component, Font baseFont) {
        component.setFont(ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.SMALLER));
    }

    @Override
    public void applyBaseMinusOneFont(JComponent component, Font baseFont) {
        component.setFont(ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.BASE_MINUS_ONE));
    }

    @Override
    public Font smallFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.SMALL);
    }

    @Override
    public Font largeFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.LARGE);
    }

    @Override
    public Font largerFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.LARGER);
    }

    @Override
    public Font extraLargeFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.EXTRA_LARGE);
    }

    @Override
    public Font baseMinusOneFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.BASE_MINUS_ONE);
    }

    @Override
    public Font basePlusOneFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.BASE_PLUS_ONE);
    }

    @Override
    public Font deriveFontWithMinSize(Font baseFont, int minSize) {
        // The size is raised to at least 7 before deriving. For example, a size of 5 gives a
        // 7-point font and 12 stays 12. The parameter is used as the requested size, not only as a
        // floor.
        return ComponentHelper.deriveFont(baseFont, Math.max(minSize, 7));
    }
}
