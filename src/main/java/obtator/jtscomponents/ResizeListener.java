/*
 * Forwards every resize of the component it is attached to to its owner's handleResize method.
 */
package obtator.jtscomponents;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter{
			final BackgroundPainter owner;

			ResizeListener(BackgroundPainter OffsetButtonPainter){
					owner = OffsetButtonPainter;
			}
			
			@Override
			public void componentResized(ComponentEvent e) {
					owner.handleResize();
			}
	}
