/*
 * A do-nothing Runnable that only keeps its DelayedValueTask in owner.
 */
package obtator.jutils.inputmethod;

/**
 * Callback for closeWindowsThen after DelayedValueTask: the value is already set, nothing follows.
 */
class DelayedValueCallback implements Runnable {
    final DelayedValueTask owner;

    DelayedValueCallback(DelayedValueTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // empty task
    }
}
