/*
 * A holder class whose only member is the nested WindowType enum with four constants.
 */
package obtator.trader.common;

/**
 * Shared UI constants.
 */
public final class BaseUICommon {

    /**
     * Reordering these constants changes their ordinal() values.
     */
    public enum WindowType {

    	DONT_CHANGE_PARENT, FIND_BETTER_PARENT,

    	TOOLTIP_ONLY,

    	NONE

    }
}
