/*
 * Clears the message pane's initialized flag so TimedHyperlinkListener accepts another link
 * activation.
 */
package obtator.jutils;

class ClearFlagTask implements Runnable {
    final TimedHyperlinkListener owner;

    ClearFlagTask(TimedHyperlinkListener timedHyperlinkListener) {
        this.owner = timedHyperlinkListener;
    }

    @Override
    public void run() {
        this.owner.owner.initialized = false;
    }
}
