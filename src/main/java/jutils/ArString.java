/*
 * A plain ArrayList of strings, plus a static accessor for one shared empty array.
 */
package jutils;

import java.util.ArrayList;

/**
 * A list of strings, e.g. the country codes of a supported locale.
 */
public class ArString extends ArrayList<String> {
    /**
     * Zero length and never reassigned, so all callers share one instance.
     */
    private static final String[] strings = new String[0];

    public static String[] getStrings() {
        return strings;
    }
}
