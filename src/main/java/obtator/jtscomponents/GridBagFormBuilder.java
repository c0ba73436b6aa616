/*
 * Appends rows of components to a caller-supplied panel, one method call per row, by building a
 * GridBagConstraints for each cell; the panel is expected to use GridBagLayout already, as nothing
 * here sets a layout. Cells rely on relative placement, so each call puts its components after the
 * previous ones, and its last cell, given gridwidth REMAINDER, closes the row. Insets come from
 * the Spacing: outer on the panel's left and right edges, inner between neighbouring cells, and
 * top and bottom on every cell. The static helpers do the same for any container through an
 * explicit GridBagLayout.
 */
package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Use this class to conveniently setup a form using the grid bag layout.
 *
 */
public class GridBagFormBuilder {
   private final JPanel panel;
   private final Spacing spacing;
   
   /**
    * Only the first cell of the two- and three-column rows reads this; the single-component rows
    * fix their own anchor.
    */
   private boolean anchorEast;
   
   public Spacing getSpacing() {
      return spacing;
   }

   /**
    * Anchors the component of the first column to the east instead of the west.
    *
    * @param anchorEast true to anchor to east, false (default) for west
    */
   public void setAnchorEast(boolean anchorEast) {
      this.anchorEast = anchorEast;
   }

   public GridBagFormBuilder(JPanel panel) {
      this.panel = panel;
      this.spacing = new Spacing();
   }

   public GridBagFormBuilder(JPanel panel, Spacing spacing) {
      this.panel = panel;
      this.spacing = spacing;
   }

   public void addThreeColumns(JComponent firstComponent, JComponent secondComponent,
                               JComponent thirdComponent) {
      // The middle cell takes all spare width and fills it, the first keeps its preferred size at
      // the anchor, and the third fills but takes no spare width. Two adjacent cells are separated
      // by twice spacing.inner.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = anchorEast ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(spacing.top, spacing.outer, spacing.bottom, spacing.inner);
      panel.add(firstComponent, gridBagConstraints);
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.insets = new Insets(spacing.top, spacing.inner, spacing.bottom, spacing.inner);
      panel.add(secondComponent, gridBagConstraints1);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.insets = new Insets(spacing.top, spacing.inner, spacing.bottom, spacing.outer);
      panel.add(thirdComponent, gridBagConstraints2);
   }

   public void addThreeColumnsWithInsets(JComponent firstComponent, JComponent secondComponent,
                                         JComponent thirdComponent,
                                         Insets firstInsets, Insets secondInsets,
                                         Insets thirdInsets,
                                         double firstWeight, double secondWeight,
                                         double thirdWeight) {
      // Same cell layout as addThreeColumns, but the insets and weights come from the caller, so
      // spare width goes to the columns by the given weights.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = anchorEast ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      gridBagConstraints.insets = firstInsets;
      gridBagConstraints.weightx = firstWeight;
      panel.add(firstComponent, gridBagConstraints);
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.weightx = secondWeight;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.insets = secondInsets;
      panel.add(secondComponent, gridBagConstraints1);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.weightx = thirdWeight;
      gridBagConstraints2.insets = thirdInsets;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      panel.add(thirdComponent, gridBagConstraints2);
   }

   public void addTwoColumns(JComponent firstComponent, JComponent secondComponent) {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      // gridwidth 2 makes the first cell span two grid columns, so it lines up with the first two
      // cells of three-column rows. The second cell has no weightx, so it gets spare width only
      // through columns that other rows weight.
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = anchorEast ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(spacing.top, spacing.outer, spacing.bottom, spacing.inner);
      panel.add(firstComponent, gridBagConstraints);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.insets = new Insets(spacing.top, spacing.inner, spacing.bottom, spacing.outer);
      panel.add(secondComponent, gridBagConstraints2);
   }
   
   public void addTwoColumnsWithInsets(JComponent firstComponent, JComponent secondComponent, Insets firstInsets, Insets secondInsets) {
      GridBagConstraints firstGridBagConstraints = new GridBagConstraints();
      // Unlike addTwoColumns, the first cell spans a single grid column and the second takes all
      // spare width.
      firstGridBagConstraints.anchor = anchorEast ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      firstGridBagConstraints.insets = firstInsets;
      panel.add(firstComponent, firstGridBagConstraints);
      
      GridBagConstraints secondGridBagConstraints = new GridBagConstraints();
      secondGridBagConstraints.weightx = 1;
      secondGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      secondGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      secondGridBagConstraints.insets = secondInsets;
      panel.add(secondComponent, secondGridBagConstraints);
   }
   
