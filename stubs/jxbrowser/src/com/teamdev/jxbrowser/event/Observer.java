// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.event;

/** Receives events of one type. */
@FunctionalInterface
public interface Observer<E> {
    void on(E event);
}
