/*
 * Lists the states the passkey dialog's status line can show, each pairing a bundle text with an
 * error flag. getMessage fetches the text from its tag on every call, and isError tells the caller
 * to draw the line in red.
 */
package obtator.jauthentication.webauthn;

import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.tag.MessageTags;

/**
 * Status line of the passkey dialog; error states are shown in red.
 */
enum StatusMessage {
    AUTH_NOT_READY(new BundleTag("Passkey_not_ready"), false),
    WAITING_VERIFICATION(MessageTags.PASSKEY_AUTHENTICATING, false),
    ERROR_DURING_AUTHENTICATION(MessageTags.PASSKEY_ERROR_DURING_AUTH, true),
    CANCELLED(new BundleTag("Passkey_cancelled"), true),
    AUTHENTICATION_FAILED(MessageTags.PASSKEY_AUTH_FAILED, true),
    AUTHENTICATED(new BundleTag("Passkey_authenticated"), false);

    private final BundleTag tag;
    /**
     * True only for the error during authentication, cancelled and failed states; not ready,
     * waiting and authenticated are shown normally.
     */
    private final boolean error;

    StatusMessage(BundleTag tag, boolean error) {
        this.tag = tag;
        this.error = error;
    }

    String getMessage() {
        return tag.getText();
    }

    boolean isError() {
        return error;
    }
}
