/*
 * Declares no methods; it only tags the types that implement it.
 */
package obtator.jtscomponents;

public interface LayoutMarker {
}
