/*
 * Warns the user that another session has logged in with the same credentials, and offers to
 * continue, terminate or, for a read-only competitor, switch to read-write. `show` logs the
 * competitor's IP and picks a constructor from the owner's type. `initialize` then builds the
 * icon, the message panel with its buttons and an optional IP/login-time line, packs and centres
 * the dialog, and starts a repeating bring-to-front task. The dialog is modal, so
 * `setVisible(true)` at the end of `initialize` blocks the caller of `show` until the dialog is
 * hidden. `createMessagePanel` must run before the focus request because it is what assigns
 * `continueButton`.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.FilteredDateFormat;
import jutils.ManagedWindow;
import obtator.Dimens;
import obtator.jutils.StringUtils;
import obtator.jutils.TextUtils;
import obtator.jutils.thread.Snoozer2;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.BundleTag;

/**
 * Dialog indicating that user has logged on with another session.
 * Dialog is modal.
 */
@SuppressWarnings("serial")
public class CompetitionDialog extends JDialog implements ManagedWindow {
    private static final Logger logger = LogManager.getLogger(CompetitionDialog.class);
    /**
     * Read once when the class loads; it can be null, so the details-line font code checks it
     * before deriving from it.
     */
    private static final Font labelFont = UIManager.getFont("Label.font");
    private static final int windowCloseMode = 2;
    /**
     * Stays null until `createMessagePanel` assigns it; `initialize` relies on that having
     * happened before it requests focus.
     */
    private JButton continueButton;

    public static void show(final Window owner, final String ip, final Date loginTime, final LoginDialogListener loginListener) {
        final boolean active = true;
        // Read-only competition adds a note to the logged text, e.g. "Competition ip: " + ip + ".
        // Competitor is in Read-Only mode."; any other type logs only the IP.
        final String message = loginListener.getCompetitionType() == CompetitionType.COMPETITION_WITH_READ_ONLY
                ? TextUtils.concatenate(new String[]{"Competition ip: ", ip, ". Competitor is in Read-Only mode."})
                : "Competition ip: " + ip;
        logger.error(message);
        // Raising a non-null owner first helps keep the modal dialog above the window it belongs
        // to.
        if (active && owner != null) {
            owner.toFront();
        }
        final CompetitionDialog dialog;
        // A JFrame owner uses the Frame constructor, a JDialog owner uses the Dialog constructor,
        // and anything else, including null, falls through to a parentless dialog plus an error
        // log.
        boolean parentMatches = owner instanceof JFrame;
        if (active && parentMatches) {
            dialog = new CompetitionDialog((JFrame) owner);
        } else {
            if (active) {
                parentMatches = owner instanceof JDialog;
            }
            if (parentMatches && active) {
                dialog = new CompetitionDialog((JDialog) owner);
            } else {
                if (parentMatches) {
                    new CompetitionDialog((JDialog) owner);
                }
                logger.error("Unknown parent window type for competition dialog:{}", owner);
                dialog = new CompetitionDialog();
            }
        }
        // Does not return until the modal dialog is hidden, because `initialize` ends with
        // `setVisible(true)`.
        dialog.initialize(ip, loginTime, loginListener);
    }

    /**
     * Constructors are private, so every instance comes from `show` and is set up by `initialize`.
     */
    private CompetitionDialog(final Dialog parent) {
        super(parent);
    }

    private CompetitionDialog(final Frame parent) {
        super(parent);
    }

    private CompetitionDialog() {
        super();
    }

