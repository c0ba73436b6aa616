/*
 * Base for decorators that mark text fields whose input was modified. Each decorator is a
 * ChangeListener, and its stateChanged passes the document's modified flag to the subclass's
 * updateState. The class also holds shared colors, client-property keys for attached labels, and
 * the two factory strategies, which are created when the class loads. A static mode, shared by all
 * decorators, strategies and the focus listener, switches behavior; it starts at 0.
 */
package obtator.jutils.inputmethod;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

import obtator.trader.common.ComponentHelper;
import obtator.trader.common.document.ValidatedTextDocument;

/**
 * Helps to decorate text fields providing some invalid state indication
 */
public abstract class FieldDecorator implements ChangeListener {

    /**
     * Color to highlight invalid text fields
     *
     */
    public static final Color highlightColor = ComponentHelper.ERROR_BACKGROUND;
    public static final Color BACKGROUND_COLOR = Color.WHITE;


    /**
     * Client properties for the text field to point to labels indicating
     * the invalid input status
     *
     */
    public static final String USER_NAME_FIELD = "userNameField";
    public static final String PASSWORD_FIELD = "passwordField";

    /**
     * Strategies for textfield decoration
     *
     */
    public static final FieldDecoratorFactory iconStrategy = new IconDecoratorStrategy();
    public static final FieldDecoratorFactory indicatorStrategy = new IndicatorDecoratorStrategy();


    private final JTextField field;

    /**
     * Global for the whole class. Strategies read it only while decorating, so changing it later
     * does not add or remove listeners that are already registered.
     */
    private static int mode = 0;

    public FieldDecorator(JTextField field) {
        this.field = field;
    }

    public JTextField getField() {
        return field;
    }

    public abstract void updateState(boolean highlight);

    @Override
    public void stateChanged(ChangeEvent e) {
        int mode = getMode();
        Document document = field.getDocument();
        // In mode 0, events from documents that are not a ValidatedTextDocument are ignored.
        if (mode == 0 && !(document instanceof ValidatedTextDocument)) {
            return;
        }
        updateState(((ValidatedTextDocument) document).isModified());
    }

    public static int getVisibilityFlag() {
        // Mode 0 gives 64 and any other mode gives 0; IndicatorDecoratorStrategy decorates only
        // when this value is nonzero.
        return (getMode() == 0 ? 64 : 0);
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        FieldDecorator.mode = mode;
    }
}
