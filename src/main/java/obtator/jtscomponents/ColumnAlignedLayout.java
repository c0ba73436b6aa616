/*
 * Lays out a container's children in a grid with a fixed number of columns, filling rows left to
 * right in child order, so child i goes to row i / columnCount and column i % columnCount. Each
 * column is as wide as its widest counted child and each row as tall as its tallest cell.
 * preferredLayoutSize adds these up with gaps and insets, and layoutContainer places the children
 * on the same grid. Cells past the last child are filled by a 1x1 spacer so a partial last row is
 * still measured.
 */
package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

import obtator.jutils.StringUtils;

public class ColumnAlignedLayout implements LayoutManager {
   private static final int DEFAULT_COLUMNS = 2;
   public static final int DEFAULT_ROW_GAP = 4;
   public static final int DEFAULT_COLUMN_GAP = 10;
   
   /**
    * Shared by every instance; componentAt returns it for missing cells, and layoutContainer sizes
    * and moves it like a real child.
    */
   private static final Component RIGID_SPACER = Box.createRigidArea(new Dimension(1, 1));
   /**
    * Client property key: a JComponent holding any non-null value under it is given its own
    * preferred width by layoutContainer.
    */
   public static final String PREF_WIDTH_KEY = "USE_PREF_WIDTH_PROPERTY";

   private final int columnCount;
   private final boolean includeNonVisible;
   private final boolean gapAfterRow;
   /**
    * Gap after each column; the entry for the last column moves x past the row's end but never
    * adds to the preferred width.
    */
   private final int[] columnGaps;

   private int rowGap = DEFAULT_ROW_GAP;
   private boolean useAlignmentY;
   private boolean usePreferredWidth;
   private boolean wrapping;
   
   public int getColumnCount() {
      return columnCount;
   }
   
   public void enablePreferredWidth() {
      usePreferredWidth = true;
   }
   
   public void setRowGap(int rowGap) {
      this.rowGap = rowGap;
   }

   public void setColumnGap(int columnIndex, int gap) {
      columnGaps[columnIndex] = gap;
   }

   public void setUseAlignmentY(boolean useAlignmentY) {
      this.useAlignmentY = useAlignmentY;
   }
   
   public boolean getWrapping() {
      return wrapping;
   }

   public void setWrapping(boolean wrapping) {
      this.wrapping = wrapping;
   }

   public ColumnAlignedLayout() {
      this(DEFAULT_COLUMNS);
   }
   
   public ColumnAlignedLayout(int columns) {
      this(columns, false);
   }

   public ColumnAlignedLayout(int columns, int columnGap, int rowGap) {
      this(columns, false, columnGap, rowGap);
   }
   
   public ColumnAlignedLayout(boolean includeNonVisible) {
      this(DEFAULT_COLUMNS, includeNonVisible);
   }
   
   public ColumnAlignedLayout(boolean includeNonVisible, boolean gapAfterRow) {
      this(DEFAULT_COLUMNS, includeNonVisible, gapAfterRow, DEFAULT_COLUMN_GAP, DEFAULT_ROW_GAP);
   }
   
   public ColumnAlignedLayout(int columns, boolean includeNonVisible) {
      this(columns, includeNonVisible, DEFAULT_COLUMN_GAP, DEFAULT_ROW_GAP);
   }
   
   
   /**
    * Passes includeNonVisible on as gapAfterRow as well, so both flags take the same value.
    */
   public ColumnAlignedLayout(int columns, boolean includeNonVisible, int columnGap, int rowGap) {
      this(columns, includeNonVisible, includeNonVisible, columnGap, rowGap);
   }
   
   public ColumnAlignedLayout(int columns, boolean includeNonVisible, boolean gapAfterRow, int columnGap, int rowGap) {
      this.columnCount = columns;
      this.includeNonVisible = includeNonVisible;
      this.gapAfterRow = gapAfterRow;
      this.rowGap = rowGap;
      columnGaps = new int[columnCount];
      for (int i = 0; i < columnCount; i++) {
         columnGaps[i] = columnGap;
      }
   }

   /**
    * Children are read from the container on every pass, so nothing is tracked here and constraint
    * names are ignored.
    */
   @Override
   public void addLayoutComponent(String name, Component comp) {
   }
   
   @Override
   public void removeLayoutComponent(Component comp) {
   }

   
   private static int maxHeight(Dimension[] sizes) { 
      int result = sizes[0].height;
      for (int i = 1; i < sizes.length; i++) {
         result = Math.max(result, sizes[i].height);
      }
      return result;
   }
   
   /**
    * Takes the widest preferred width among the children at index, index + columnCount, and so on.
    * It skips children whose usesPreferredWidth returns true and, when includeNonVisible is set,
    * invisible ones; with nothing counted the width is 0. Example: widths 40, 55 and 30 give 55.
    */
   protected int columnWidth(Container container, int index) {
      int result = 0;
      for (int i = index; i < container.getComponentCount(); i += columnCount) {
         Component component = componentAt(container, i);
         // such components do not take part in the column width
         if (component instanceof PreferredWidthAware && ((PreferredWidthAware) component).usesPreferredWidth()) {
            continue;
         }
         
         if (!includeNonVisible || component.isVisible()) {
            result = Math.max(result, component.getPreferredSize().width);
         }
      }
      return result;
   }
   
