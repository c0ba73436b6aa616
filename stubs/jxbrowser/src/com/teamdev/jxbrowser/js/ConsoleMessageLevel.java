// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.js;

/** Level of a console message. */
public enum ConsoleMessageLevel {
    LEVEL_VERBOSE, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR
}
