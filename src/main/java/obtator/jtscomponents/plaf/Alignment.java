/*
 * Maps each title position to a TitledBorder justification constant. DEFAULT is the only value and
 * uses LEADING.
 */
package obtator.jtscomponents.plaf;

import javax.swing.border.TitledBorder;

/**
 * Position of the title of a StyledText border.
 */
public enum Alignment {
    DEFAULT(TitledBorder.LEADING);

    private final int justification;

    Alignment(int justification) {
        this.justification = justification;
    }

    public int justification() {
        return justification;
    }
}
