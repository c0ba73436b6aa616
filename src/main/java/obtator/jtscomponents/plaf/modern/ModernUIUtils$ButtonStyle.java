package obtator.jtscomponents.plaf.modern;

/**
 * TEXT_ONLY alone recolors text on hover. Only DEFAULT gets both the default background and the
 * hover or pressed highlight.
 */
public enum ModernUIUtils$ButtonStyle {
    DEFAULT, ICON_ONLY, TEXT_ONLY, BORDERLESS, COMBOBOX, SMALL_BUTTON_WITH_BORDER, TOGGLE_BUTTON;

    public boolean defaultStyle() { return this == DEFAULT;}
    public boolean hoverOverOrPressedHighlight() {
        return (this == DEFAULT || this == BORDERLESS || this == ICON_ONLY);
    }
    public boolean renderDefaultBackground () {
        return this == DEFAULT || this == SMALL_BUTTON_WITH_BORDER || this == TOGGLE_BUTTON;
    }
    public boolean highlightUpperBorder() { return this == DEFAULT;}
    public boolean emptyBorderPadding() { return this == BORDERLESS || this == COMBOBOX;}
    public boolean switchTextColorOnHover() { return this == TEXT_ONLY; }
    public boolean iconOnly() { return this == ICON_ONLY; }
    public boolean smallButtonWithBorder() { return this == SMALL_BUTTON_WITH_BORDER; }
    public boolean toggleButton() { return this == TOGGLE_BUTTON; }
    public boolean borderless() { return this == BORDERLESS; }
    public boolean textOnly() { return this == TEXT_ONLY; }
}
