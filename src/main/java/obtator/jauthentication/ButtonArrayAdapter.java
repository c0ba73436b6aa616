/*
 * Exposes an Object array as a ButtonSource, casting each element to AbstractButton on access, so
 * every element must be one.
 */
package obtator.jauthentication;

import javax.swing.AbstractButton;

import obtator.jtscomponents.ButtonSource;

class ButtonArrayAdapter implements ButtonSource {
   final Object[] buttons;

   ButtonArrayAdapter(final Object[] buttons) {
      this.buttons = buttons;
   }

   @Override
   public AbstractButton getButton(final int index) {
      return (AbstractButton) buttons[index];
   }

   @Override
   public int getButtonCount() {
      return buttons.length;
   }
}
