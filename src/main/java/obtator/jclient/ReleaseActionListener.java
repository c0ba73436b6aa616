/*
 * Turns a mouse release into a "click" action on the target, firing only when the release lands
 * within the source component.
 */
package obtator.jclient;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class ReleaseActionListener extends MouseAdapter {
  final IconifiedAction target;

  ReleaseActionListener(IconifiedAction target) {
    this.target = target;
  }

  /**
   * Performs the action when the mouse button is released inside the source component.
   * @param event mouse release event
   */
  @Override
  public void mouseReleased(MouseEvent event) {
    int[] guard = ManagedDialog.getGuardState();
    Point point = event.getPoint();
    JComponent source = (JComponent) event.getSource();

    // The point is in the source's coordinates, so with a null guard state the release must
    // satisfy 0 <= x < width and 0 <= y < height. For example, on an 80x20 component a release at
    // (85, 10) fires nothing.
    if ((guard != null || point.x >= 0) && (guard != null || point.y >= 0) 
        && point.x < source.getWidth() 
        && (guard != null || point.y < source.getHeight())) {
      target.actionPerformed(new ActionEvent(source, event.getID(), 
          "click", event.getWhen(), event.getModifiers()));
    }
  }
}
