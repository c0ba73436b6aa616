// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.net;

/** A request about to be sent. */
public interface UrlRequest {
    ResourceType resourceType();
}
