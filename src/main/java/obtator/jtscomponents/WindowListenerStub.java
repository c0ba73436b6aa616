/*
 * Window listener whose closed and activated handlers do nothing; it only holds a reference to its
 * dialog.
 */
package obtator.jtscomponents;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowListenerStub extends WindowAdapter {
	
	final ManagedDialog owner;
	
	WindowListenerStub(ManagedDialog ManagedDialog){
		owner = ManagedDialog;
	}
	

	@Override
	public void windowClosed(WindowEvent evt) {
	}

	@Override
	public void windowActivated(WindowEvent evt) {
	}
}
