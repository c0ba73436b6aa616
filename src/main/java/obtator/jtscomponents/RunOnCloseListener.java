/*
 * Window listener that runs its stored action when the user asks to close the window, while the
 * window is still open.
 */
package obtator.jtscomponents;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Runs on pressing 'x' */
class RunOnCloseListener extends WindowAdapter {
	final BackgroundPainter owner;
	final Runnable action;
	
	RunOnCloseListener(BackgroundPainter OffsetButtonPainter, Runnable run){
		owner = OffsetButtonPainter;
		action = run;
	}

    @Override
    public void windowClosing(WindowEvent we)
    {
        action.run();
    }

}
