/*
 * Paints a round radio-button mark as a Swing Icon. The size is fixed when the icon is built, and
 * the colours are read from ThemeManager's current secondary pallet on every paint.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

import obtator.Dimens;

public class RadioIcon implements Icon {
	
	private final static int DEFAULT_SIZE = 8;
	private final int iconSize;
	public RadioIcon() {
		// The default size is scaled through Dimens. The protected constructor takes a finished
		// pixel size as it is, and width and height both return it.
		this(Dimens.scale(DEFAULT_SIZE));
	}
	protected RadioIcon(int iconSize) {
		this.iconSize = iconSize;
	}
	public int getIconHeight() {
		return iconSize;
	}
	public int getIconWidth() { return getIconHeight(); }
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// The cast requires c to be an AbstractButton, and g must be a Graphics2D; any other
		// component or graphics type makes a cast throw.
		ButtonModel  model = ((AbstractButton)c).getModel();
		final Pallet pallet = ThemeManager.currentSecondaryPallet();
		Color backgroundColor = model.isEnabled() ? pallet.editBackground() : pallet.editDisabledBackground();
		Color foregroundColor = model.isEnabled() ? pallet.editForeground() : pallet.editDisabledForeground();
		g.translate(x, y);
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g2.getStroke();
		final int size = getIconHeight();
		g.setColor(backgroundColor);
		g.fillOval(0, 0, size, size);
		if(model.isSelected()) {
			g.setColor(foregroundColor);
			
			// Rounding up to an even number lets selectedSize/2 split the inset evenly on both
			// sides. Size 8 gives 2 + 0 = 2, so the dot is drawn at (1,1) and is 6 wide. Size 9
			// gives 3 + 1 = 4, so the dot is drawn at (2,2) and is 5 wide.
			final int selectedSize = (size/3) + (size/3) % 2;
			g.fillOval(selectedSize/2, selectedSize/2, size - selectedSize, size - selectedSize);
		}
		g.setColor(pallet.outline());
		// drawOval covers width+1 pixels, so a width of size+1 drawn from -1 spans from -1 to
		// size. This rings the filled disc just outside it, and it is drawn last so it sits on
		// top.
		g.drawOval(-1, -1, size+1, size+1);

		g2.setStroke(oldStroke);
		g.setColor(oldColor);
		g.translate(-x, -y);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);
	}
	
}
