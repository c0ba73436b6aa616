/*
 * Creates an IconDecorator that uses the field as both its watched field and its secondary field.
 * It registers the decorator only in mode 0 and only on a ValidatedTextDocument, and returns the
 * field itself unchanged.
 */
package obtator.jutils.inputmethod;

import javax.swing.JTextField;

import obtator.trader.common.document.ValidatedTextDocument;

class IconDecoratorStrategy implements FieldDecoratorFactory {

    @Override
    public JTextField decorate(JTextField js) {
        int mode = FieldDecorator.getMode();
        IconDecorator d = new IconDecorator(this, js, js);
        switch (mode) {
            case 0:
                if (js.getDocument() instanceof ValidatedTextDocument)
                    ((ValidatedTextDocument)js.getDocument()).addChangeListener(d);
            // Case 0 falls through into an empty default, so any other mode leaves the field
            // without a listener.
            default:
        }
        return js;
    }
}
