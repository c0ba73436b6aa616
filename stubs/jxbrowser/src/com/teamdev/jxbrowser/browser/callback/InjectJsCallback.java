// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

/** Called before the scripts of a loaded frame run. */
@FunctionalInterface
public interface InjectJsCallback {
    Response on(Params params);

    interface Params {
        Frame frame();
    }

    final class Response {
        private Response() {
        }

        public static Response proceed() {
            return new Response();
        }
    }
}
