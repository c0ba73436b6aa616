/*
 * Its only member is the nested ImageType enum with two constants.
 */
package obtator.trader.common;

/**
 * Kinds of icon images.
 */
public final class BasicImageIcon {

    /**
     * Reordering these constants changes their ordinal() values.
     */
    public enum ImageType {
	
    	DEFAULT, ANIMATED;
	
    }
}
