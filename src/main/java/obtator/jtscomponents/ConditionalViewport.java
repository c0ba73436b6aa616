/*
 * Viewport that can refuse scroll requests and can fill itself with its background color before
 * normal painting; scrolling starts enabled and background filling starts disabled.
 */
package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ConditionalViewport extends javax.swing.JViewport{
        
        private boolean scrollEnabled = true;
        
        /**
         * When false, scrollRectToVisible on this viewport does nothing, so requests to bring a
         * rectangle of the view into sight are dropped.
         */
        public void setScrollEnabled(boolean scrollEnabled) {
            this.scrollEnabled = scrollEnabled;
        }

		private boolean paintBackground;

		public void setPaintBackground(boolean paintBackground) {
			this.paintBackground = paintBackground;
		}

		public ConditionalViewport(){
            super();
        }
        
        public ConditionalViewport(Component content) {
            this(content, true);
        }
        
        public ConditionalViewport(Component content, boolean enableScroll) {
            super();
            setView(content);
            setScrollEnabled(enableScroll);
        }
        
        
        @Override
        public void scrollRectToVisible(Rectangle contentRect){
            if (!scrollEnabled){
                return;
            }
            super.scrollRectToVisible(contentRect);
        }
        
		@Override
		protected void paintComponent(Graphics g) {
			if(paintBackground){
				// The graphics color is saved and restored so the fill leaves no changed color
				// behind for the later painting.
				Color c = g.getColor();
				g.setColor(this.getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(c);
			}
			super.paintComponent(g);
		}
    }
