/*
 * Runnable that reads the current caps lock state and shows it on the login window. It prefers the
 * left panel's caps lock label and otherwise falls back to the window's own warning label through
 * IndicatorDecorator.
 */
package obtator.jclient;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

import obtator.jutils.inputmethod.IndicatorDecorator;

class CapsLockStateUpdater implements Runnable {
	final LoginWindow owner;
	CapsLockStateUpdater(LoginWindow lw) {
		this.owner = lw;
	}
	@Override
	public void run() {
		try {
			boolean  capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
			// Returning after the panel label is set means the fallback label is updated only when
			// the panel or its label is missing.
			if (owner.layoutHolder.getLeftPanel() != null && owner.layoutHolder.getLeftPanel().getCapsLockLabel() != null) {
				owner.layoutHolder.getLeftPanel().getCapsLockLabel().setVisible(capsLockOn);
				return;
			}
			JLabel capsLockLabel = owner.capsLockWarningLabel;
			IndicatorDecorator.setLabelVisible(capsLockLabel, capsLockOn);
		} catch (Exception e) {
			LoginWindow.LOG.info("Error getting caps lock state - {}", String.valueOf(e));
		}	
	}
}
