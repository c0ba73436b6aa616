/*
 * Contract for a complete theme palette: named colours for normal, selected, inactive, disabled
 * and editable states, a graded lightness scale, contrast and status colours, three fonts and a
 * dark flag. ResolvedPallet copies each of them from another Pallet, and ThemeManager supplies
 * three per theme.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Font;

public interface Pallet {
     Color foreground();
     Color background();
     Color selectionForeground();
     Color selectionBackground();
     Color inactiveForeground();
     Color inactiveBackground();
     Color disabledForeground();
     Color disabledBackground();
     Color editForeground();
     Color editBackground();
     Color editDisabledForeground();
     Color editDisabledBackground();
     Color lightest();
     Color lighter();
     Color darker();
     Color darkest();
     Color contrast();
     Color veryContrast();
     Color contrastToBackground();
     Color inverseContrast();
     Color inverseVeryContrast();
     Color lowContrastOnLight();
     Color outline();
     Color focus();
     Color error();
     Color warning();
     Color highlight();
     Color shadow();
     Color accent();
     Font baseFont();
     Font boldFont();
     Font italicFont();
     boolean isDark();
}
