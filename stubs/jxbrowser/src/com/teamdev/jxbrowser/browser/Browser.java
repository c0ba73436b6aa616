// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.navigation.Navigation;

/** A browser instance; the stand-in never creates one, see Engine. */
public interface Browser extends AutoCloseable {
    Engine engine();

    Navigation navigation();

    boolean isClosed();

    <E> void on(Class<E> eventClass, Observer<E> observer);

    <C> void set(Class<C> callbackClass, C callback);

    @Override
    void close();
}