   /**
    * Applies the same edge and between-cell insets as addTwoColumns.
    */
   public void addTwoColumnsDefaultInsets(JComponent firstComponent, JComponent secondComponent) {
      addTwoColumnsWithInsets(firstComponent, secondComponent, new Insets(spacing.top, spacing.outer, spacing.bottom, spacing.inner),
            new Insets(spacing.top, spacing.inner, spacing.bottom, spacing.outer));
   }
   
   public void addFullWidthRow(JComponent component) {
      // weightx 1 without fill gives the cell the spare width but leaves the component at its
      // preferred size, so the anchor decides where it sits; addRightAlignedRow differs only in
      // anchoring EAST.
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.weightx = 1;
      gridBagConstraints2.insets = new Insets(spacing.top, spacing.outer, spacing.bottom, spacing.outer);
      panel.add(component, gridBagConstraints2);
   }
   
   public void addSpacerRow() {
      // The row's height is spacerHeight, taken as the top inset, plus the empty panel's preferred
      // height; the local panel shadows the field, hence this.panel.
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.insets = new Insets(spacing.spacerHeight, 0, 0, 0);
      JPanel panel = new JPanel();
      panel.setOpaque(false);
      this.panel.add(panel, gridBagConstraints2);
   }

   /**
    * Anchored EAST, unlike addFullWidthRow, so the component sits at the right edge.
    */
   public void addRightAlignedRow(JComponent component) {
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.anchor = GridBagConstraints.EAST;
      gridBagConstraints2.weightx = 1;
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.insets = new Insets(spacing.top, spacing.outer, spacing.bottom, spacing.outer);
      panel.add(component, gridBagConstraints2);
   }

   public void addHorizontallyFilledRow(JComponent component) {
      // Fill stretches the component across the whole row, less the outer insets.
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.weightx = 1;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.insets = new Insets(spacing.top, spacing.outer, spacing.bottom, spacing.outer);
      panel.add(component, gridBagConstraints2);
   }

   public void addFillingRow(JComponent component) {
      // weighty 1 with fill BOTH makes this row take spare height as well as width.
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.weightx = 1;
      gridBagConstraints2.weighty = 1;
      gridBagConstraints2.fill = GridBagConstraints.BOTH;
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.insets = new Insets(spacing.top, spacing.outer, spacing.bottom, spacing.outer);
      panel.add(component, gridBagConstraints2);
   }
   
   /**
    * Same as addComponentsSpanning with a vertical weight of 0.
    */
   public static GridBagConstraints addComponentsInRow(Container parent, GridBagLayout layout, int gridHeight, Component...components) {
      return addComponentsSpanning(parent, layout, gridHeight, 0, components);
   }

   /**
    * Puts all components in one row of a container laid out by layout. A single constraints object
    * is changed for each component; setConstraints stores a copy, so later changes don't reach
    * components already added. The last component gets gridwidth 0, which is
    * GridBagConstraints.REMAINDER, and weightx 1; the one before it gets RELATIVE; the rest get 1.
    * Example: three components get widths 1, RELATIVE, REMAINDER and weights 0, 0, 1. The returned
    * object holds the last component's values, or only fill, gridheight and weighty when there are
    * no components.
    */
   public static GridBagConstraints addComponentsSpanning(Container parent, GridBagLayout layout, int gridHeight, int yWeight, Component...components) {
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;

      constraints.gridheight = gridHeight;
      constraints.weighty = yWeight;
      int lastIndex = components.length - 1;
      for (int i = 0; i < components.length; i++) {
         Component component = components[i];
         
         boolean lastInRow = i == lastIndex;
         constraints.gridwidth = lastInRow ? 0 : (i == lastIndex - 1) ? GridBagConstraints.RELATIVE : 1;
         constraints.weightx = lastInRow ? 1 : 0;
         layout.setConstraints(component, constraints);
         parent.add(component);
      }
      return constraints;
   }

}
