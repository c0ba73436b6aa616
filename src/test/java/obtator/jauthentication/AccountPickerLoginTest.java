/*
 * Checks the second-factor picker when the server offers three factors and chooses none. The test
 * walks through the first factor's text-message prompt and the second factor's notification
 * dialog. Each "different device" link must bring the picker back, and the third pick's security
 * code prompt must finish the log-in.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/**
 * Several second factors and none chosen by the server: the picker asks which one, then its prompt; "use a different
 * device" asks again, from the text message prompt and from the mobile app's notification dialog.
 */
class AccountPickerLoginTest {

    @Test
    void differentDeviceBringsPickerBackPickedSecurityCodeLogsIn() throws Exception {
        // Three factor keys give the picker three rows. The security code set here is the one
        // typed later.
        try (LoginRig rig = LoginRig.start("login.secondFactorKeys=4.2,5.2a,6", "login.securityCode=735911")) {
            rig.logIn(LoginRig.PASSWORD, false);
            pick(0, "picker shown");
            Window sms = LoginRig.awaitWindow("sent by text message", 20_000);
            assertNotNull(sms, "text message prompt of the first factor");
            LoginRig.clickLink(sms, "Use a different device");
            pick(1, "picker shown again");
            Window check = LoginRig.awaitWindow("This login needs", 20_000);
            assertNotNull(check, "notification dialog of the second factor");
            // the device link retries with the choice, not a read-only log-in
            LoginRig.clickLink(check, "This login needs");
            // Row 2 is the factor whose prompt asks for the temporary security code.
            pick(2, "picker shown a third time");
            Window prompt = LoginRig.awaitWindow("Enter the temporary security code", 20_000);
            assertNotNull(prompt, "security code prompt of the picked factor");
            // Must match login.securityCode given to the rig, or the log-in is refused.
            LoginRig.type(prompt, "735911");
            LoginRig.click(prompt, "Confirm");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in with the picked factor");
        }
    }

    /** Waits for the picker, selects the row and presses OK. */
    private static void pick(int index, String what) throws Exception {
        // Each call waits up to 20 seconds for a new AccountPickerDialog. The selection is made on
        // the event thread, because Swing components are not thread-safe.
        Window picker = LoginRig.awaitWindow(w -> w instanceof AccountPickerDialog, 20_000);
        assertNotNull(picker, what);
        JList<?> list = (JList<?>) LoginRig.find(picker, c -> c instanceof JList);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
        LoginRig.click(picker, "OK");
    }
}
