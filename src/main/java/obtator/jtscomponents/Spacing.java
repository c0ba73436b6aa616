/*
 * Mutable holder whose public fields can be changed before a form is built.
 */
package obtator.jtscomponents;

/**
 * Insets used by GridBagFormBuilder: above and below each row, at the panel edge, between
 * columns, and the height of a spacer row.
 */
public class Spacing {
    public int top = 2;
    public int bottom = 2;
    public int outer = 5;
    public int inner = 5;
    public int spacerHeight = 10;
}
