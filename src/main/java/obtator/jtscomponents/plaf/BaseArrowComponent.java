/*
 * Lets arrow-drawn components share one refresh callback type.
 */
package obtator.jtscomponents.plaf;

/**
 * A component drawn with an arrow; refresh() runs when the arrow is clicked.
 */
public interface BaseArrowComponent {
    void refresh();
}
