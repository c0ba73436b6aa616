/*
 * Paints Swing buttons on top of the Metal look and feel as rounded shapes with gradient fills,
 * and leaves concrete subclasses to add extra effects through installEffects and uninstallEffects.
 * installUI makes the button non-opaque, replaces the theme's default background with the
 * secondary one, sets the rounded border, can register a focus ring painter, and records whether
 * the dark theme is active. Each repaint goes through update, which layers the disabled, fill,
 * rollover and pressed backgrounds in that order, the selected state only changing the base color.
 * It then hands off to Metal's paint, which calls back into paintText and paintButtonPressed.
 * Colors come from client properties first, then from UIManager defaults, and are lightened,
 * darkened or faded through ModernColorAdjustment.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalButtonUI;

import mivalia.DontObfuscate;

import obtator.jtscomponents.effect.FocusEffects;
import obtator.jtscomponents.plaf.MnemonicTextPainter;
import obtator.jtscomponents.plaf.Sized;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.ColorUtils;

/**
 * Metal button UI that paints colored rounded buttons.
 * 
 * <p>Button attributes:</p>
 * <ul>
 * <li><b>ButtonSize</b>: The size of the button (SMALL, DEFAULT, LARGE)
 * </ul>
 *
 */
public abstract class AbstractModernRoundedButtonUI extends MetalButtonUI implements DontObfuscate {

    /**
     * Set only in installUI, and paintText fades disabled text only when it is true, so a theme
     * switch shows only after the UI is installed again.
     */
    private boolean m_darkTheme;
        
    /**
     * Pixels cut from the width and height of every rounded background: with the default of 1, a
     * 100x30 button is painted as 99x29.
     */
    protected int getFocusInset() {
        return 1; // 1px
    }

    /**
     * Subclass hooks: installUI calls installEffects after the focus setup, and uninstallUI calls
     * uninstallEffects last, after the border has been reset.
     */
    public abstract void installEffects(JComponent c);
    public abstract void uninstallEffects(JComponent c);

    @Override public void installUI(final JComponent c) {
        // Runs first so Metal installs its defaults, including the background that the check below
        // compares against.
        super.installUI(c);
        // With the focus effect on, the button gets a shared focus listener, the DISABLE_BLUR flag
        // and a FocusRingPainter, which takes the place of paintFocus.
        if (hasFocusEffect(c)) {
            c.addFocusListener(FocusEffects.focusListener());
            c.putClientProperty("DISABLE_BLUR", true);
            FocusEffects.setFocusPainter(c, new FocusRingPainter(this,c));
        }
        installEffects(c);
        // Non-opaque so that Swing does not fill the full rectangle behind the rounded shape.
        c.setOpaque(false);

        Color bg = getThemeColor(c, "ModernButtonDefault.background");
        // A button still carrying the theme's default background gets the secondary one, and any
        // other background is kept; if the theme has no default key, bg is null, equals returns
        // false and nothing changes.
        if (c.getBackground().equals(bg) ) {
            c.setBackground(getThemeColor(c, "ModernsecondaryButton.background"));
        }
        ModernButtonUtils.applyButtonBorder(c);
        m_darkTheme = "dark".equals(ThemeManager.currentName());
    }

    protected boolean hasFocusEffect(final JComponent c) {
      // Any non-null SUPPRESS_FOCUS_EFFECT value turns the focus effect off, even Boolean.FALSE.
      return c.getClientProperty("SUPPRESS_FOCUS_EFFECT") == null;
    }

    @Override public void uninstallUI(final JComponent c) {
        super.uninstallUI(c);
        // Undoes the non-opaque setting and the rounded border from installUI before the subclass
        // removes its effects.
        c.setOpaque(true);
        c.setBorder(UIManager.getBorder("Button.border"));
        uninstallEffects(c);
    }

