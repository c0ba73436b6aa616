/*
 * Runnable that calls repaint on the target of its OutsideClickListener owner.
 */
package obtator.jtscomponents;

/**
 * Repaints the hover target after its gradient flag changed.
 */
class OutsideClickTask implements Runnable {
    final OutsideClickListener owner;

    OutsideClickTask(OutsideClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.target.repaint();
    }
}
