/*
 * Attaches a new IndicatorDecorator as a change listener when the visibility flag is nonzero,
 * which happens only in mode 0, and the field's document is a ValidatedTextDocument. The field is
 * returned either way.
 */
package obtator.jutils.inputmethod;

import javax.swing.JTextField;

import obtator.trader.common.document.ValidatedTextDocument;

class IndicatorDecoratorStrategy implements FieldDecoratorFactory {

    @Override
    public JTextField decorate(JTextField jf) {
        int v = FieldDecorator.getVisibilityFlag();
        switch(v) {
           default:
             if ((v != 0) && (jf.getDocument() instanceof ValidatedTextDocument))
                 ((ValidatedTextDocument)jf.getDocument()).addChangeListener(new IndicatorDecorator(jf));
        }
        return jf;
    }
}
