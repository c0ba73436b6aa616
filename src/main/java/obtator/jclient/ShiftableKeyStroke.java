/*
 * Key stroke that carries its own shifted flag and ignores the caps lock argument when pressed. It
 * lets a layout present a symbol such as "!" that is typed as Shift plus the base key.
 */
package obtator.jclient;

import java.awt.event.KeyEvent;

public class ShiftableKeyStroke extends KeyStroke2 {
    private final boolean shifted;

    public boolean isShifted() {
        return shifted;
    }

    public KeyStroke2 withText(String keyText) {
        // Keeps the key code and flips the flag, so a variant of an unshifted constant is shifted.
        // For example, DIGIT_1.withText("!") presses Shift together with 1.
        return new ShiftableKeyStroke(getKeyCode(), keyText, !shifted);
    }

    public ShiftableKeyStroke(int keyCode, String keyText) {
        this(keyCode, keyText, false);
    }

    public ShiftableKeyStroke(int keyCode, String keyText, boolean shifted) {
        super(keyCode, keyText);

        this.shifted = shifted;
    }

    public ShiftableKeyStroke(int keyCode) {
        this(keyCode, KeyEvent.getKeyText(keyCode));
    }

    @Override
    public void pressKey(boolean isCapsLockOn) {
        // Passes the stored flag in place of the caller's caps lock state, so Shift is held
        // exactly when this stroke is shifted.
        super.pressKey(shifted);
    }
}