   private static Component componentAt(Container container, int index) {
      return (index < 0 || index >= container.getComponentCount()) ? RIGID_SPACER
            : container.getComponent(index);
   }

   /**
    * Each row counts as its tallest cell, with rowGap between counted rows; with gapAfterRow set,
    * a row whose cells are all invisible is dropped unless wrapping is on. Example: two columns of
    * 80 and 120 with a gap of 10 and zero insets give width 210.
    */
   @Override
   public Dimension preferredLayoutSize(Container container) {
      int height = 0;
      boolean needGap = false;

      for (int row = 0; row < container.getComponentCount(); row += columnCount) {
         boolean visible = false;
         int rowHeight = 0;
         for (int col = 0; col < columnCount; col++) {
            Component component = componentAt(container, row + col);
            visible = visible || component.isVisible();
            rowHeight = Math.max(rowHeight, component.getPreferredSize().height);
         }
         if (!gapAfterRow || visible || wrapping) {
            if (needGap) {
               height += rowGap;
            }
            height += rowHeight;
            needGap = true;
         }
      }
      
      Insets insets = container.getInsets();
      int width = 0;
      for (int col = 0; col < columnCount; col++) {
         if (col > 0) {
            width += columnGaps[col - 1];
         }
         width += columnWidth(container, col);
      }
      return new Dimension(insets.left + width + insets.right, insets.top + height + insets.bottom);
   }

   @Override
   public Dimension minimumLayoutSize(Container container) {
      return preferredLayoutSize(container);
   }

   @Override
   public void layoutContainer(Container container) {
      int[] columnWidths = new int[columnCount];
      for (int col = 0; col < columnCount; col++) {
         columnWidths[col] = columnWidth(container, col);
      }

      Insets insets = container.getInsets();
      int y = 0;
      boolean gap = false;
      
      Component[] components = new Component[columnCount];
      Dimension[] sizes = new Dimension[columnCount];
      int[] yoffsets = new int[columnCount];

      for (int row = 0; row < container.getComponentCount(); row += columnCount) {
         boolean visible = false;
         for (int col = 0; col < columnCount; col++) {
            components[col] = componentAt(container, row + col);
            sizes[col] = components[col].getPreferredSize();
            visible = visible || hasContent(components[col]);
         }
         int rowHeight = maxHeight(sizes);
         // A shorter cell moves down by its alignmentY share of the spare height when
         // useAlignmentY is set, and is centred otherwise. Example: row height 20 and cell height
         // 14 give 6 with alignmentY 1.0, and 3 when centred.
         for (int col = 0; col < columnCount; col++) {
            if (sizes[col].height == rowHeight) {
               yoffsets[col] = 0;
            } else if (useAlignmentY) {
               yoffsets[col] = Math.round(components[col].getAlignmentY() * (rowHeight - sizes[col].height));            
            } else {
               yoffsets[col] = (rowHeight - sizes[col].height) / 2;            
            }
         }
         
         // rows without content are left out entirely
         if (gapAfterRow && !visible) {
            // Children in a skipped row are neither sized nor moved and keep their old bounds;
            // wrapping is not consulted here.
            continue;
         }
         if (gap) {
            y += rowGap;
         }
         int x = 0;
         gap = true;
         for (int col = 0; col < columnCount; col++) {
            Component component = components[col];
            int columnWidth = columnWidths[col];
            
            // Each cell gets its own height, not the row's. Its width is its preferred width if it
            // carries PREF_WIDTH_KEY or sits in the last column after enablePreferredWidth, and x
            // advances by that width.
            boolean usePef = usesPreferredWidth(component);
            if (usePef || (this.usePreferredWidth && col == columnCount - 1)) {
               columnWidth = component.getPreferredSize().width;
            }
            
            component.setSize(columnWidth, sizes[col].height);
            component.setLocation(insets.left + x, insets.top + y + yoffsets[col]);
            x += columnWidth + columnGaps[col]; 
         }
         y += maxHeight(sizes);
      }
   }
   
   private boolean usesPreferredWidth(Component component) {
      // Only JComponents can carry the property, and any non-null value counts, even
      // Boolean.FALSE.
      Object flag = component instanceof JComponent ? ((JComponent) component).getClientProperty(PREF_WIDTH_KEY) : null;
      return flag != null;
   }

   /**
    * A visible JLabel whose text StringUtils.isEmpty reports as empty still counts as having no
    * content.
    */
   private static boolean hasContent(Component component) {
      if (component instanceof JLabel && StringUtils.isEmpty(((JLabel) component).getText())) {
         return false;
      }
      return component.isVisible();
   }
}
