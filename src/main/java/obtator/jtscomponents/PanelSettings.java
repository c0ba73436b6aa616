/*
 * Holds display settings for a panel as plain mutable fields behind getters and setters:
 * background colour and image, visibility, closability, whether it takes the whole space, a window
 * close operation and a close action. Nothing here acts on the values.
 */
package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Image;

import javax.swing.WindowConstants;

public class PanelSettings {
   private Color background;
   private Image backgroundImage;
   private boolean visible;
   private boolean canBeClosed;
   private boolean takeWholeSpace;
   /**
    * Starts as WindowConstants.DISPOSE_ON_CLOSE; every other field starts as false or null until
    * set.
    */
   private int closeOperation = WindowConstants.DISPOSE_ON_CLOSE;
   private Runnable closeAction;

   public Color getBackground() {
      return background;
   }
   
   public Image getBackgroundImage() {
      return backgroundImage;
   }

   public boolean getCanBeClosed() {
      return canBeClosed;
   }

   public boolean getVisible() {
      return visible;
   }

   public int getCloseOperation() {
      return closeOperation;
   }

   public boolean getTakeWholeSpace() {
      return takeWholeSpace;
   }
   
   public Runnable getCloseAction() {
      return closeAction;
   }

   public void setBackground(Color background) {
      this.background = background;
   }
   
   public void setBackgroundImage(Image backgroundImage) {
      this.backgroundImage = backgroundImage;
   }

   public void setCanBeClosed(boolean canBeClosed) {
      this.canBeClosed = canBeClosed;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public void setCloseOperation(int closeOperation) {
      this.closeOperation = closeOperation;
   }

   public void setCloseAction(Runnable closeAction) {
      this.closeAction = closeAction;
   }

   public void setTakeWholeSpace(boolean takeWholeSpace) {
      this.takeWholeSpace = takeWholeSpace;
   }

   /**
    * Background and image appear only as whether they are set, and closeAction is left out.
    */
   @Override
   public String toString() {
      return "visible=" + visible + ", canBeClose=" + canBeClosed + ", closeOperation=" + closeOperation +
            ", takeWholeSpace=" + takeWholeSpace + ", background=" + (background != null) + ", backgroundImage=" + (backgroundImage != null);
   }
}
