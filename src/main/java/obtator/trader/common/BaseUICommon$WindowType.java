package obtator.trader.common;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum BaseUICommon$WindowType {

	DONT_CHANGE_PARENT, FIND_BETTER_PARENT,

	TOOLTIP_ONLY,

	NONE

}
