package obtator.jtscomponents;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * DeleteLineAction is an action class in a style of javax.swing.text.DefaultEditorKit actions.
 * This action allows to delete a current line in
 * javax.swing.text.JTextComponent implementation (like javax.swing.text.JTextField,
 * javax.swing.text.JTextArea).
 */
public class DeleteLineAction extends TextAction {
    public static final String DELETE_LINE = "delete-line";
    
    public DeleteLineAction() {
        super(DELETE_LINE);
    }
    
    /**
     * Removes the row under the caret. Row bounds come from the view, so in a wrapping text area
     * only the visible row goes.
     */
    public void actionPerformed(ActionEvent ae) {
        final JTextComponent target = getTextComponent(ae);
        // No-op without a text component or when it is read-only.
        if (target==null) return;
        if (!target.isEditable()) return;
        
        int caret = target.getCaretPosition();
        try {
            int lineStart = Utilities.getRowStart(target, caret);
            int lineEnd = Utilities.getRowEnd(target,caret);
            target.getDocument().remove(lineStart, lineEnd-lineStart);
        } catch(BadLocationException ex) {
            // Invalid offsets give look-and-feel error feedback instead of an exception.
            UIManager.getLookAndFeel().provideErrorFeedback(target);
        }
    }
}
