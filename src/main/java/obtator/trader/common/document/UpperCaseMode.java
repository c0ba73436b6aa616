package obtator.trader.common.document;

import java.util.Locale;

/**
 * Turns typed text to upper case.
 */
class UpperCaseMode implements CaseMode {

    @Override
    public String apply(final String text) {
        // Locale.ROOT keeps the result independent of the default locale, so, for example, a
        // Turkish default does not change how "i" is mapped.
        return text.toUpperCase(Locale.ROOT);
    }
}
