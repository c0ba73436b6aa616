// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.js;

/** One console message of a page. */
public interface ConsoleMessage {
    ConsoleMessageLevel level();

    String message();
}
