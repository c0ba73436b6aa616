/*
 * Extends the login settings with the login window's own inputs: it reads the user name and
 * password fields, and it builds the settings rows from the window's check boxes and tip labels.
 * The constructor attaches a document listener to both text fields. onInputsEnabled turns all
 * registered buttons on together, then recomputes the login button from the typed name and the
 * demo flag. onModeSwitch clears the password and recomputes the login button the same way.
 */
package obtator.jclient;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import obtator.ji18n.Messages;
import obtator.jclient.login.LoginSettings;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.ActionHandler;
import obtator.jutils.SecurePassword;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.url.BeeDemoType;

/**
 * What the login window's inputs hold: user name, password and demo choice, with the rows of
 * the store/migrate-settings options. Buttons registered here follow the inputs.
 */
public class CredentialsPanel extends LoginSettings {

    private final LoginWindow window;
    private final JtsSettings store;
    private final ActionHandler resultHandler;
    private final ActionHandler gdprHandler;
    /**
     * Buttons switched on by onInputsEnabled; the list is filled only through registerButton.
     */
    private final List<JButton> buttons = new ArrayList<>();
    final JPasswordField passwordField;
    private JPanel storeSettingsRow;
    private JPanel migrateSettingsRow;
    private boolean demoMode;
    private BeeDemoType beeDemoType;

    public CredentialsPanel(LoginWindow window, JtsSettings store, ActionHandler resultHandler,
            ActionHandler gdprHandler) {
        this.window = window;
        this.store = store;
        this.resultHandler = resultHandler;
        this.gdprHandler = gdprHandler;
        this.passwordField = window.getPasswordField();
        window.getUserField().getDocument().addDocumentListener(new CredentialDocumentListener(this));
        passwordField.getDocument().addDocumentListener(new CredentialDocumentListener(this));
    }

    public void registerButton(JButton button) {
        buttons.add(button);
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    /** A demo login: demo mode is on, or the demo user name is typed. */
    public boolean isDemoLogin() {
        return demoMode;
    }

    public boolean isBeeDemo() {
        return beeDemoType != null;
    }

    public BeeDemoType getBeeDemoType() {
        return beeDemoType;
    }

    public boolean addDemoCaptionFields() {
        return demoMode;
    }

    String getUserText() {
        return window.getUserField().getText();
    }

    public String getUserName() {
        // Surrounding spaces are dropped, so "  bob " gives "bob" and a name of only spaces counts
        // as empty.
        return getUserText().trim();
    }

    public SecurePassword getPassword() {
        return SecurePassword.of(passwordField.getPassword());
    }

    public JPanel getStoreSettingsRow() {
        // Built on the first call and the same panel is returned afterwards, so the row keeps a
        // single Swing parent wherever it is added.
        if (storeSettingsRow == null) {
            storeSettingsRow = ComponentHelper.createTransparentPanel(0,
                    window.getStoreSettingsCheckBox(), window.getStoreSettingsTipLabel());
        }
        return storeSettingsRow;
    }

    public JPanel getMigrateSettingsRow() {
        if (migrateSettingsRow == null) {
            migrateSettingsRow = ComponentHelper.createTransparentPanel(0,
                    window.getMigrateSettingsCheckBox(), window.getMigrateSettingsTipLabel());
        }
        return migrateSettingsRow;
    }

    /** The login button is enabled while a user name is typed. */
    void updateLoginButton() {
        // Demo mode enables the button even with no name; with demo off, a name of only spaces
        // keeps it disabled.
        boolean filled = !getUserName().isEmpty() || demoMode;
        window.getLoginButton().setEnabled(filled);
    }

    public void onInputsEnabled() {
        for (JButton button : buttons) {
            button.setEnabled(true);
        }
        // Runs after the loop, so if the login button is among the registered ones it ends up
        // disabled again when nothing is typed.
        updateLoginButton();
    }

    public void onModeSwitch() {
        passwordField.setText("");
        updateLoginButton();
    }

    public void updateTexts() {
        // The message key is Try_demo in demo mode and Login otherwise, looked up through
        // Messages.
        window.getLoginButton().setText(Messages.get(demoMode ? "Try_demo" : "Login"));
    }
}
