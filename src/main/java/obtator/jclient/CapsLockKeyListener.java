/*
 * Action listener that marks the login window's stored settings as locked, unless the window is in
 * the middle of updating them itself.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CapsLockKeyListener implements ActionListener {
	final LoginWindow owner;
	CapsLockKeyListener(LoginWindow lw) {
		this.owner = lw;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.updatingStoreSettings ) {
			return;
		}
		owner.storeSettingsLocked = true;
	}
}
