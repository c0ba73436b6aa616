/*
 * Single-method hook, usable as a lambda, that turns JSON scalar text into a typed field value.
 */
package jutils.json;

/**
 * Converts the text of a JSON scalar into the value of one field type.
 */
@FunctionalInterface
interface ValueParser {
    Object apply(String text);
}
