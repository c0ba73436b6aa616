/*
 * Borderless, unfocusable button drawn by LauncherRoundedButtonUI and marked rounded, showing a
 * keyboard icon picked by theme. Its preferred size is the icon's size, so no extra padding is
 * reserved.
 */
package obtator.jclient;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;

import trader.common.ImageProvider;
import obtator.jtscomponents.ActionButton;
import obtator.jtscomponents.plaf.LauncherRoundedButtonUI;
import obtator.trader.action.TwsAction;
import obtator.trader.common.KeyboardIcons;

class RoundedIconButton extends ActionButton {
        public RoundedIconButton(TwsAction act) {
            super(act);

            setUI(LauncherRoundedButtonUI.createUI(this));
            setIcon(getThemeIcon().getIcon());
            setAlignmentX(Component.LEFT_ALIGNMENT);
            setAlignmentY(Component.TOP_ALIGNMENT);
            setContentAreaFilled(false);
            setFocusable(false);
            setBorderPainted(false);
            LauncherRoundedButtonUI.setRounded(this, true);

        }

        @Override
        public void updateUI(){
            // The icon is picked again after every UI update, so a theme switch changes it between
            // dark and light.
            super.updateUI();
            setIcon(getThemeIcon().getIcon());
        }

        @Override
        public Dimension getPreferredSize() {
            // Without an icon the normal button size is used.
            Icon icon = getIcon();
            return icon != null ? new Dimension(icon.getIconWidth(), icon.getIconHeight()) : super.getPreferredSize();
        }

        private ImageProvider getThemeIcon(){
            // Only the exact theme name "dark" gives the dark icon; any other name, or null, gives
            // the light one.
            final boolean isDark = "dark".equals(obtator.jtscomponents.plaf.ThemeManager.currentName());
            return isDark ?  KeyboardIcons.DARK_ICON : KeyboardIcons.LIGHT_ICON;
        }
    }
