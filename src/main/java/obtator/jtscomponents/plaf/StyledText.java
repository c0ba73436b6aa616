/*
 * A TitledBorder with a line border in the current secondary pallet's outline, the Label.font font
 * and that pallet's foreground.
 */
package obtator.jtscomponents.plaf;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A titled border in the theme's outline and text colours.
 */
public class StyledText extends TitledBorder {

    public StyledText(String title, Alignment alignment) {
        // The colours are read once here, so an existing border keeps them after a theme change.
        super(BorderFactory.createLineBorder(ThemeManager.currentSecondaryPallet().outline()), title,
                alignment.justification(), TitledBorder.DEFAULT_POSITION, UIManager.getFont("Label.font"),
                ThemeManager.currentSecondaryPallet().foreground());
    }
}
