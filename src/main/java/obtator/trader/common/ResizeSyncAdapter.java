/*
 * Component listener that, on each resize of the component it is registered on, calls
 * ComponentHelper.syncSize with source and a one-element array holding target.
 */
package obtator.trader.common;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeSyncAdapter extends ComponentAdapter {

	final Component source;

	final Component target;

	ResizeSyncAdapter(Component source, Component target) {
		super();
		this.source = source;
		this.target = target;
	}

	public void componentResized(ComponentEvent event) {
		ComponentHelper.syncSize(source, new Component[]{target});
	}
}
