package obtator.trader.common;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum BasicImageIcon$ImageType {
	
	DEFAULT, ANIMATED;
	
}
