package obtator.gstat;

import java.awt.im.InputMethodRequests;

import javafx.embed.swing.JFXPanel;

/**
 * JFXPanel whose input method lookup never throws. On failure it returns null, meaning no input
 * method requests.
 */
class InputSafePanel extends JFXPanel {
    @Override
    public InputMethodRequests getInputMethodRequests() {
        // exceptions thrown while fetching the input method requests are logged and swallowed
        try {
            return super.getInputMethodRequests();
        } catch (Exception e) {
            GstatMessagePanel.LOG.catching(e);
            return null;
        }
    }
}
