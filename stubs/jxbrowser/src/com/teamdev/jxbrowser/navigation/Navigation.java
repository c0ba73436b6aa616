// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.event.Observer;

/** Loads pages and reports their loading. */
public interface Navigation {
    void loadUrl(String url);

    <E> void on(Class<E> eventClass, Observer<E> observer);
}
