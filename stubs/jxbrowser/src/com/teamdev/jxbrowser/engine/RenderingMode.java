// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.engine;

/** How pages are drawn. */
public enum RenderingMode {
    HARDWARE_ACCELERATED, OFF_SCREEN
}
