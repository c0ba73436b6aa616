/*
 * Error-style dialog that tells the user about paper accounts. The body text depends on whether
 * the create-paper-account URL is available. An activated link whose description contains
 * "#create_paper_acct" opens that URL when not suspended; every other activated link is only
 * logged.
 */
package obtator.jconnection;

import java.awt.Window;

import javax.swing.event.HyperlinkEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ji18n.Messages;
import obtator.trader.common.url.UrlConfig;

/**
 * Paper account prompt Dialog
 */
@SuppressWarnings("serial")
public class PaperAccountDialog extends ErrorDialog {
    /**
     * A separate logger so messages carry this class's name rather than `ErrorDialog`'s.
     */
    private static final Logger logger2 = LogManager.getLogger(PaperAccountDialog.class);

    /**
     * Private, so `showPaperAccountPrompt` is the only way to create one.
     */
    private PaperAccountDialog(final Window parentFrame, final String title, final String msg) {
        super(parentFrame, title, msg);
    }

    @Override
    protected void onHyperlink(final HyperlinkEvent e) {
        final boolean suspended = ShutdownAction.isSuspended();
        // Only ACTIVATED events are handled; entered and exited hover events are ignored.
        if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
            final String ref = e.getDescription();
            // While suspended, even a matching link falls through to the log line.
            if (!suspended && ref.contains("#create_paper_acct")) {
                UrlConfig.CREATE_PAPER_ACCOUNT.open(getContentPane());
                return;
            }
            logger2.info("Unknown HyperlinkEvent in PaperAccountCreationPromptFrame");
        }
    }

    public static final void showPaperAccountPrompt(final Window parentWindow) {
        // The chosen message becomes the HTML body; without a configured URL, the text that says
        // there is no paper mapping is shown instead of the link text.
        final String url = UrlConfig.CREATE_PAPER_ACCOUNT.isAvailable() ? Messages.getString("Create_paper_account") :
                Messages.getString("NO_PAPER_MAPPING");

        final PaperAccountDialog dialog = new PaperAccountDialog(parentWindow,
                Messages.getString("Paper_Account_Notice"), url);
        dialog.setLocationRelativeTo(null);

        // Show it.
        dialog.setVisible(true);
    }
}
