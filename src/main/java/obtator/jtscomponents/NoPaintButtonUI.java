/*
 * Metal button UI that paints nothing for the pressed state or for focus, leaving the rest of
 * Metal button painting unchanged.
 */
package obtator.jtscomponents;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.plaf.metal.MetalButtonUI;

class NoPaintButtonUI extends MetalButtonUI{

			@Override
		  protected void paintButtonPressed(Graphics g, AbstractButton b){
			  return;
		  }
			
			@Override
		  protected void	paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
					// noop
		  }
		
}
