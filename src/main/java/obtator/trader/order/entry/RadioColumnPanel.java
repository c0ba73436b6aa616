/*
 * GridBag panel that grows by one row per addRow call, with each button in a left column and its
 * companion component beside it.
 */
package obtator.trader.order.entry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A column of radio buttons, one row each, with a component to the right of every button. The
 * buttons line up on the left.
 */
public class RadioColumnPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private int rows;

    public RadioColumnPanel() {
        super(new GridBagLayout());
        setOpaque(false);
    }

    public void addRow(final JComponent extra, final JRadioButton button) {
        final GridBagConstraints c = new GridBagConstraints();
        // rows is the next free row, so the order of addRow calls gives the top-to-bottom order.
        c.gridy = rows++;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 0, 1, 4);
        c.gridx = 0;
        add(button, c);
        c.gridx = 1;
        // Only the right column has weight, so spare width goes there. The button column keeps its
        // preferred width, which keeps the buttons lined up.
        c.weightx = 1.0;
        add(extra, c);
    }
}
