/*
 * Applies the current look and feel and theme to whole windows. decorate refreshes a window's UI
 * through UiUpdater and then, for windows with a root pane, sets the theme background through
 * applyTo. showMessage shows a modal message dialog and runs the callback only after the dialog is
 * closed.
 */
package obtator.jtscomponents.plaf;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;

import obtator.jtscomponents.plaf.modern.RootPaneCustomizer;

/**
 * Brings windows in line with the installed look and feel and theme.
 */
public class LookAndFeelDecorator implements WindowHelper, RootPaneCustomizer {

    @Override
    public void showMessage(Window ancestor, String message, Runnable callback) {
        JOptionPane.showMessageDialog(ancestor, message);
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void decorate(Window window) {
        UiUpdater.refreshUi(window);
        if (window instanceof RootPaneContainer) {
            applyTo((RootPaneContainer) window);
        }
    }

    @Override
    public void applyTo(RootPaneContainer container) {
        // Only theme-given backgrounds are replaced; colours the window set itself stay.
        ColorUIResource background = new ColorUIResource(ThemeManager.currentPrimaryPallet().background());
        if (container.getRootPane().getBackground() instanceof UIResource) {
            container.getRootPane().setBackground(background);
        }
        if (container.getContentPane().getBackground() instanceof UIResource) {
            container.getContentPane().setBackground(background);
        }
    }
}
