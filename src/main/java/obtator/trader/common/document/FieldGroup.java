/*
 * Adds no fields or methods to JPanel; only the type sets the group apart.
 */
package obtator.trader.common.document;

import javax.swing.JPanel;

/**
 * A panel whose fields and buttons form one form: leaving a field clicks only buttons of the same
 * group.
 */
public class FieldGroup extends JPanel {

    private static final long serialVersionUID = 1L;
}
