/*
 * Shows that a field's input was modified by fading the field's background and revealing an
 * indicator next to it. The indicator is either a card in a CardLayout panel or a standalone
 * label; in the panel, component 0 is another label and component 1 is the indicator. updateState
 * finds the indicator lazily through the INDICATOR client property or the component right after
 * the field, caches it, and searches again only once the cached component is no longer
 * displayable. setLabelVisible records the wanted visibility of the other label so that
 * updateState can return to the right card.
 */
package obtator.jutils.inputmethod;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import obtator.jutils.ColorFader;

public class IndicatorDecorator extends FieldDecorator {
	
    private static final Color[] PROGRESS_COLORS;

    private static final int PROGRESS_WIDTH = 200;
    private static final int PROGRESS_STEPS = 10;

    /**
     * Component 0 of a card panel is the other label and component 1 is the indicator; INDEX_ONE
     * is also the offset from the field to the component after it.
     */
    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;

    private static final String INDICATOR = "INDICATOR";
    private static final String ANOTHER_CARD = "ANOTHER";
    private static final String NONE_CARD = "NONE";
    private static final String ANOTHER_LABEL_VISIBLE_KEY = "ANOTHER_LABEL_VISIBLE";

    static {
    	// The fade colors are computed once at class load from highlightColor and white over
    	// PROGRESS_STEPS, and every instance shares them.
    	PROGRESS_COLORS = ColorFader.interpolate(highlightColor, BACKGROUND_COLOR, PROGRESS_STEPS);
    }

    private JPanel cardPanel;
    private JLabel indicatorLabel;

    /**
     * Creates a card panel holding the indicator label and another label.
     *
     * @param anotherLabel the other label placed on the card panel
     * @param showIndicator whether the window is packed when the indicator card is shown
     * @return card panel
     */
    public static JPanel createPanel(JLabel anotherLabel, boolean showIndicator) {
        return new InputMethodCardPanel(anotherLabel, showIndicator);
    }

    public static JLabel createIndicator(boolean enable) {
        return createIndicatorLabel(null, enable);
    }

    public static JLabel createIndicatorLabel(JTextField field, boolean enable) {
        return new InputMethodWarningLabel(field, enable);
    }

    public static void setLabelVisible(JLabel label, boolean visible) {
        int b = getMode();
        Container parent = label.getParent();
        // A label outside a JPanel, or in mode 0 a label whose panel has no CardLayout, is simply
        // shown or hidden directly.
        if (!(parent instanceof JPanel)
                || (b == 0 && !(((JPanel)parent).getLayout() instanceof CardLayout))) {
            label.setVisible(visible);
            return;
        }
        JPanel cardPanel = (JPanel)parent;
        CardLayout cardLayout = (CardLayout)cardPanel.getLayout();
        if (!cardPanel.getComponent(INDEX_ONE).isVisible()) {
            // the indicator card is not shown, so the other label's card can be switched
            cardLayout.show(cardPanel, visible ? ANOTHER_CARD : NONE_CARD);
        }
        // Stored even when the card was not switched, so that updateState can restore the other
        // label's card once the indicator hides.
        label.putClientProperty(ANOTHER_LABEL_VISIBLE_KEY, visible);
        // In mode 0 only the card changes; the label's own visible flag is left as it was.
        if (b == 0)
            return;
        label.setVisible(visible);
    }

    public IndicatorDecorator(JTextField field) {
        super(field);
    }

    @Override
    public void updateState(boolean inputModified) {
        // The flag is 64 in mode 0 and 0 otherwise. Only a nonzero flag runs the lookup and card
        // handling below; otherwise the cached label is used.
        int b = getVisibilityFlag();
        // The fader is created for its effect on the field, and the instance is not kept.
        if (inputModified)
            new ColorFader(getField(), PROGRESS_COLORS, PROGRESS_WIDTH, PROGRESS_STEPS);

        if (b != 0) {
            // The lookup repeats while neither cached component is displayable, for example before
            // the window is shown or after the panel was removed.
            boolean displayable = (cardPanel != null && cardPanel.isDisplayable())
                    || (indicatorLabel != null && indicatorLabel.isDisplayable());
            if (!displayable) {
                // look for the indicator: first the client property, then the component following the field
                JLabel l = (JLabel)getField().getClientProperty(INDICATOR);
                if (l != null) {
                    indicatorLabel = l;
                } else {
                    Container container = getField().getParent();
                    if (container != null) {
                        // Finds the field's index and inspects the next component; with the field
                        // at index 2 of 4 components, component 3 is checked. A field that comes
                        // last finds nothing.
                        for (int c = INDEX_ZERO; c < container.getComponentCount(); c++) {
                            if (container.getComponent(c) != getField())
                                continue;
                            if (INDEX_ONE + c < container.getComponentCount()) {
                                Component component = container.getComponent(INDEX_ONE + c);
                                // A CardLayout panel is kept as cardPanel and a label as
                                // indicatorLabel; any other component leaves both as they were.
                                if (component instanceof JPanel && ((JPanel)component).getLayout() instanceof CardLayout) {
                                    cardPanel = (JPanel)component;
                                } else if (component instanceof JLabel) {
                                    indicatorLabel = (JLabel)component;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // A card panel takes precedence over a standalone label.
            if (cardPanel != null) {
                CardLayout layout = (CardLayout)cardPanel.getLayout();
                if (inputModified) {
                    layout.show(cardPanel, INDICATOR);
                    // The window is repacked only for an InputMethodCardPanel created with
                    // showIndicator set to true.
                    if (cardPanel instanceof InputMethodCardPanel
                            && ((InputMethodCardPanel)cardPanel).getShowIndicator()) {
                        Window window = SwingUtilities.getWindowAncestor(getField());
                        if (window != null) {
                            window.pack();
                        }
                    }
                } else {
                    Component anotherLabel = cardPanel.getComponent(INDEX_ZERO);
                    Boolean visibility = (Boolean)((JLabel)anotherLabel).getClientProperty(ANOTHER_LABEL_VISIBLE_KEY);
                    // Shows the other label's card if that label is visible or setLabelVisible
                    // last recorded true for it; otherwise the empty card is shown.
                    layout.show(cardPanel, anotherLabel.isVisible() || Boolean.TRUE.equals(visibility) ? ANOTHER_CARD : NONE_CARD);
                }
                return;
            }
            // No indicator was found, so there is nothing to show.
            if (indicatorLabel == null)
                return;
        }
        // A standalone indicator simply follows the modified flag.
        indicatorLabel.setVisible(inputModified);
        // With a flag of 64, the window is repacked only for an enabled InputMethodWarningLabel;
        // with a flag of 0, it is repacked whenever the input is modified.
        if (inputModified && (b == 0 || (indicatorLabel instanceof InputMethodWarningLabel
                && ((InputMethodWarningLabel)indicatorLabel).getIndicatorEnabled()))) {
            Window window = SwingUtilities.getWindowAncestor(getField());
            if (b == 0 || window != null) {
                window.pack();
            }
        }
    }
}
