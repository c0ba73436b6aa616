/*
 * Window listener bound to one JOptionPane: closing the window sets the pane's value to null, and
 * gaining focus selects its initial value.
 */
package obtator.jutils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class OptionPaneWindowListener extends WindowAdapter {
	
	private boolean focusRequested= false;
	
	final JOptionPane pane;
	OptionPaneWindowListener(JOptionPane pane) {
		this.pane= pane;
	}
	@Override
	public void windowClosing(WindowEvent e) {
		pane.setValue(null); 
	}
	@Override
	public void windowGainedFocus(WindowEvent e) {			
		// With no shared args, the initial value is selected only on the first focus gain; with
		// shared args, selection is skipped and only the flag is set.
		if (NamedThread.getSharedArgs() == null) {
			if (focusRequested)
				return;
			pane.selectInitialValue();
		}
		focusRequested= true;
	}
}
