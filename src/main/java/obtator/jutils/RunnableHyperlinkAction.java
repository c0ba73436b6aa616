/*
 * HyperlinkAction that runs a supplied Runnable when its matching link is activated.
 */
package obtator.jutils;

class RunnableHyperlinkAction extends HyperlinkAction {

  final Runnable action;

  RunnableHyperlinkAction(String linkUrl, Runnable action) {
    super( linkUrl );
    this.action = action;
  }

  @Override
  public void onLinkClicked() {
    action.run();
  }
}
