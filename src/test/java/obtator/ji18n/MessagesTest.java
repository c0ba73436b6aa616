/*
 * Checks text lookups in the language bundle through Messages and MessageTags. A known key gives
 * its English text, an unknown key falls back to the key itself, and format puts its arguments
 * into the text.
 */
package obtator.ji18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obtator.trader.common.tag.MessageTags;

/** Texts of the language bundle. */
class MessagesTest {

    @Test
    void loginWindowKeysResolve() {
        assertEquals("Log In", Messages.get("Login"));
        assertEquals("Caps Lock is on", Messages.get("Cap_Lock_Warning"));
        assertEquals("More", MessageTags.MORE.getText());
        // The expected title is built from BrandReplacer.PRODUCT_FULL, so the test follows
        // whatever product name is in effect.
        assertEquals("Log in to " + BrandReplacer.PRODUCT_FULL, MessageTags.CAPTION_TITLE.getText());
        assertTrue(Messages.has("Try_demo"));
    }

    @Test
    void missingKeyGivesTheKey() {
        assertFalse(Messages.has("No_such_key"));
        // Because the key itself comes back rather than null, a missing text still gives a
        // non-null string.
        assertEquals("No_such_key", Messages.get("No_such_key"));
    }

    @Test
    void argumentsAreFilledIn() {
        // The string argument "5" lands in the middle of the sentence.
        assertEquals("Your password expires in 5 days. Please change it on the web site.",
                Messages.format("Password_to_expire", "5"));
    }
}
