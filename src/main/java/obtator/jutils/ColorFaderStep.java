/*
 * Timer task for one fade tick: it paints the next color and, after the last one, cancels its
 * timer.
 */
package obtator.jutils;

class ColorFaderStep implements Runnable {
    final ColorFader owner;

    ColorFaderStep(ColorFader owner) {
        this.owner=owner;
    }

    @Override public void run() {
        owner.component.setOpaque(true);
        owner.component.setBackground(owner.colors[owner.index]);
        owner.component.repaint();
        if(++owner.index<owner.steps) return;
        owner.timer.cancel();
        // The two-argument remove leaves a newer fade's entry in place.
        ColorFader.timers.remove(owner.component, owner.timer);
    }
}
