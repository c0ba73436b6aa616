package obtator.trader.common.document;

/**
 * Marks a button that holds fields itself, so leaving a field never clicks it.
 */
public interface FieldContainer {
}
