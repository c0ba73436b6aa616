/*
 * Sizes a card panel so that it stays as large as its biggest card, which keeps the layout steady
 * when cards are switched. It takes the widest and tallest preferred size among the children. A
 * child that implements PreferredWidthAware and reports true still counts toward the height but
 * not toward the width.
 */
package obtator.jutils.inputmethod;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

import obtator.jtscomponents.PreferredWidthAware;

class CardPanelUI extends BasicPanelUI {
  final InputMethodCardPanel owner;
  
  CardPanelUI(InputMethodCardPanel panel) {
    owner = panel;
  }
  /**
   * Example: children of 120x20 and 80x30 give 120x30. A panel with no children gives 0x0.
   */
  public Dimension getPreferredSize(JComponent c) {
    int flag = FieldDecorator.getVisibilityFlag();
    int maxHeight = 0;
    int maxWidth = 0;
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component comp = c.getComponent(i);
      Dimension pref = comp.getPreferredSize();
      if (flag != 0) {
        if (comp instanceof PreferredWidthAware) {
          PreferredWidthAware pwa = (PreferredWidthAware) comp;
          // A PreferredWidthAware child adds its width only when usesPreferredWidth() returns
          // false, so a hidden warning label does not widen the panel.
          if (flag == 0 || !pwa.usesPreferredWidth()) {
            maxWidth = Math.max(pref.width, maxWidth);
          }
          maxHeight = Math.max(pref.height, maxHeight);
        } else {
          maxWidth = Math.max(pref.width, maxWidth);
          maxHeight = Math.max(pref.height, maxHeight);
        }
      } else { 
        return pref;
      }
      if (flag != 0) {
        continue;
      }
    }
    
    return new Dimension(maxWidth, maxHeight);
  }
}
