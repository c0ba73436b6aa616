/*
 * Label delegate that draws enabled text in the label's foreground through MnemonicTextPainter,
 * passing the mnemonic index. Disabled text keeps Metal's painting.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

/**
 * Label UI drawing its text antialiased through MnemonicTextPainter.
 */
public class LauncherLabelUI extends MetalLabelUI {
    /**
     * One instance serves every label, so this class must hold no per-label state.
     */
    private static final LauncherLabelUI INSTANCE = new LauncherLabelUI();

    public static ComponentUI createUI(JComponent c) {
        return INSTANCE;
    }

    @Override
    protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
        g.setColor(l.getForeground());
        MnemonicTextPainter.drawMnemonicString(g, s, l.getDisplayedMnemonicIndex(), textX, textY);
    }
}
