/*
 * A single on-screen key that can display its label and send a synthetic key press through
 * java.awt.Robot. The two shared constants are the layouts' special keys, and all instances share
 * one lazily created Robot.
 */
package obtator.jclient;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KeyStroke2 {
    private static final Logger logger = LogManager.getLogger(KeyStroke2.class);

    public static final KeyStroke2 SHIFT_KEY = new KeyStroke2(KeyEvent.VK_SHIFT, "U");
    public static final KeyStroke2 CONTROL_KEY = new KeyStroke2(KeyEvent.VK_UNDEFINED, "S");

    /**
     * Created on the first press and then reused. If construction fails it stays null, so the next
     * press tries again.
     */
    private static Robot robot;

    private final int keyCode;

    private final String keyText;

    public int getKeyCode() {
        return keyCode;
    }

    private static Robot getRobot() throws AWTException {
        if (robot == null) {
            robot = new Robot();
        }

        return robot;
    }

    public KeyStroke2(int keyCode, String keyText) {
        this.keyCode = keyCode;
        this.keyText = keyText;
    }

    public KeyStroke2(int keyCode) {
        // The label comes from KeyEvent.getKeyText for the key code.
        this(keyCode, KeyEvent.getKeyText(keyCode));
    }

    /**
     * The text is upper-cased when caps lock is on and lower-cased otherwise, then padded with
     * spaces when the login dialog is enabled. For SHIFT_KEY, with caps lock off and the dialog
     * enabled, "U" becomes " u ".
     */
    public String getDisplayText(boolean capsLockOn) {
        String displayText = capsLockOn ? keyText.toUpperCase() : keyText.toLowerCase();
        return LoginDialogsMgr.isEnabled() ? " " + displayText + " " : displayText;
    }

    /**
     * With the flag set, Shift is held down around the press and release. A failure to create the
     * Robot is logged at info level, and no key is sent.
     */
    public void pressKey(boolean isCapsLockOn) {
        try {
            Robot robot = getRobot();

            if (isCapsLockOn) {
                robot.keyPress(KeyEvent.VK_SHIFT);
                sendKeyPressRelease();
                robot.keyRelease(KeyEvent.VK_SHIFT);
            } else {
                sendKeyPressRelease();
            }
        } catch (AWTException e) {
            logger.info("Can't send KeyEvent since java.awt.Robot can't be initialized");
        }
    }

    /**
     * Each step calls getRobot again, which returns the cached instance once it exists.
     */
    private void sendKeyPressRelease() throws AWTException {
        getRobot().keyPress(keyCode);
        getRobot().keyRelease(keyCode);
    }
}
