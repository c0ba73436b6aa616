/*
 * Index-based access to a set of buttons.
 */
package obtator.jtscomponents;

import javax.swing.AbstractButton;

/**
 * Supplies buttons by index, e.g. to assign mnemonics.
 */
public interface ButtonSource {
    int getButtonCount();

    AbstractButton getButton(int n);
}
