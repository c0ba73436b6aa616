/*
 * Collects buttons and passes the whole list to ComponentHelper.equalizePreferredWidth. Buttons
 * added after apply are only sized on a later apply.
 */
package obtator.jtscomponents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import obtator.trader.common.ComponentHelper;

/**
 * Gives a group of buttons the same preferred width, that of the widest.
 */
public class ButtonSizer {
    private final List<AbstractButton> buttons = new ArrayList<>();

    public void add(AbstractButton button) {
        buttons.add(button);
    }

    public void apply() {
        ComponentHelper.equalizePreferredWidth(0, buttons);
    }
}
