/*
 * Two enums that turn a button's size and style into rendering decisions. ButtonSize carries inset
 * and rounding numbers, and ButtonStyle answers yes/no questions by comparing against fixed
 * constants.
 */
package obtator.jtscomponents.plaf.modern;

/**
 * Sizes and styles of the modern rounded buttons, set as the "ButtonSize" and "ButtonStyle" client properties.
 */
public final class ModernUIUtils {

    private ModernUIUtils() {
    }

    public enum ButtonSize {

        /**
         * The arguments are top, bottom, side inset and round factor. Only SMALL has a nonzero round
         * factor and counts as round-sided.
         */
        SMALL(0,0.25,1,1.5),
        DEFAULT(0.5,0.85,2,0),
        LARGE(0.875,1.25,3,0);

        /**
         * Set only in the constructor and read through the getters.
         */
        private double m_topInset;
        private double m_bottomInset;
        private double m_rightLeftInset;
        private double m_roundSizeFactor;

        public double topInset() { return m_topInset;}
        public double bottomInset() { return m_bottomInset;}
        public double rightLeftInset() { return m_rightLeftInset;}
        /**
         * Tied to the constant, not to the round factor, so giving another size a nonzero factor
         * would not make it round-sided.
         */
        public boolean isRoundedSide() {return this == SMALL;}
        public double roundSizeFactor() { return m_roundSizeFactor;}

        ButtonSize(double topInset, double bottomInset, double rigthLeftInset, double roundSize) {
            m_topInset = topInset;
            m_bottomInset = bottomInset;
            m_rightLeftInset = rigthLeftInset;
            m_roundSizeFactor = roundSize;
        }
    }

    /**
     * TEXT_ONLY alone recolors text on hover. Only DEFAULT gets both the default background and the
     * hover or pressed highlight.
     */
    public enum ButtonStyle {
        DEFAULT, ICON_ONLY, TEXT_ONLY, BORDERLESS, COMBOBOX, SMALL_BUTTON_WITH_BORDER, TOGGLE_BUTTON;

        public boolean defaultStyle() { return this == DEFAULT;}
        /**
         * Example: SMALL_BUTTON_WITH_BORDER and TOGGLE_BUTTON get the default background but no
         * hover highlight, while BORDERLESS and ICON_ONLY get the highlight but no background.
         */
        public boolean hoverOverOrPressedHighlight() {
            return (this == DEFAULT || this == BORDERLESS || this == ICON_ONLY);
        }
        public boolean renderDefaultBackground () {
            return this == DEFAULT || this == SMALL_BUTTON_WITH_BORDER || this == TOGGLE_BUTTON;
        }
        /**
         * The upper-border highlight is limited to DEFAULT.
         */
        public boolean highlightUpperBorder() { return this == DEFAULT;}
        /**
         * BORDERLESS and COMBOBOX are the only styles with empty border padding.
         */
        public boolean emptyBorderPadding() { return this == BORDERLESS || this == COMBOBOX;}
        /**
         * TEXT_ONLY gets neither background nor highlight, only the text colour switch.
         */
        public boolean switchTextColorOnHover() { return this == TEXT_ONLY; }
        public boolean iconOnly() { return this == ICON_ONLY; }
        public boolean smallButtonWithBorder() { return this == SMALL_BUTTON_WITH_BORDER; }
        public boolean toggleButton() { return this == TOGGLE_BUTTON; }
        public boolean borderless() { return this == BORDERLESS; }
        public boolean textOnly() { return this == TEXT_ONLY; }
    }
}
