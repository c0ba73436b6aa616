/*
 * Builds an action button that is drawn as a rounded, borderless, unfocusable icon and sizes it
 * exactly to that icon.
 */
package obtator.feature.welcome;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;

import obtator.jtscomponents.ActionButton;
import obtator.jtscomponents.plaf.LauncherRoundedButtonUI;
import obtator.trader.action.TwsAction;
import trader.common.ImageProvider;

class LauncherIconButton extends ActionButton {
    final SplashScreen splash;

    public LauncherIconButton(final SplashScreen splash, final TwsAction action, ImageProvider images) {
        super(action);
        this.splash = splash;
        setUI(LauncherRoundedButtonUI.createUI(this));
        setIcon(images.getIcon());
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setAlignmentY(Component.TOP_ALIGNMENT);
        setContentAreaFilled(false);
        // Not focusable, so clicking it does not move keyboard focus onto the button.
        setFocusable(false);
        setBorderPainted(false);
        LauncherRoundedButtonUI.setRounded(this, true);
    }
    @Override
    public Dimension getPreferredSize() {
        // A 48 by 48 icon gives a 48 by 48 preferred size, with no insets added. Without an icon,
        // the superclass size is used.
        final Icon icon = getIcon();
        return icon != null ? new Dimension(icon.getIconWidth(), icon.getIconHeight()) : super.getPreferredSize();
    }
}
