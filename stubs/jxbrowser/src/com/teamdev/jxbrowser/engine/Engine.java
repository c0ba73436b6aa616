// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.Network;

/**
 * The browser engine. The stand-in has no browser and no licence service: every licence key is
 * refused, so newInstance always fails.
 */
public interface Engine extends AutoCloseable {
    /**
     * Always throws and ignores the options, unlike JxBrowser, which starts and returns an engine.
     */
    static Engine newInstance(EngineOptions options) {
        throw new IllegalStateException("The licence key of the browser component is not valid");
    }

    Browser newBrowser();

    Network network();

    @Override
    void close();
}
