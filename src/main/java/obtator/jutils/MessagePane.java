/*
 * Shows a message in a text pane, either as escaped plain text or as rendered HTML. Only HTML text
 * is read into a fresh HTMLDocument and gets a hyperlink listener. Read failures are logged and
 * not rethrown.
 */
package obtator.jutils;

import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.webauthn.XssSanitizer;

public class MessagePane extends JTextPane {

    static final Logger logger = LogManager.getLogger(MessagePane.class);

    public static final int DEFAULT_LIMIT = 500;
    boolean initialized;
    private final HyperlinkListener hyperlinkListener;

    public MessagePane(String text) {
        this(text, null);
    }

    public MessagePane(String text, Map<String, ActionListener> actions) {
        hyperlinkListener = new TimedHyperlinkListener(this);
        // Only a lowercase <html> prefix selects HTML, and null text takes the plain-text path.
        boolean isHtml = text != null && text.startsWith("<html>");
        if (!isHtml) {
            // plain text has no links, so no hyperlink listener is installed
            setText(XssSanitizer.escapeHtml(text));
            return;
        } else {
            setEditorKit(new HTMLEditorKit());
            // Makes the HTML view use the pane's own font and foreground color.
            putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
            loadHtml(this, text);
        }
        HyperlinkListener listener = hyperlinkListener;
        if (actions != null && !actions.isEmpty()) {
            // A non-empty action map replaces the timed listener with one that also receives the
            // original text.
            listener = new HyperlinkActionListener(this, actions, text);
        }
        addHyperlinkListener(listener);
    }

    private void loadHtml(JTextPane pane, String text) {
        StringReader reader = new StringReader(text);
        try {
            pane.read(reader, new HTMLDocument());
        } catch (final Exception ex) {
            logger.error("Unable to load message document", ex);
        }
    }

}
