/*
 * Dialog built on AuthDialogBase that shows the request's icon above a code field with OK and
 * Cancel buttons. OK is the root pane's default button. Its enabled state follows whether the
 * field has text whenever updateSubmitState runs, which the constructor does once. submit and
 * cancel set the inherited submitted flag and dispose the dialog; a submitted code is left trimmed
 * in the inherited userName. showImage swaps in a new image and empties the field.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obtator.jclient.SplashScreen;
import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.MessageTags;

/**
 * Image challenge (773): shows the challenge image and asks for the code read from it.
 */
public class LoginDialog extends AuthDialogBase implements ImageChallengeHandler
{
    /**
     * Read once at construction. scaleSize rounds against it, so 100 at a factor of 1.25 gives
     * 125.
     */
    final float scale = SplashScreen.scale.getFactor();
    private final ImagePanel imagePanel;
    private final JTextField codeField = new JTextField(12);
    private final JButton submitButton;

    public static LoginDialog create(Window owner, SecurityCodeRequest request)
    {
        return new LoginDialog(owner, request);
    }

    private LoginDialog(Window owner, SecurityCodeRequest request)
    {
        super(owner, request);
        setTitle(Messages.get("Challenge"));
        imagePanel = new ImagePanel(this, request.getIcon());
        submitButton = new SubmitLoginAction(this, MessageTags.OK_BUTTON.text()).createButton();
        JButton cancelButton = new CancelLoginAction(this, MessageTags.CANCEL_BUTTON.text()).createButton();
        // The listener is given the dialog itself, so it can reach the dialog's package-level
        // methods.
        codeField.getDocument().addDocumentListener(new DocumentChangeListener(this));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        buttons.add(submitButton);
        buttons.add(cancelButton);
        JPanel body = new JPanel(new BorderLayout(0, 10));
        body.setOpaque(false);
        body.setBorder(createMargin(10, 10, 10, 10));
        body.add(imagePanel, BorderLayout.NORTH);
        body.add(codeField, BorderLayout.CENTER);
        body.add(buttons, BorderLayout.SOUTH);

        JPanel content = createPanel();
        content.add(body);
        getRootPane().setDefaultButton(submitButton);
        // Runs after the buttons exist and while the field is still empty, so OK starts disabled.
        updateSubmitState();
        layoutContent(content);
    }

    int scaleSize(int size)
    {
        return Math.round(size * scale);
    }

    void updateSubmitState()
    {
        submitButton.setEnabled(StringUtils.hasText(codeField.getText()));
    }

    void submit()
    {
        // With an empty or blank field, submit changes nothing and the dialog stays open.
        if (!StringUtils.hasText(codeField.getText())) {
            return;
        }
        // Set before dispose, so the outcome is already recorded when the dialog closes.
        submitted = true;
        // The code is stored trimmed, so " 12ab " is kept as "12ab".
        userName = codeField.getText().trim();
        dispose();
    }

    void cancel()
    {
        // Cancel always records a non-submitted outcome, even if text was typed.
        submitted = false;
        dispose();
    }

    @Override
    public void showImage(BufferedImage image)
    {
        imagePanel.setImage(image);
        imagePanel.revalidate();
        imagePanel.repaint();
        // Each new image starts with an empty answer; the earlier input is discarded.
        codeField.setText("");
    }
}
