/*
 * Shared gap and padding sizes for layouts; SMALL_GAP and MEDIUM_GAP are both 4.
 */
package obtator.jutils.inputmethod;

public interface LayoutConstants {

    public static final int LARGE_GAP = 5;
    public static final int SMALL_GAP = 4;
    public static final int TINY_GAP = 3;

    public static final int MEDIUM_GAP = 4;


    public static final int LARGE_PAD = 5;
    public static final int SMALL_PAD = 4;

}
