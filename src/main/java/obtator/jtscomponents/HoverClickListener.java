/*
 * Mouse listener that tracks whether the pointer is over its label, repainting the label on entry
 * and exit so its painting can consult isHovered, and shows the tooltip at once on click.
 */
package obtator.jtscomponents;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverClickListener extends MouseAdapter {
	final ModernInfoLabel owner;
	private boolean hovered = false;
	
	HoverClickListener(ModernInfoLabel ModernInfoLabel){
		owner = ModernInfoLabel;
	}
	
	public boolean isHovered(){    
	    return hovered;
	}
	
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		owner.repaint();
	}
	
	public void mouseExited(MouseEvent e) {
		hovered = false;
		owner.repaint();
	}
	
	public void mouseClicked(MouseEvent e) {
		if (e.getComponent() != null){
			ModernInfoLabel.showTooltipImmediately(e);
		}
	}
}
