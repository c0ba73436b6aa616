// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.js.ConsoleMessage;

/** A message written to the page console. */
public interface ConsoleMessageReceived {
    ConsoleMessage consoleMessage();
}
