package obtator.jauthentication;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

/**
 * Button action that confirms the input of its enclosing JOptionPane, as if OK were pressed.
 */
class ResetInputAction extends TwsButtonAction
{
    ResetInputAction(BundleTag key) {
        super(key);
    }

    @Override
    public void handleAction(ActionEvent e)
    {
        JOptionPane optionPane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class,
            (Component) e.getSource());
        optionPane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
    }
}
