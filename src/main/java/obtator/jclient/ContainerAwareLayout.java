/*
 * Column layout that lets several containers share column widths. Containers registered with
 * addContainer are kept in a set. When any of them is laid out, each column gets the widest width
 * that column has in any registered container. Any other parent gets the base layout's own width.
 */
package obtator.jclient;

import java.awt.Container;

import obtator.jtscomponents.ColumnAlignedLayout;
import obtator.jutils.WeakSet;

public class ContainerAwareLayout extends ColumnAlignedLayout {

    private WeakSet<Container> containers;

    public ContainerAwareLayout(int columnNumber) {
        super(columnNumber);
        this.containers = new WeakSet<>();
    }

    public ContainerAwareLayout(int columnNumber, boolean isTable) {
        super(columnNumber, isTable);
        this.containers = new WeakSet<>();
    }

    public void addContainer(Container container) {
        this.containers.add(container);
    }

    @Override
    protected int columnWidth(Container parent, int columnNumber) {
        int[] guard = ManagedDialog.getGuardState();
        int width2 = 0;
        // Holds 1 when parent is registered and 0 otherwise, and the branches below choose on it.
        int width = this.containers.contains(parent) ? 1 : 0;
        if (guard == null) {
            if (width != 0) {
                // Shared containers use the widest column among them
                for (Container com : this.containers) {
                    // Example: if column 0 is 80 px wide in one registered container and 120 px in
                    // another, both are laid out with 120. With no registered containers the
                    // result would stay at 0.
                    width2 = Math.max(width2, super.columnWidth(com, columnNumber));
                    if (guard != null) {
                        return width2;
                    }
                    if (guard != null) {
                        break;
                    }
                }
                if (guard == null) {
                    return width2;
                }
            }
            // A parent that was never registered keeps its own base-layout width.
            width = super.columnWidth(parent, columnNumber);
        }
        width2 = width;
        return width2;
    }
}
