/*
 * Swing hyperlink listener that calls onLinkClicked only when a link is activated and the event's
 * description equals the URL given at construction. Hover enter and exit events are ignored.
 */
package obtator.jutils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public abstract class HyperlinkAction implements HyperlinkListener {

  private final String linkUrl;

  public HyperlinkAction(String linkUrl) {
    super();
    this.linkUrl = linkUrl;
  }

  public abstract void onLinkClicked();

  @Override
  public void hyperlinkUpdate(HyperlinkEvent evt) {
    if (HyperlinkEvent.EventType.ACTIVATED.equals(evt.getEventType())) {
      String url = evt.getDescription();
      if (linkUrl.equals(url)) {
        onLinkClicked();
      }
    }
  }

  /**
   * The wrapped runnable fires only for links whose description is exactly "#action".
   */
  @SuppressWarnings("ConstantConditions")
  public static HyperlinkAction fromRunnable(Runnable action) {
    return new RunnableHyperlinkAction("#action", action);
  }
}
