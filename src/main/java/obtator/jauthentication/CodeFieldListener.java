/*
 * Watches the code field of an SmsAuthDialog and reacts the same way to every kind of document
 * change. It compares the trimmed text length with the code length from the dialog's settings.
 * Once that length is reached, the dialog's verify field is enabled and focused on a later turn of
 * the event queue.
 */
package obtator.jauthentication;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Once the code field holds the configured number of characters, the verify field is enabled and
 * takes the focus.
 */
class CodeFieldListener implements DocumentListener
{
    final SmsAuthDialog dialog;

    CodeFieldListener(SmsAuthDialog dialog) {
        this.dialog = dialog;
    }

    private void check()
    {
        // The text is trimmed, so spaces don't count. With a code length of 6, "12345 " stays
        // below the limit and nothing happens.
        if (dialog.codeField.getText().trim().length() < dialog.settings.getCodeLength()) {
            return;
        }
        // Deferred to the event queue so the focus change runs after the document notification has
        // finished. Nothing here disables the field again when text is later removed.
        SwingUtilities.invokeLater(() -> {
            dialog.verifyField.setEnabled(true);
            dialog.verifyField.requestFocusInWindow();
        });
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        check();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        check();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        check();
    }
}
