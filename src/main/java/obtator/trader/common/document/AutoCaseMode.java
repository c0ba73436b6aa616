/*
 * apply returns its argument unchanged, the same as PreserveCaseMode.
 */
package obtator.trader.common.document;

/**
 * Keeps text as typed; the echo character is the upper-case one.
 */
class AutoCaseMode implements CaseMode {

    @Override
    public String apply(final String text) {
        return text;
    }
}
