/*
 * Abstract on-screen keyboard built as rows of keys. It owns the shared key constants and the two
 * ready-made layouts. Letters are plain KeyStroke2 objects, while digits and punctuation are
 * ShiftableKeyStroke objects, so a shifted layout can derive symbol variants from them through
 * withText. Subclasses supply the grid through createRows, which runs once per instance while the
 * base class is being constructed.
 */
package obtator.jclient;

import java.awt.event.KeyEvent;

public abstract class KeyboardLayout {
    /**
     * Letter keys take their labels from KeyEvent.getKeyText, and getDisplayText changes their
     * case to follow caps lock.
     */
    static final KeyStroke2
            KEY_Q = new KeyStroke2(KeyEvent.VK_Q),
            KEY_W = new KeyStroke2(KeyEvent.VK_W),
            KEY_E = new KeyStroke2(KeyEvent.VK_E),
            KEY_R = new KeyStroke2(KeyEvent.VK_R),
            KEY_T = new KeyStroke2(KeyEvent.VK_T),
            KEY_Y = new KeyStroke2(KeyEvent.VK_Y),
            KEY_U = new KeyStroke2(KeyEvent.VK_U),
            KEY_I = new KeyStroke2(KeyEvent.VK_I),
            KEY_O = new KeyStroke2(KeyEvent.VK_O),
            KEY_P = new KeyStroke2(KeyEvent.VK_P),
            KEY_A = new KeyStroke2(KeyEvent.VK_A),
            KEY_S = new KeyStroke2(KeyEvent.VK_S),
            KEY_D = new KeyStroke2(KeyEvent.VK_D),
            KEY_F = new KeyStroke2(KeyEvent.VK_F),
            KEY_G = new KeyStroke2(KeyEvent.VK_G),
            KEY_H = new KeyStroke2(KeyEvent.VK_H),
            KEY_J = new KeyStroke2(KeyEvent.VK_J),
            KEY_K = new KeyStroke2(KeyEvent.VK_K),
            KEY_L = new KeyStroke2(KeyEvent.VK_L),
            KEY_Z = new KeyStroke2(KeyEvent.VK_Z),
            KEY_X = new KeyStroke2(KeyEvent.VK_X),
            KEY_C = new KeyStroke2(KeyEvent.VK_C),
            KEY_V = new KeyStroke2(KeyEvent.VK_V),
            KEY_B = new KeyStroke2(KeyEvent.VK_B),
            KEY_N = new KeyStroke2(KeyEvent.VK_N),
            KEY_M = new KeyStroke2(KeyEvent.VK_M);

    /**
     * Punctuation keys use explicit labels, and digits use the key text. All of these start
     * unshifted, so withText gives a variant that presses with Shift.
     */
    static final ShiftableKeyStroke
            KEY_COMMA = new ShiftableKeyStroke(KeyEvent.VK_COMMA, ","),
            KEY_PERIOD = new ShiftableKeyStroke(KeyEvent.VK_PERIOD, "."),
            DIGIT_1 = new ShiftableKeyStroke(KeyEvent.VK_1),
            DIGIT_2 = new ShiftableKeyStroke(KeyEvent.VK_2),
            DIGIT_3 = new ShiftableKeyStroke(KeyEvent.VK_3),
            DIGIT_4 = new ShiftableKeyStroke(KeyEvent.VK_4),
            DIGIT_5 = new ShiftableKeyStroke(KeyEvent.VK_5),
            DIGIT_6 = new ShiftableKeyStroke(KeyEvent.VK_6),
            DIGIT_7 = new ShiftableKeyStroke(KeyEvent.VK_7),
            DIGIT_8 = new ShiftableKeyStroke(KeyEvent.VK_8),
            DIGIT_9 = new ShiftableKeyStroke(KeyEvent.VK_9),
            DIGIT_0 = new ShiftableKeyStroke(KeyEvent.VK_0),
            KEY_MINUS = new ShiftableKeyStroke(KeyEvent.VK_MINUS, "-"),
            KEY_EQUALS = new ShiftableKeyStroke(KeyEvent.VK_EQUALS, "="),
            KEY_OPEN_BRACKET = new ShiftableKeyStroke(KeyEvent.VK_OPEN_BRACKET, "["),
            KEY_CLOSE_BRACKET = new ShiftableKeyStroke(KeyEvent.VK_CLOSE_BRACKET, "]"),
            KEY_SEMICOLON = new ShiftableKeyStroke(KeyEvent.VK_SEMICOLON, ";"),
            KEY_QUOTE = new ShiftableKeyStroke(KeyEvent.VK_QUOTE, "'"),
            KEY_BACK_SLASH = new ShiftableKeyStroke(KeyEvent.VK_BACK_SLASH, "\\"),
            KEY_SLASH = new ShiftableKeyStroke(KeyEvent.VK_SLASH, "/"),
            KEY_BACK_QUOTE = new ShiftableKeyStroke(KeyEvent.VK_BACK_QUOTE, "`");

    /**
     * These two must stay below the key constants, because static initializers run in text order.
     * If moved above, createRows would read null keys and store them in the rows.
     */
    public static final KeyboardLayout QWERTY_LAYOUT = new QwertyLayout();
    public static final KeyboardLayout SHIFTED_LAYOUT = new ShiftedLayout();

    /**
     * The field initializer calls createRows before any subclass constructor body or subclass
     * field initializer runs, so implementations should rely only on static constants, as both
     * layouts here do.
     */
    private KeyStroke2[][] rows = createRows();

    /**
     * Returns the same array instance on every call, so a caller's changes to it are seen by every
     * later caller of this layout.
     */
    public KeyStroke2[][] getRows() {
        return rows;
    }

    protected abstract KeyStroke2[][] createRows();
}