    private void initialize(final String ip, final Date loginTime, final LoginDialogListener loginListener) {
        setModal(true);
        final boolean active = true;
        setResizable(false);
        // The close box does nothing by itself; closing is left to the `CompetitionWindowListener`
        // added below.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        final CompetitionType competitionType = loginListener.getCompetitionType();
        setTitle(competitionType.titleTag().getDisplayName());
        final TerminateLoginActionListener listener = new TerminateLoginActionListener(this, loginListener);
        // Routes the cancel key binding to the same terminate-login listener that ends the login.
        ComponentHelper.bindCancelAction(this, listener);
        addWindowListener(new CompetitionWindowListener(this, loginListener));
        final JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.X_AXIS));
        final JLabel iconLabel = new JLabel(competitionType.icon().getIcon());
        final JPanel jpNorth = new JPanel(new BorderLayout());
        // For read-only competition the icon is centred vertically next to the taller content
        // (which includes the extra switch button); otherwise it is pinned to the top.
        final String iconConstraint = competitionType == CompetitionType.COMPETITION_WITH_READ_ONLY ? BorderLayout.CENTER : BorderLayout.NORTH;
        jpNorth.add(iconLabel, iconConstraint);
        rootPanel.add(jpNorth);
        rootPanel.add(ComponentHelper.createDefaultGap());
        // Starts as the single-row panel and is swapped for a vertical wrapper only when a details
        // line is added.
        JPanel contentPanel = rootPanel;
        if (active) {
            rootPanel.add(createMessagePanel(loginListener));
            // Both an IP that is not empty and a non-null login time are needed; if either is
            // missing, no details line is shown and `rootPanel` is the content pane.
            if (!StringUtils.isEmpty(ip) && (loginTime != null)) {
                final JPanel loginDetailsRootPanel = new JPanel();
                loginDetailsRootPanel.setLayout(new BoxLayout(loginDetailsRootPanel, BoxLayout.Y_AXIS));
                loginDetailsRootPanel.add(rootPanel);
                loginDetailsRootPanel.add(ComponentHelper.createButtonGap());
                final BundleTag detailsTag = competitionType.detailsLineTag();
                // The pattern puts time before date, then the time zone: hours, minutes and
                // seconds, then month/day/year.
                final SimpleDateFormat df = new FilteredDateFormat("HH:mm:ss MM/dd/yyyy z");
                final JLabel detailsLabel = new JLabel(detailsTag.format(ip, df.format(loginTime)));
                // Disabled so the label is drawn in the look-and-feel's greyed text colour as
                // secondary information.
                detailsLabel.setEnabled(false);
                final JPanel jpSouth = new JPanel(new BorderLayout());
                jpSouth.add(detailsLabel, BorderLayout.EAST);
                if (labelFont != null) {
                    // Two points smaller than the standard label font and forced plain; for
                    // example, a 12-point label font gives a 10-point details line.
                    Font newFont = labelFont.deriveFont((float) (labelFont.getSize() - 2));
                    newFont = newFont.deriveFont(Font.PLAIN);
                    detailsLabel.setFont(newFont);
                }
                loginDetailsRootPanel.add(jpSouth);
                contentPanel = loginDetailsRootPanel;
            }
        }
        // Padding of 10 on top, left and right, with none at the bottom.
        contentPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
        setContentPane(contentPanel);
        pack();
        continueButton.requestFocusInWindow();
        StringUtils.centerWindow(this);
        // Scheduled before `setVisible`, because the modal `setVisible` call blocks and nothing
        // after it runs until the dialog is hidden.
        Snoozer2.snoozeRepeatedly(500, new BringToFrontTask(this));
        setVisible(true);
    }

    /**
     * Builds the message text and button area; as a side effect it creates the continue button and
     * stores it in `continueButton`.
     */
    private JPanel createMessagePanel(final LoginDialogListener loginListener) {
        // The suspended state changes the layout: the text area keeps its border and the switch
        // button is not added to the panel.
        final boolean suspended = ShutdownAction.isSuspended();
        final CompetitionType competitionType = loginListener.getCompetitionType();
        // The read-only text area is non-focusable, transparent and uses the default cursor so it
        // reads like a label rather than an input field.
        final JTextArea textArea = new JTextArea(competitionType.msgTag().getDisplayName());
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setCursor(null);
        textArea.setOpaque(false);
        if (!suspended) {
            textArea.setBorder(null);
        }
        // Uses the label font's name and style but takes the point size from `Dimens`.
        if (suspended || (labelFont != null)) {
            textArea.setFont(new Font(labelFont.getName(), labelFont.getStyle(), Dimens.getFontSize()));
        }
        final boolean isROCompetitor = competitionType == CompetitionType.COMPETITION_WITH_READ_ONLY;
        // Every button receives the dialog, its caption tag, the read-only flag and the login
        // listener.
        final TerminateLoginButton cancelButton = new TerminateLoginButton(this, competitionType.cancelCaptionTag(), isROCompetitor, loginListener);
        continueButton = new ContinueLoginButton(this, competitionType.continueLoginCaptionTag(), isROCompetitor, loginListener);
        JButton switchToRW = null;
        // Only read-only competition gets the extra switch-to-read-write button.
        if (competitionType == CompetitionType.COMPETITION_WITH_READ_ONLY) {
            switchToRW = new SwitchToRWButton(this, competitionType.swithROToRWLoginCaptionTag(), isROCompetitor, loginListener);
        }
        final JPanel buttonsPanel = new JPanel();
        // Starts as `buttonsPanel` itself and becomes a separate horizontal row only when not
        // suspended. In that case the switch button sits above a row that holds continue, a gap
        // and then cancel.
        JPanel cancelContinueRow = buttonsPanel;
        if (!suspended) {
            buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
            if (switchToRW != null) {
                switchToRW.setAlignmentX(Component.CENTER_ALIGNMENT);
                buttonsPanel.add(switchToRW);
                buttonsPanel.add(ComponentHelper.createDefaultGap());
            }
            cancelContinueRow = new JPanel();
        }
        cancelContinueRow.setLayout(new BoxLayout(cancelContinueRow, BoxLayout.X_AXIS));
        cancelContinueRow.add(continueButton);
        cancelContinueRow.add(ComponentHelper.createDefaultGap());
        cancelContinueRow.add(cancelButton);
        buttonsPanel.add(cancelContinueRow);
        // Stacks the text, a gap and the buttons vertically; the result sits to the right of the
        // icon.
        final JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
        messagePanel.add(textArea);
        messagePanel.add(ComponentHelper.createButtonGap());
        messagePanel.add(buttonsPanel);
        return messagePanel;
    }
}
