package obtator.jtscomponents.plaf;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;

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
        if (window instanceof RootPaneContainer) {
            applyTo((RootPaneContainer) window);
        }
        UiUpdater.refreshUi(window);
    }

    @Override
    public void applyTo(RootPaneContainer container) {
        container.getRootPane().setBackground(ThemeManager.currentPrimaryPallet().background());
        container.getContentPane().setBackground(ThemeManager.currentPrimaryPallet().background());
    }
}
