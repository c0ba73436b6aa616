/*
 * Re-evaluates the owning LoginDialog's submit state on every insert, removal or attribute change
 * in the documents it is attached to.
 */
package obtator.jauthentication;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{
    final LoginDialog owner;

    DocumentChangeListener(LoginDialog owner) {
        this.owner = owner;
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        owner.updateSubmitState();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        owner.updateSubmitState();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        owner.updateSubmitState();            
    }
}
