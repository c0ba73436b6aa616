package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** Several second factors and none chosen by the server: the picker asks which one, then its prompt; "use a different device" asks again. */
class AccountPickerLoginTest {

    @Test
    void differentDeviceBringsPickerBackPickedSecurityCodeLogsIn() throws Exception {
        try (LoginRig rig = LoginRig.start("login.secondFactorKeys=4.2,6", "login.securityCode=735911")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window picker = LoginRig.awaitWindow(w -> w instanceof AccountPickerDialog, 20_000);
            assertNotNull(picker, "picker shown");
            LoginRig.click(picker, "OK");
            Window sms = LoginRig.awaitWindow("sent by text message", 20_000);
            assertNotNull(sms, "text message prompt of the first factor");
            LoginRig.clickLink(sms, "Use a different device");
            picker = LoginRig.awaitWindow(w -> w instanceof AccountPickerDialog, 20_000);
            assertNotNull(picker, "picker shown again");
            JList<?> list = (JList<?>) LoginRig.find(picker, c -> c instanceof JList);
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
            LoginRig.click(picker, "OK");
            Window prompt = LoginRig.awaitWindow("Enter the temporary security code", 20_000);
            assertNotNull(prompt, "security code prompt of the picked factor");
            LoginRig.type(prompt, "735911");
            LoginRig.click(prompt, "Confirm");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in with the picked factor");
        }
    }
}
