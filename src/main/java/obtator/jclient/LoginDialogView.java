/*
 * View contract the login flow drives. It covers focus, enabling inputs, status text, clearing
 * fields, the caps lock state, access to the user and password fields and their window, login
 * settings, deferred execution and closing.
 */
package obtator.jclient;

import java.awt.Window;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import obtator.jclient.login.LoginSettings;

public interface LoginDialogView {
    void focusUserField();

    void onLoginSuccess();

    void runLater(Runnable o);

    void setEnabled(boolean b);

    void setInputsEnabled(boolean b);

    void setStatus(String empty);

    void clearFields();

    boolean isCapsLockOn();

    JTextField getUserField();

    Window getWindow();

    JPasswordField getPasswordField();

    LoginSettings getLoginSettings();

    void close();
}
