/*
 * Button action that finds the JOptionPane holding the pressed component and sets its value to
 * CANCEL_OPTION, as if Cancel had been chosen.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

class OptionPaneCancelAction extends TwsButtonAction
{
    OptionPaneCancelAction(BundleTag key) {
        super(key);
    }

    @Override
    public void handleAction(ActionEvent e)
    {
        // The event source must be a Component inside a JOptionPane; otherwise getAncestorOfClass
        // returns null and the next step throws.
        JOptionPane optionPane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class,
            (Component) e.getSource());
        optionPane.setValue(Integer.valueOf(JOptionPane.CANCEL_OPTION));
    }

}
