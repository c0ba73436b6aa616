// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.js;

/** A JavaScript object of a page. */
public interface JsObject {
    boolean putProperty(String name, Object value);
}
