/*
 * Carries the presenter, the status text, an optional code and an icon. run makes the window
 * visible and re-enables its inputs before any message is shown.
 */
package obtator.jclient;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;

/**
 * Gives the login form back to the user and shows the status the server sent; a status with an
 * error code is shown as an error.
 */
class LoginStatusTask implements Runnable {

    final LoginPresenter presenter;
    final String text;
    final Integer code;
    final Icon info;

    LoginStatusTask(LoginPresenter presenter, String text, Integer code, Icon info) {
        this.presenter = presenter;
        this.text = text;
        this.code = code;
        this.info = info;
    }

    @Override
    public void run() {
        LoginDialogView panel = presenter.getPanel();
        panel.getWindow().setVisible(true);
        panel.setInputsEnabled(true);
        if (StringUtils.isNotEmpty(text)) {
            // Any non-null code, even 0, makes the message an error; no code makes it
            // informational.
            int type = code == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
            presenter.showMessage(panel.getWindow(), text, Messages.get("Login"), type, info);
        }
    }
}
