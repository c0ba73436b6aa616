// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.browser.Browser;

/** A frame of a loaded page. */
public interface Frame {
    boolean isMain();

    Browser browser();

    <T> T executeJavaScript(String javaScript);
}
