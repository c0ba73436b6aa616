/*
 * A JFrame that takes over another window's content. setContent stores the window, applies the
 * panel settings, replaces the close handling, and then calls the abstract buildContent.
 * Subclasses typically call createContentPanel, which moves the window's content pane into a
 * transparent panel and remembers it as disposableContent. The root pane comes from
 * createRootPane, and resizes go through ResizeListener to handleResize.
 */
package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

import obtator.trader.common.ComponentHelper;

/**
 * A frame that hosts the content of another window over a background image or colour.
 */
public abstract class BackgroundPainter extends JFrame {
    protected Image backgroundImage;
    protected Color backgroundColor;
    protected Color paintColor;
    /** The hosted content; destroyed with the frame when it is Destroyable. */
    protected Object disposableContent;
    private Window window;
    /** Runs the current close action; replaced when the frame shows other content. */
    private RunOnCloseListener closeListener;

    protected BackgroundPainter() {
        // The listener is registered once for the life of the frame.
        addComponentListener(new ResizeListener(this));
    }

    /** Builds the frame content around the given window's content. */
    protected abstract void buildContent(Window window, PanelSettings settings);

    /** Shows the content of the window in this frame, as the settings describe. */
    public void setContent(Window window, PanelSettings settings) {
        this.window = window;
        // A null colour or image in the settings keeps the previous one, so switching content does
        // not clear it.
        if (settings.getBackground() != null) {
            backgroundColor = settings.getBackground();
        }
        if (settings.getBackgroundImage() != null) {
            backgroundImage = settings.getBackgroundImage();
        }
        setDefaultCloseOperation(settings.getCloseOperation());
        if (settings.getCloseAction() != null) {
            // Removing the old listener first keeps only one close action active; removing null on
            // the first call does nothing in AWT. Settings without a close action leave the
            // previous listener and binding in place.
            removeWindowListener(closeListener);
            closeListener = new RunOnCloseListener(this, settings.getCloseAction());
            addWindowListener(closeListener);
            // Escape, bound on the window whose content moves here, does what closing does
            ComponentHelper.bindCancelAction(this, e -> settings.getCloseAction().run());
        }
        buildContent(window, settings);
    }

    /** Moves the content pane of the window into a transparent panel. */
    protected JComponent createContentPanel(Window window) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        if (window instanceof RootPaneContainer) {
            Container content = ((RootPaneContainer) window).getContentPane();
            ((RootPaneContainer) window).setContentPane(new JPanel());
            panel.add(content, BorderLayout.CENTER);
            // Only RootPaneContainer windows give up content; other windows give an empty panel
            // and leave disposableContent unchanged.
            disposableContent = content;
        }
        return panel;
    }

    /** The window whose content is shown. */
    public Window getWindow() {
        return window;
    }

    public void repack() {
        pack();
        // A null argument centres the frame on the screen.
        setLocationRelativeTo(null);
    }

    void handleResize() {
        revalidate();
        repaint();
    }

    protected void releaseResources() {
        getContentPane().removeAll();
        // Background image and colours are kept; only the content and the window reference are
        // dropped.
        window = null;
    }

    @Override
    protected JRootPane createRootPane() {
        return new BackgroundRootPane(this);
    }
}
