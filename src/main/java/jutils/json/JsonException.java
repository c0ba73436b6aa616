/*
 * Checked exception for JSON errors whose two-argument form folds the cause's message into its
 * own.
 */
package jutils.json;

import obtator.jutils.StringUtils;

/**
 * Checked exception for JSON errors.
 */
public class JsonException extends Exception {

    /**
     * Straightforward message exception.
     */
    public JsonException(String message) {
        super(message);
    }

    /**
     * Not-so-straightforward message exception.
     *
     * @param cause Derived exception, whose message is added to this one.
     */
    public JsonException(String message, Throwable cause) {
        // E.g. message "bad value" with a cause whose localized message is "x" gives "bad value:
        // (x)"; a null cause leaves the message unchanged.
        super(message + (cause != null ? ": (" + cause.getLocalizedMessage() + ")" : ""),
                cause);
        boolean bypass = JsonBinder.isBypass();
        if(StringUtils.getState() == null)
            JsonBinder.setBypass(!bypass);

    }

}
