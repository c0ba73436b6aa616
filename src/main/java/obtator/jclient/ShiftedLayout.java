/*
 * Symbol layout of three rows with ten keys each, built from the base constants. Entries made with
 * withText press their key with Shift, while plain constants press without it. For example,
 * KEY_QUOTE.withText("\"") sends Shift plus the quote key, and KEY_QUOTE sends the bare quote. It
 * holds CONTROL_KEY but not SHIFT_KEY.
 */
package obtator.jclient;

class ShiftedLayout extends KeyboardLayout {
    @Override
    protected KeyStroke2[][] createRows() {
        return new KeyStroke2[][]{
                {KeyboardLayout.DIGIT_1.withText("!"), KeyboardLayout.DIGIT_2.withText("@"), KeyboardLayout.DIGIT_3.withText("#"), KeyboardLayout.DIGIT_4.withText("$"),
                 KeyboardLayout.DIGIT_5.withText("%"), KeyboardLayout.DIGIT_6.withText("^"), KeyboardLayout.DIGIT_7.withText("&"),
                 KeyboardLayout.DIGIT_8.withText("*"), KeyboardLayout.DIGIT_9.withText("("), KeyboardLayout.DIGIT_0.withText(")")},
                {KeyboardLayout.KEY_OPEN_BRACKET.withText("{"), KeyboardLayout.KEY_CLOSE_BRACKET.withText("}"), KeyboardLayout.KEY_OPEN_BRACKET, KeyboardLayout.KEY_CLOSE_BRACKET,
                 KeyboardLayout.KEY_QUOTE, KeyboardLayout.KEY_BACK_SLASH, KeyboardLayout.KEY_BACK_SLASH.withText("|"),
                 KeyboardLayout.KEY_COMMA.withText("<"), KeyboardLayout.KEY_PERIOD.withText(">"), KeyboardLayout.KEY_SLASH.withText("?")},
                {KeyboardLayout.KEY_EQUALS.withText("+"), KeyboardLayout.KEY_MINUS, KeyboardLayout.KEY_EQUALS, KeyboardLayout.KEY_MINUS.withText("_"), KeyboardLayout.KEY_SEMICOLON.withText(":"),
                 KeyboardLayout.KEY_SEMICOLON, KeyboardLayout.KEY_QUOTE.withText("\""), KeyboardLayout.KEY_SLASH, KeyboardLayout.KEY_BACK_QUOTE.withText("~"), KeyStroke2.CONTROL_KEY}
        };
    }
}
