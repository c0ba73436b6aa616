/*
 * Button action for buttons placed inside a JOptionPane. On click it walks up from the event
 * source to the pane. If the pane wants input, it searches the pane's component tree depth-first
 * for the first showing text field and copies that field's text into the input value. It then sets
 * the pane's value to OK_OPTION.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

/**
 * Button action that takes the text of its enclosing JOptionPane's input field as the input value
 * and confirms the pane, as if OK were pressed. (The pane's own buttons do this; buttons passed in
 * as options must do it themselves.)
 */
class ResetInputAction extends TwsButtonAction
{
    ResetInputAction(BundleTag key) {
        super(key);
    }

    @Override
    public void handleAction(ActionEvent e)
    {
        // Precondition: the source is a Component inside a JOptionPane. Otherwise the ancestor
        // lookup yields null and the next line cannot proceed.
        JOptionPane optionPane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class,
            (Component) e.getSource());
        JTextField input = optionPane.getWantsInput() ? findInput(optionPane) : null;
        if (input != null) {
            optionPane.setInputValue(input.getText());
        }
        // The input value is stored before the value, because a change of value is what the pane's
        // listeners act on; they then already see the typed text.
        optionPane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
    }

    private static JTextField findInput(Container container)
    {
        for (Component component : container.getComponents()) {
            // isShowing skips hidden fields, so a visible field wins over a hidden one that comes
            // earlier.
            if (component instanceof JTextField && component.isShowing()) {
                return (JTextField) component;
            }
            // Depth-first: a nested container is searched fully before its later siblings.
            if (component instanceof Container) {
                JTextField found = findInput((Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
