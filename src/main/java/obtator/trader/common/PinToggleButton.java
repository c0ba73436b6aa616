/*
 * Toggle button that pins an OnTopWindow on top: its selected state starts from the window's onTop
 * flag, clicks go to PinActionListener, and changes to the window's "tws_ontop" property reach
 * OnTopPropertyListener. With a non-zero text rotation, icons come from the UIManager push-in and
 * push-out entries, or from KeyboardIcons defaults when either is missing; push-out icons show
 * unselected and push-in icons selected. A selected button then also paints concentric translucent
 * magenta rings under its normal look.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

import trader.common.ImageProvider;

import obtator.jtscomponents.OnTopWindow;
import obtator.ji18n.Messages;

class PinToggleButton extends JToggleButton {

	public PinToggleButton(final Window window) {
		super();
		int textRotation = ComponentHelper.getTextRotation();
		Object pushIn = window;
		if (textRotation != 0) {
			// Windows other than OnTopWindow are rejected here because the constructor later casts
			// the window to read onTop.
			if (!(window instanceof OnTopWindow))
				throw new IllegalArgumentException("not supported window [" + window + "]");
			ComponentFactory.decorate(this);
			pushIn = UIManager.get("RootPane.pushInIcon");
		}
		ImageProvider pushInImage = (ImageProvider) pushIn;
		ImageProvider pushOutImage = (ImageProvider) UIManager.get("RootPane.pushOutIcon");
		if (textRotation == 0) {
			pushOutImage = pushInImage;
			Registry.logger.info("UIManager key \"RootPane.pushInIcon\" has not been set, using default.");
			Registry.logger.info("UIManager key \"RootPane.pushOutIcon\" has not been set, using default.");
		} else if (pushInImage == null || pushOutImage == null) {
			pushInImage = KeyboardIcons.DEFAULT_PUSH_IN;
			pushOutImage = KeyboardIcons.DEFAULT_PUSH_OUT;
			Registry.logger.info("UIManager key \"RootPane.pushInIcon\" has not been set, using default.");
			Registry.logger.info("UIManager key \"RootPane.pushOutIcon\" has not been set, using default.");
		}
		this.setIcon(pushOutImage.getIcon());
		this.setRolloverIcon(pushOutImage.getRolloverIcon());
		this.setSelectedIcon(pushInImage.getIcon());
		this.setRolloverSelectedIcon(pushInImage.getRolloverIcon());
		this.setToolTipText(Messages.getString("Pin_tip"));
		this.setSelected(((OnTopWindow) window).onTop());
		this.addActionListener(new PinActionListener(this, window));
		window.addPropertyChangeListener("tws_ontop", new OnTopPropertyListener(this, window));
	}

	public void paint(Graphics g) {
		if (ComponentHelper.getTextRotation() != 0 && this.isSelected()) {
			int max = Math.min(this.getWidth(), this.getHeight());
			for (int i = 0; i < max; ++i) {
				// Example: on a 20-pixel square button ring 0 has alpha 10 and ring 19 has alpha
				// 10 + 19*245/20 = 242, so rings grow more opaque toward the centre.
				g.setColor(new Color(255, 0, 255, 10 + i * 245 / max));
				g.drawOval(i, i, max - i * 2, max - i * 2);
			}
		}
		// super.paint runs last so the icon and border draw over the rings.
		super.paint(g);
	}
}
