/*
 * Provides one tool tip delegate shared by all tool tips, which reapplies the launcher's tool tip
 * dimensions through Dimens whenever a preferred size is asked for, then returns the inherited
 * Metal size.
 */
package obtator.jtscomponents.plaf;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolTipUI;

import mivalia.DontObfuscate;

import obtator.Dimens;

/**
 * Shared tool tip UI that applies the launcher's tool tip dimensions.
 * 
 */
public class LauncherToolTipUI extends MetalToolTipUI implements DontObfuscate {

  private static final LauncherToolTipUI INSTANCE = new LauncherToolTipUI();

  public static ComponentUI createUI(JComponent c) {
    return INSTANCE;
  }

  public static void applyTooltipStyle(JComponent ttc) {
    if (ttc instanceof JToolTip) {
      JToolTip jtt = (JToolTip) ttc;
      Dimens.applyTooltipDimens(jtt);
    }
  }

  @Override
  public Dimension getPreferredSize(JComponent c) {
    // Applied before super so the dimensions set on the tip affect the returned size; a component
    // that is not a JToolTip is left unchanged.
    applyTooltipStyle(c);

    return super.getPreferredSize(c);
  }
}
