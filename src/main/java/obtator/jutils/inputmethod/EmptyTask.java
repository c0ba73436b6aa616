/*
 * Runnable that does nothing; it only keeps the ValueSetAction that creates it and serves as a
 * follow-up that runs no code.
 */
package obtator.jutils.inputmethod;

class EmptyTask implements Runnable {
    final ValueSetAction owner;

    EmptyTask(ValueSetAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // empty task
    }
}
