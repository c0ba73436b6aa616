/*
 * Drives second-factor log-ins against a rig whose server writes each delivered code to
 * System.out. The test swaps System.out for an in-memory stream and pulls the codes out with a
 * regex. The first test types six digits into the app prompt, which sends them without a button:
 * first a wrong code, then the right one. The second test has a typed code refused, asks for a new
 * code by voice through the Help link, and confirms it. System.out is JVM-wide, so each test
 * restores it in finally.
 */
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

/**
 * Second factor 774 from the mobile app: the six typed digits submit the code without a button. By
 * text message (token 4.2): after a wrong code the prompt's link asks for a new code by voice.
 */
class SixDigitCodeLoginTest {
    /**
     * The exact title the app-code prompt must carry; awaitPrompt compares it with equals.
     */
    private static final String PROMPT = "Enter the code shown in your mobile authenticator app.";

    @Test
    void sixDigitsSubmitRightCodeLogsInWrongCodeIsRefused() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before deliveredCode reads it.
        System.setOut(new PrintStream(log, true));
        try (LoginRig rig = LoginRig.start("login.secondFactor=4")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window prompt = awaitPrompt();
            assertNotNull(prompt, "code prompt");
            String code = deliveredCode(log, "on the user's device");
            // Picks a code sure to differ from the delivered one: 000000, or 111111 when 000000
            // was delivered.
            LoginRig.type(prompt, code.equals("000000") ? "111111" : "000000");
            // No click follows the typing, so the prompt closing proves the sixth digit submitted
            // the code.
            assertTrue(awaitClosed(prompt), "six digits submit the wrong code");
            assertNotNull(LoginRig.awaitWindow("incorrect security code", 10_000), "refusal shown");
            // A short wait is enough to confirm that the refused code left no session.
            assertFalse(LoginRig.awaitLoggedIn(500));

            // A fresh log-in on the same rig. deliveredCode takes the last match in the log, so
            // the newly delivered code is used, not the one from the first attempt.
            rig.logIn(LoginRig.PASSWORD, false);
            prompt = awaitPrompt();
            assertNotNull(prompt, "code prompt again");
            LoginRig.type(prompt, deliveredCode(log, "on the user's device"));
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in with the right code");
        } finally {
            System.setOut(out);
        }
    }

    @Test
    void wrongTextMessageCodeThenNewCodeByVoiceLogsIn() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try (LoginRig rig = LoginRig.start("login.secondFactor=4", "login.secondFactorKeys=4.2")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window prompt = LoginRig.awaitWindow("sent by text message", 20_000);
            assertNotNull(prompt, "text message prompt");
            // A single digit cannot fill a six-digit code, so Confirm submits it, and it is
            // refused.
            LoginRig.type(prompt, "1");
            LoginRig.click(prompt, "Confirm");
            // the same log-in goes on: the prompt comes back with its link for a new code
            prompt = LoginRig.awaitWindow("Help", 20_000);
            assertNotNull(prompt, "prompt with the new-code link");
            LoginRig.clickLink(prompt, "Help");
            Window choice = LoginRig.awaitWindow("Voice call", 10_000);
            assertNotNull(choice, "text or voice asked");
            LoginRig.click(choice, "Voice call");
            LoginRig.click(choice, "Confirm");
            // Polls up to 100 times at 100 ms, about 10 s, until the server logs a voice delivery,
            // so deliveredCode below does not fail on a log that is not yet written.
            for (int i = 0; i < 100 && !log.toString().contains("by voice"); i++) {
                Thread.sleep(100);
            }
            prompt = LoginRig.awaitWindow("Help", 20_000);
            assertNotNull(prompt, "prompt for the voice code");
            // The voice code is read with the "by voice" phrase, so an earlier text-message code
            // in the log is not picked.
            LoginRig.type(prompt, deliveredCode(log, "by voice"));
            LoginRig.click(prompt, "Confirm");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in with the code sent by voice");
        } finally {
            System.setOut(out);
        }
    }

    private static Window awaitPrompt() throws Exception {
        // Matches only dialogs, so a frame with the same title is skipped.
        return LoginRig.awaitWindow(w -> w instanceof Dialog && PROMPT.equals(((Dialog) w).getTitle()), 20_000);
    }

    private static boolean awaitClosed(Window w) throws InterruptedException {
        // Polls every 100 ms up to 50 times, about 5 s, then reports whether the window is gone.
        for (int i = 0; i < 50 && w.isShowing(); i++) {
            Thread.sleep(100);
        }
        return !w.isShowing();
    }

    /** The last code the stand-in wrote to its log. */
    private static String deliveredCode(ByteArrayOutputStream log, String how) {
        // The how text goes into the regex unquoted, so a log line such as "code for u1 by voice:
        // 123456" yields 123456.
        Matcher m = Pattern.compile("code for \\S+ " + how + ": (\\d{6})").matcher(log.toString());
        String code = null;
        // Loops to the last match, so a later code replaces earlier ones from the same log.
        while (m.find()) {
            code = m.group(1);
        }
        // Fails the test here when no code was logged, instead of typing null into the prompt.
        assertNotNull(code, "code in the stand-in log");
        return code;
    }
}
