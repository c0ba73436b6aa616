/*
 * apply returns its argument unchanged, the same as AutoCaseMode.
 */
package obtator.trader.common.document;

/**
 * Keeps text as typed; the echo character is the lower-case one.
 */
class PreserveCaseMode implements CaseMode {

    @Override
    public String apply(final String text) {
        return text;
    }
}
