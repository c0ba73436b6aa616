/*
 * Turns mouse clicks on an HTML text pane into ActionEvents for one listener. hrefAt maps the
 * click point to a document position and reads the href of the anchor there, and mouseClicked
 * fires an event with that href as its command. A pane whose text contains no "<a" fires on any
 * click, with a null command.
 */
package obtator.jtscomponents.html;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Reports a click on a link of the pane to the listener, with the link's href as command. A pane
 * without links reports every click.
 */
class PaneClickListener extends MouseAdapter {
    final HtmlPaneFactory owner;
    final JTextPane pane;
    final ActionListener listener;

    PaneClickListener(HtmlPaneFactory owner, JTextPane pane, ActionListener listener) {
        this.owner = owner;
        this.pane = pane;
        this.listener = listener;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (listener == null || !pane.isEnabled()) {
            return;
        }
        String href = hrefAt(e);
        // In a pane that has links, a click off every link fires nothing.
        if (href != null || !pane.getText().contains("<a")) {
            listener.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, href));
        }
    }

    private String hrefAt(MouseEvent e) {
        // viewToModel2D gives -1 when the point maps to no position. A document that is not an
        // HTMLDocument carries no anchor attributes, so both cases give null.
        int pos = pane.viewToModel2D(e.getPoint());
        if (pos < 0 || !(pane.getDocument() instanceof HTMLDocument)) {
            return null;
        }
        Element element = ((HTMLDocument) pane.getDocument()).getCharacterElement(pos);
        // Swing stores an anchor on its character element as an AttributeSet under HTML.Tag.A,
        // which holds that tag's attributes such as HREF.
        Object anchor = element.getAttributes().getAttribute(HTML.Tag.A);
        if (anchor instanceof AttributeSet) {
            Object href = ((AttributeSet) anchor).getAttribute(HTML.Attribute.HREF);
            return href != null ? href.toString() : null;
        }
        return null;
    }
}
