/*
 * Hyperlink listener for an HtmlNoticePanel that opens through the default UrlConfig when a link
 * is activated, passing the panel itself.
 */
package obtator.jclient;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkOpenListener implements HyperlinkListener {
	final HtmlNoticePanel owner;
	HyperlinkOpenListener(HtmlNoticePanel hnp) {
		this.owner = hnp;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Entered and exited events fail this check, so hovering over a link opens nothing.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			obtator.trader.common.url.UrlConfig.DEFAULT.open(owner);
		}
	}
}
