/*
 * On-screen letter layout of four rows with ten keys each: digits 1 to 0, Q to P, A to L followed
 * by SHIFT_KEY, then Z to M, comma, period and CONTROL_KEY. SHIFT_KEY therefore sits at rows[2][9]
 * and CONTROL_KEY at rows[3][9].
 */
package obtator.jclient;

class QwertyLayout extends KeyboardLayout {
    @Override
    protected KeyStroke2[][] createRows() {
        return new KeyStroke2[][] {
                { KeyboardLayout.DIGIT_1, KeyboardLayout.DIGIT_2, KeyboardLayout.DIGIT_3, KeyboardLayout.DIGIT_4, KeyboardLayout.DIGIT_5, KeyboardLayout.DIGIT_6, KeyboardLayout.DIGIT_7, KeyboardLayout.DIGIT_8, KeyboardLayout.DIGIT_9, KeyboardLayout.DIGIT_0 },
                { KeyboardLayout.KEY_Q, KeyboardLayout.KEY_W, KeyboardLayout.KEY_E, KeyboardLayout.KEY_R, KeyboardLayout.KEY_T, KeyboardLayout.KEY_Y, KeyboardLayout.KEY_U, KeyboardLayout.KEY_I, KeyboardLayout.KEY_O, KeyboardLayout.KEY_P },
                { KeyboardLayout.KEY_A, KeyboardLayout.KEY_S, KeyboardLayout.KEY_D, KeyboardLayout.KEY_F, KeyboardLayout.KEY_G, KeyboardLayout.KEY_H, KeyboardLayout.KEY_J, KeyboardLayout.KEY_K, KeyboardLayout.KEY_L, KeyStroke2.SHIFT_KEY },
                { KeyboardLayout.KEY_Z, KeyboardLayout.KEY_X, KeyboardLayout.KEY_C, KeyboardLayout.KEY_V, KeyboardLayout.KEY_B, KeyboardLayout.KEY_N, KeyboardLayout.KEY_M,
                        KeyboardLayout.KEY_COMMA, KeyboardLayout.KEY_PERIOD, KeyStroke2.CONTROL_KEY }
        };
    }
}
