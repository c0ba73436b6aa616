// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.engine;

/** The browser process could not be started. */
public class ChromiumProcessStartupFailureException extends RuntimeException {
    public ChromiumProcessStartupFailureException(String message) {
        super(message);
    }
}
