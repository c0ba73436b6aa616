/*
 * Thin separator panel, fixed at 4 pixels tall and stretching horizontally, that paints a
 * horizontal line inside its border insets through drawGradientLine. The colour constructors set
 * both ratios to Double.MAX_VALUE, and the ratio constructor leaves the colour null, so painting
 * falls back to the theme's secondary outline colour while the guard state is 0. With a ratio that
 * StringUtils accepts, the line is solid for leftRatio of the length and then fades to transparent
 * up to rightRatio of the length.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.border.Border;

import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;

public class GradientSeparatorPanel extends JPanel {
	private static final int MIN_HEIGHT = 4;
	private static final int LINE_HEIGHT = 5;
	private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
	private static final Dimension MINIMUM_SIZE = new Dimension(15, MIN_HEIGHT);
	private static final Dimension PREFERRED_SIZE = new Dimension(50, MIN_HEIGHT);
	private static final Dimension MAXIMUM_SIZE = new Dimension(Integer.MAX_VALUE, MIN_HEIGHT);

	private final double leftRatio;
	private final double rightRatio;
	private final Color lineColor;

	public GradientSeparatorPanel() {
		this((Color) null);
	}
	
	public GradientSeparatorPanel(Color lineColor) {
		super();
		leftRatio = Double.MAX_VALUE;
		rightRatio = Double.MAX_VALUE;
		this.lineColor = lineColor;
	}

	public GradientSeparatorPanel(double leftRatio, double rightRatio) {
		super();
		this.leftRatio = leftRatio;
		this.rightRatio = rightRatio;
		this.lineColor = null;
	}
	
	public Dimension getMinimumSize() {
		return MINIMUM_SIZE;
	}

	public Dimension getPreferredSize() {
		return PREFERRED_SIZE;
	}
	
	public Dimension getMaximumSize() {
		return MAXIMUM_SIZE;
	}

	public void paint(Graphics graphics) {
		int guardState = ComponentHelper.getGuardState();
		super.paint(graphics);
		Border border = getBorder();
		Insets borderInsets;
		// In guard state 0 a missing border counts as zero insets.
		if (guardState == 0) {
			borderInsets = border == null ? NO_INSETS : getBorder().getBorderInsets(this);
		} else {
			borderInsets = border.getBorderInsets(this);
		}
		Color color = lineColor;
		if (guardState == 0) {
			color = color != null ? lineColor : ThemeManager.currentSecondaryPallet().outline();
		}
		// The fixed LINE_HEIGHT of 5 moves the line's start 5 pixels right of the left inset, and
		// the line sits on the top inset row.
		drawGradientLine((Graphics2D) graphics, color, LINE_HEIGHT, borderInsets.left, borderInsets.top, getWidth(), borderInsets.right, leftRatio, rightRatio);
	}
	
	
	public static void drawGradientLine(Graphics2D g, Color color, int height, int startPos, int yPos, int length, int endPos, double leftRatio, double rightRatio) {
		int actualLength = length;
		
		int guardState = ComponentHelper.getGuardState();
		int theYPos = yPos;
		// height acts as a horizontal offset here, not a thickness: both the line and the fade
		// area are one pixel high.
		startPos += height;
		int endOffset = height + endPos;
		int ratioFlag = StringUtils.isValidRatio(leftRatio) ? 1 : 0;
		if (guardState == 0) {
			if (ratioFlag != 0) {
				// Example: guard state 0, width 200, zero insets, leftRatio 0.5 and rightRatio 1.0
				// give actualLength 100 and endOffset 0, so the solid line runs from x 5 to 104
				// and the fade fills x 105 to 204; without a valid ratio endOffset is 5, so the
				// line runs from 5 to 199.
				actualLength = (int) (leftRatio * actualLength);
				endOffset = endPos;
			}
		} else {
			// Outside guard state 0 the offset is just the 0-or-1 ratio flag and the length stays
			// the full width.
			endOffset = ratioFlag;
		}
		Color savedColor = g.getColor();
		g.setColor(color);
		int x1 = startPos;
		int y1 = theYPos;
		int x2 = startPos + actualLength - endOffset - 1;
		int y2 = theYPos;
		g.drawLine(x1, y1, x2, y2);
		if (guardState == 0) {
			if (StringUtils.isValidRatio(leftRatio)) {
				// fade the rest of the line out to full transparency
				Rectangle fadeArea = new Rectangle(startPos + actualLength, theYPos, (int) (rightRatio * length) - actualLength, 1);
				GradientPaint endPaint = new GradientPaint(fadeArea.x, fadeArea.y, color, fadeArea.x + fadeArea.width, fadeArea.y, ColorUtils.withAlpha(color, 0));
				g.setPaint(endPaint);
				g.fill(fadeArea);
			}
			g.setColor(savedColor);
		}
	}
}
