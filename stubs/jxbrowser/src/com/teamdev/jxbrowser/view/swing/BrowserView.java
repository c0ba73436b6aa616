// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.view.swing;

import javax.swing.JComponent;

import com.teamdev.jxbrowser.browser.Browser;

/** Swing component showing a browser. */
public final class BrowserView extends JComponent {
    private final Browser browser;

    private BrowserView(Browser browser) {
        this.browser = browser;
    }

    /**
     * Draws nothing, unlike JxBrowser, whose view shows the pages.
     */
    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }
}
