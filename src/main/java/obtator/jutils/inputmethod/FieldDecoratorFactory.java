package obtator.jutils.inputmethod;

import javax.swing.JTextField;

/**
 * Strategy for decorating text fields
 *
 */
public interface FieldDecoratorFactory {

    /**
     * Returns the field. Both strategies in this package return their argument.
     */
    public JTextField decorate(JTextField f);
}
