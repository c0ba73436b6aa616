// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.net;

/** Kind of a requested resource. */
public enum ResourceType {
    MAIN_FRAME, SUB_FRAME, SCRIPT, IMAGE, OTHER
}
