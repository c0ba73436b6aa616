/*
 * Global key dispatcher that watches for the caps lock key and shows or hides the login window's
 * left-panel caps lock label, based on the toolkit's locking-key state.
 */
package obtator.jclient;

import java.awt.KeyEventDispatcher;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

class CapsLockDispatcher implements KeyEventDispatcher {

	final LoginWindow owner;

	CapsLockDispatcher(LoginWindow owner) {
		this.owner = owner;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Both the left panel and its label are checked for null, so caps lock presses before the
		// panel exists are ignored.
		if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK && owner.layoutHolder.getLeftPanel() != null
				&& owner.layoutHolder.getLeftPanel().getCapsLockLabel() != null) {
			boolean capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
			owner.layoutHolder.getLeftPanel().getCapsLockLabel().setVisible(capsLockOn);
		}

		// Returning false lets the event go on to normal dispatch, so caps lock still reaches the
		// focused component.
		return false;
	}
}
