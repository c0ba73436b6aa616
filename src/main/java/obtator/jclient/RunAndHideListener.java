/*
 * For each action event, runs the stored task and then updates the toggle button's tooltip, so the
 * tooltip is refreshed after the task has run.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunAndHideListener implements ActionListener {

    final Runnable task;

    final ActionToggleButton button;

    RunAndHideListener(ActionToggleButton b, Runnable to) {
        this.button = b;
        this.task = to;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        this.task.run();
        this.button.updateToolTip();
    }
}
