/*
 * Marks a type that reports an integer index through getIndex.
 */
package obtator.jtscomponents.plaf;

public interface Sized {
    int getIndex();
}
