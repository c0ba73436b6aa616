package obtator.jutils.inputmethod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** Second factor 774 from the mobile app: the six typed digits submit the code without a button. */
class SixDigitCodeLoginTest {
    private static final String PROMPT = "Enter the code shown in your mobile authenticator app.";

    @Test
    void sixDigitsSubmitRightCodeLogsInWrongCodeIsRefused() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try (LoginRig rig = LoginRig.start("login.secondFactor=4")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window prompt = awaitPrompt();
            assertNotNull(prompt, "code prompt");
            String code = deliveredCode(log);
            LoginRig.type(prompt, code.equals("000000") ? "111111" : "000000");
            assertTrue(awaitClosed(prompt), "six digits submit the wrong code");
            assertNotNull(LoginRig.awaitWindow("incorrect security code", 10_000), "refusal shown");
            assertFalse(LoginRig.awaitLoggedIn(500));

            rig.logIn(LoginRig.PASSWORD, false);
            prompt = awaitPrompt();
            assertNotNull(prompt, "code prompt again");
            LoginRig.type(prompt, deliveredCode(log));
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in with the right code");
        } finally {
            System.setOut(out);
        }
    }

    private static Window awaitPrompt() throws Exception {
        return LoginRig.awaitWindow(w -> w instanceof Dialog && PROMPT.equals(((Dialog) w).getTitle()), 20_000);
    }

    private static boolean awaitClosed(Window w) throws InterruptedException {
        for (int i = 0; i < 50 && w.isShowing(); i++) {
            Thread.sleep(100);
        }
        return !w.isShowing();
    }

    /** The last code the stand-in wrote to its log. */
    private static String deliveredCode(ByteArrayOutputStream log) {
        Matcher m = Pattern.compile("code for \\S+ on the user's device: (\\d{6})").matcher(log.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull(code, "code in the stand-in log");
        return code;
    }
}
