// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;

/** Decides whether a request is sent. */
@FunctionalInterface
public interface BeforeUrlRequestCallback {
    Response on(Params params);

    interface Params {
        UrlRequest urlRequest();
    }

    final class Response {
        private final boolean proceed;

        private Response(boolean proceed) {
            this.proceed = proceed;
        }

        public static Response proceed() {
            return new Response(true);
        }

        public static Response cancel() {
            return new Response(false);
        }
    }
}
