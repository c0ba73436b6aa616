/*
 * Implementations return the text to insert in place of the typed text.
 */
package obtator.trader.common.document;

/**
 * How a document changes the case of text typed into it.
 */
public interface CaseMode {

    String apply(String text);
}
