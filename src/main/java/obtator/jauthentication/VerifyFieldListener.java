/*
 * DocumentListener on an SmsAuthDialog's verify field that ignores insertions and attribute
 * changes. Only a removal that leaves the document empty has an effect.
 */
package obtator.jauthentication;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Clearing the verify field sends the focus back to the code field.
 */
class VerifyFieldListener implements DocumentListener
{
    final SmsAuthDialog dialog;

    VerifyFieldListener(SmsAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        // Partial deletions keep the focus where it is; only an empty document, for example after
        // deleting the last character, qualifies.
        if (e.getDocument().getLength() == 0) {
            // Deferred to the event queue so the focus moves after the removal notification has
            // ended.
            SwingUtilities.invokeLater(() -> dialog.codeField.requestFocusInWindow());
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
    }
}
