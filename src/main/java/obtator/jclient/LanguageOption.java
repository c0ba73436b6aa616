/*
 * Renders one entry of a language menu as a row with the flag icon and language name on the left
 * and a check mark on the right, colored from UIManager keys. The constructor builds the row in
 * its unselected look and attaches a mouse listener that receives both this row and its owning
 * menu. select and deselect then switch the background key and the check mark's visibility
 * together.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obtator.Dimens;
import obtator.trader.common.ComponentHelper;

class LanguageOption
  extends JPanel
{
  private final String languageName;
  private final Icon flagIcon;
  final Locale locale;
  private final JLabel checkMark;
  final LanguageMenu owner;
  
  public String getLanguageName()
  {
    return languageName;
  }
  
  public LanguageOption(LanguageMenu owner, String languageName, Icon flagIcon, Locale locale) {
    this.owner = owner;
    this.languageName = languageName;
    this.flagIcon = flagIcon;
    this.locale = locale;
    
    // Created before buildLayout, which adds and hides it, so every new row starts without a
    // visible mark.
    checkMark = new JLabel((Icon)UIManager.get("ModernlanguageSelectedIcon"));
    buildLayout();
    addMouseListener(new LanguageItemMouseListener(this, owner));
  }

  public void select()
  {
    setBackground(UIManager.getColor("LoginLanguageSelectionSelected.background"));
    checkMark.setVisible(true);
  }

  public void deselect()
  {
    setBackground(UIManager.getColor("LoginLanguageSelection.background"));
    checkMark.setVisible(false);
  }

  private void buildLayout()
  {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setBackground(UIManager.getColor("LoginLanguageSelection.background"));
    
    JLabel iconLabel = new JLabel(flagIcon);
    iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
    iconLabel.setOpaque(false);
    
    JLabel langName = new JLabel(languageName);
    langName.setForeground(UIManager.getColor("ModernprimaryText.foreground"));
    langName.setOpaque(false);

    add(ComponentHelper.createTransparentPanel(0, new Component[]{iconLabel, langName}), "West");
    // The right padding uses the scaled L spacing, so the mark sits away from the panel edge.
    checkMark.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, LoginSpacing.scaledSize(ModernLoginUIConstants.Size.L)));
    checkMark.setVisible(false);
    add(checkMark, "East");

    Dimens.apply(this);
  }
}