    @Override public void update(final Graphics g, final JComponent c) {
        AbstractButton button = (AbstractButton) c;
        ButtonModel model = button.getModel();
        Graphics2D g2 = (Graphics2D) g;
        Color backgroundColor = c.getBackground();

        ModernUIUtils.ButtonSize buttonSize = (ModernUIUtils.ButtonSize) c.getClientProperty(
                            "ButtonSize");
        // ButtonStyle is dereferenced whenever one of its flags is consulted, so buttons that
        // reach those checks need it set as a client property.
        ModernUIUtils.ButtonStyle buttonStyle = (ModernUIUtils.ButtonStyle)c.getClientProperty("ButtonStyle");
        int focusInsets = getFocusInset();
        // The disabled branch clears this, so the selected, fill and rollover layers are skipped,
        // while the pressed and text steps at the end still run.
        boolean processed = true;
        if (!c.isEnabled()) {

            Color disabledBackgroundColor = (Color) c.getClientProperty(
                    "ModerndisabledButton.background");

            // With no explicit disabled color, the background becomes its OPACITY_40 variant, with
            // alpha 102, or stays the same where translucency is unsupported.
            Color desiredDisabledBackgroundColor = disabledBackgroundColor != null ? disabledBackgroundColor : ModernColorAdjustment.adjustColor(backgroundColor,
                    ModernColorAdjustment.OPACITY_40);

            // When ColorUtils judges the background and the chosen disabled color similar, the
            // theme's fallback color replaces it if one is defined.
            if (ColorUtils.hasSimilarFormatColor(backgroundColor,
                    desiredDisabledBackgroundColor, ColorUtils.supportsTranslucency())) {
                Color disabledBackgroundFallBack = getThemeColor(c,
                        "ModerndisabledButton.background.fallBack");
                desiredDisabledBackgroundColor = disabledBackgroundFallBack != null ? disabledBackgroundFallBack : desiredDisabledBackgroundColor;
            }

            g.setColor(desiredDisabledBackgroundColor);
            ModernButtonUtils.paintRoundedBackground(g2, 0, 0, c.getWidth() - focusInsets,
                    c.getHeight() - focusInsets, c, buttonSize);
            processed = false;
        }
        // Selection only swaps the base color used by the later layers; nothing is painted here.
        if (processed && model.isSelected()) {
            Color selectedBackgroundColor = (Color) c.getClientProperty(
                    "ModernselectedButton.background");
            backgroundColor = selectedBackgroundColor != null ? selectedBackgroundColor : backgroundColor;
        }
        Color rolloverExtraColor =
            (Color) c.getClientProperty("ModernButton.rolloverExtra.background");
        if (processed && button.isContentAreaFilled() && buttonStyle.renderDefaultBackground()) {
            // Without a rollover extra color, the fill fades from a top that is 20% lighter into
            // the base color; with one, both ends are the base color and the fill is flat.
            Color gradientBackgroundColor = rolloverExtraColor == null ? ModernColorAdjustment.adjustColor(backgroundColor,
                    ModernColorAdjustment.LIGHTEN_20) : backgroundColor;
            paintGradient(c,g2, backgroundColor, gradientBackgroundColor);
            ModernButtonUtils.paintRoundedBackground(g2, 0, 0, c.getWidth() - focusInsets,
                    c.getHeight() - focusInsets, c, buttonSize);
        }
        // The hover layer is drawn over the fill: its base is the rollover extra color if one is
        // given, else the background, lightened 10%, and its top is 20% lighter again.
        if (processed && model.isRollover() && buttonStyle.hoverOverOrPressedHighlight()) {
            Color bgColor = rolloverExtraColor != null ? rolloverExtraColor : backgroundColor;
            bgColor = ModernColorAdjustment.adjustColor(bgColor, ModernColorAdjustment.LIGHTEN_10);
            paintGradient(c,g2, bgColor, ModernColorAdjustment.adjustColor(bgColor,
                    ModernColorAdjustment.LIGHTEN_20));
            ModernButtonUtils.paintRoundedBackground(g2, 0, 0, c.getWidth() -
                    focusInsets, c.getHeight() - focusInsets, c, buttonSize);
        }
        // Idle and hovered buttons stop here, after Metal paints the content with LCD subpixel
        // text antialiasing.
        if (!model.isSelected() && !model.isPressed()) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
            paint(g2, c);
            return;
        }
        // For selected or pressed buttons whose style does not switch text color,
        // paintButtonPressed darkens the component background, and this second pass darkens the
        // possibly selected base color, each by 20% with a 2px stroke.
        if (!buttonStyle.switchTextColorOnHover()) {
            paintButtonPressed(g,button);
            g2.setColor(ModernColorAdjustment.adjustColor(backgroundColor, ModernColorAdjustment.DARKEN_20));
            ((Graphics2D)g).setStroke(new BasicStroke(2));
            ModernButtonUtils.paintRoundedBackground(g2, 0, 0, c.getWidth() -
                    focusInsets, c.getHeight() - focusInsets, c, buttonSize);
        }
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        paint(g2, c);
    }

    private void paintGradient(JComponent c, Graphics2D g2, Color normalBackgroundColor, Color gradientBackgroundColor) {
        // Only sets the paint, which callers then fill: the lighter color at y=0 blends into the
        // base color at a fifth of the height and stays solid below; a height of 30 gives 6, and
        // heights under 5 give 0.
        Rectangle b = c.getBounds();
        int torsoHeight = c.getHeight() * 20 / 100;
        g2.setPaint(
                new GradientPaint(b.x, 0,
                        gradientBackgroundColor,
                        b.x, torsoHeight,
                        normalBackgroundColor));
    }

    @Override protected void paintText(final Graphics g, final AbstractButton b,final
            Rectangle labelRect,final String text) {

        ModernUIUtils.ButtonStyle buttonStyle = (ModernUIUtils.ButtonStyle)b.getClientProperty("ButtonStyle");
        if (!b.isEnabled()) {
            // Disabled text keeps the foreground color, faded to OPACITY_40 only in the dark
            // theme.
            paintLabel(g,b,labelRect,text,m_darkTheme ? ModernColorAdjustment.adjustColor(b.getForeground(),
                    ModernColorAdjustment.OPACITY_40) : b.getForeground());
            return;
        }
        if (!buttonStyle.switchTextColorOnHover())  {
            paintLabel(g,b,labelRect,text,b.getForeground());
            return;
        }
        Color textHighlightColor = getThemeColor(b, "ModerngrayText.foreground04");
        ButtonModel model = b.getModel();
        // Hover without press gives primary text, or the foreground for text-only styles; hover
        // with press gives the gray highlight darkened 20%, except for text-only styles; no press
        // gives the gray highlight; any other press gives the foreground for text-only styles and
        // the gray highlight otherwise.
        if (model.isRollover() && !model.isPressed() && !buttonStyle.textOnly()) {
            paintLabel(g,b,labelRect,text,getThemeColor(b, "ModernprimaryText.foreground"));
        } else if ((model.isRollover() && !model.isPressed() && buttonStyle.textOnly())) {
            paintLabel(g,b,labelRect,text, b.getForeground());
        } else if (model.isRollover() && model.isPressed() && !buttonStyle.textOnly()) {
            paintLabel(g,b,labelRect,text,ModernColorAdjustment.adjustColor(textHighlightColor,
                    ModernColorAdjustment.DARKEN_20));
        } else if (!model.isPressed()) {
            paintLabel(g,b,labelRect,text,textHighlightColor);
        } else if (buttonStyle.textOnly()) {
            paintLabel(g, b, labelRect, text, b.getForeground());
        } else {
            paintLabel(g,b,labelRect,text,textHighlightColor);
        }
    }

    private static Color getThemeColor(JComponent c, String desiredColor) {
        // The component's client property wins over the UIManager default of the same key; the
        // result is null if neither is set.
        Color color = (Color)c.getClientProperty(desiredColor);
        return color != null ? color : UIManager.getDefaults().getColor(desiredColor);
    }

    private void paintLabel(Graphics g, AbstractButton b,Rectangle labelRect,String text,Color foreground) {
        // Draws at the label rectangle's baseline, y plus the font ascent, and passes the button's
        // displayed mnemonic index to MnemonicTextPainter.
        FontMetrics fm = b.getFontMetrics(g.getFont());
        int displayedMnemonicIndex = b.getDisplayedMnemonicIndex();

        g.setColor(foreground);

        MnemonicTextPainter.drawMnemonicString(g, text, displayedMnemonicIndex,
                labelRect.x, labelRect.y + fm.getAscent());
    }

    @Override protected void paintButtonPressed(Graphics g, AbstractButton b) {
        ModernUIUtils.ButtonStyle buttonStyle = (ModernUIUtils.ButtonStyle)b.getClientProperty("ButtonStyle");
        // Draws only for styles with a pressed highlight on buttons that fill their content area,
        // with the same focus inset as the other layers.
        if(!(buttonStyle.hoverOverOrPressedHighlight() && b.isContentAreaFilled())) {
            return;
        }
        g.setColor(ModernColorAdjustment.adjustColor(b.getBackground(), ModernColorAdjustment.DARKEN_20));
        ((Graphics2D)g).setStroke(new BasicStroke(2));
        ModernUIUtils.ButtonSize buttonSize = (ModernUIUtils.ButtonSize) b.getClientProperty("ButtonSize");
        ModernButtonUtils.paintRoundedBackground(g, 0, 0, b.getWidth() -
                getFocusInset(), b.getHeight() - getFocusInset(), b, buttonSize);
    }

    /**
     * Left empty so that Metal draws no focus rectangle; focus is shown by the FocusRingPainter
     * that installUI registers when the effect is enabled.
     */
    @Override protected void paintFocus(final Graphics g,final AbstractButton b, Rectangle viewRect,
                                        Rectangle textRect, Rectangle iconRect) {}

    public static int getRoundedCornerSize(final Component c) {
        // Components implementing Sized report their index, and any other component gets 0.
        return c instanceof Sized ? ((Sized) c).getIndex() : 0;
    }
}
