/*
 * A single-method contract for applying changes to a RootPaneContainer.
 */
package obtator.jtscomponents.plaf.modern;

import javax.swing.RootPaneContainer;

public interface RootPaneCustomizer {
   public void applyTo(RootPaneContainer container);
}
