/*
 * Window listener that clears the owning DialogPresenter's dialog reference both when its window
 * starts closing and once it has closed.
 */
package obtator.jutils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearOnCloseListener extends WindowAdapter {
	final DialogPresenter owner;
	ClearOnCloseListener(DialogPresenter owner) {
		this.owner= owner;
	}
	@Override
	public void windowClosing(WindowEvent e) {
		owner.dialog = null;
	}
	@Override
	public void windowClosed(WindowEvent e) {
		owner.dialog = null;
	}
}
