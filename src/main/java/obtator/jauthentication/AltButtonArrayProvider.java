/*
 * Adapts an array of buttons to ButtonSource for mnemonic assignment; the array is kept without
 * copying, and each element is cast to AbstractButton when read.
 */
package obtator.jauthentication;

import javax.swing.AbstractButton;

import obtator.jtscomponents.ButtonSource;

class AltButtonArrayProvider implements ButtonSource {
    final Object[] items;

    AltButtonArrayProvider(Object[] items) {
        this.items = items;
    }

    @Override
    public AbstractButton getButton(int mixedIndex) {
        return (AbstractButton) items[mixedIndex];
    }

    @Override
    public int getButtonCount() {
        return items.length;
    }
}
