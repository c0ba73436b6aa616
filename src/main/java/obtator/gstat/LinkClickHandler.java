/*
 * Handles link clicks in the page. It ignores links with an empty HREF, cancels javascript: links,
 * and opens any other URL in the system browser on a separate task, cancelling the page's own
 * navigation.
 */
package obtator.gstat;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

import obtator.jutils.BrowserOpener;
import obtator.jutils.StringUtils;

class LinkClickHandler implements EventListener {

    @Override
    public void handleEvent(Event evt) {
        // Assumes the event target is a DOM element, as when the listener is attached to anchor
        // elements.
        Element weblink = (Element) evt.getTarget();
        String url = weblink.getAttribute("HREF");

        if (!StringUtils.isNotEmpty(url)) {
            return;
        }

        if (url.startsWith("javascript:")) {
            evt.preventDefault();
            return;
        }

        StringUtils.runAsync(() -> {
            try {
                BrowserOpener.open(url, true);
            } catch (IOException e) {
                GstatMessagePanel.LOG.catching(e);
            }
        });

        evt.preventDefault();
    }

}
