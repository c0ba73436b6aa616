/*
 * Mouse listener that shows activeBorder on target while the pointer is over it and armed, and
 * inactiveBorder otherwise, and fires listener on a left click. Press, click and release act only
 * while ComponentHelper reports a non-zero text rotation, and with a zero rotation updateBorder
 * always picks inactiveBorder. A left click fires a "mousePressed" action event from the click's
 * source and disarms, so the border stays inactive until the next press or entry.
 */
package obtator.trader.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class BorderSwapMouseAdapter extends MouseAdapter {

	private boolean armed = true;

	final ActionListener listener;

	final Border activeBorder;

	final Border inactiveBorder;

	final JComponent target;

	BorderSwapMouseAdapter(ActionListener listener, Border activeBorder, Border inactiveBorder, JComponent target) {
		super();
		this.listener = listener;
		this.activeBorder = activeBorder;
		this.inactiveBorder = inactiveBorder;
		this.target = target;
	}

	public void mouseClicked(MouseEvent event) {
		if (ComponentHelper.getTextRotation() != 0) {
			if (SwingUtilities.isLeftMouseButton(event)) {
				listener.actionPerformed(new ActionEvent(event.getSource(), 0, "mousePressed"));
				armed = false;
			}
			updateBorder();
		}
	}

	public void mousePressed(MouseEvent event) {
		if (ComponentHelper.getTextRotation() != 0) {
			if (SwingUtilities.isLeftMouseButton(event)) {
				armed = true;
			}
			updateBorder();
		}
	}

	public void mouseReleased(MouseEvent event) {
		if (ComponentHelper.getTextRotation() != 0) {
			if (SwingUtilities.isLeftMouseButton(event)) {
				armed = false;
			}
			updateBorder();
		}
	}

	public void mouseEntered(MouseEvent event) {
		armed = true;
		updateBorder();
	}

	public void mouseExited(MouseEvent event) {
		armed = false;
		updateBorder();
	}

	private void updateBorder() {
		Border border = inactiveBorder;
		if (ComponentHelper.getTextRotation() != 0 && armed) {
			border = activeBorder;
		}
		target.setBorder(border);
		// target must already have a parent, since the parent is repainted so the area around the
		// new border is redrawn.
		target.getParent().repaint();
	}
}
