/*
 * Root pane that paints its owner's background image stretched to the pane size, or, with no
 * image, turns non-opaque and fills itself with the owner's background color before normal
 * painting.
 */
package obtator.jtscomponents;

import java.awt.Graphics;

import javax.swing.JRootPane;

class BackgroundRootPane extends JRootPane{
	final BackgroundPainter owner;

	BackgroundRootPane(BackgroundPainter OffsetButtonPainter){
			owner = OffsetButtonPainter;
	}

	@Override
	protected void paintComponent(Graphics g) {
			if(owner.backgroundImage != null){
					g.drawImage(owner.backgroundImage, 0, 0, getWidth(), getHeight(), null);
					super.paintComponent(g);
					return;
			} else{
					setOpaque(false);
			}
			if (owner.backgroundColor != null) {
					g.setColor(owner.backgroundColor);
			}
			g.fillRect(0, 0, getWidth(), getHeight());
			super.paintComponent(g);
	}
}
