/*
 * Builds the settings part of the login form as a GridBagLayout of rows, each with a label column,
 * a field column and a trailing third column, filled from components the login window owns. The
 * constructor derives the fonts first and then adds the top component, the field rows, a spacer
 * and the check-box rows in that order, because every row helper reads regularFont and boldFont. A
 * shared rowCount counter gives each row its own grid line, and spacers advance it too. Which rows
 * appear depends on the guard state, the login mode, LoginDialogsMgr and the window's own
 * settings.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obtator.feature.configure.language.LocaleManager;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;

public class LoginFieldsPanel
  extends JPanel
{
  /**
   * captionInsets, verticalInsets and fieldInsets serve the regular rows. rightInsets, noInsets
   * and leftInsets serve the check-box rows added with matchingLabels set, which sit tighter
   * vertically.
   */
  private static final Insets captionInsets = new Insets(5, 0, 5, 10);
  private static final Insets rightInsets = new Insets(0, 0, 0, 10);
  private static final Insets verticalInsets = new Insets(5, 0, 5, 0);
  private static final Insets noInsets = new Insets(0, 0, 0, 0);
  private static final Insets fieldInsets = new Insets(5, 5, 5, 0);
  private static final Insets leftInsets = new Insets(0, 5, 0, 0);
  /**
   * Width of a sized second cell, counted in widths of the character 'n'. With a 7-pixel 'n' the
   * cell is 210 pixels wide.
   */
  private static final int LABEL_CHAR_WIDTH = 30;
  
  protected final BaseLoginWindow loginContext;
  private JPanel optionsPanel;
  /**
   * Last grid line used; each row and each spacer adds one before placing its components.
   */
  private int rowCount;
  protected Font regularFont;
  private Font boldFont;
  
  public LoginFieldsPanel(BaseLoginWindow loginWindow)
  {
    loginContext = loginWindow;
    applyFonts();
    buildPanel();
  }

  protected void applyFonts()
  {
    regularFont = ModernFontSizeSelection.getScaledFont(loginContext.getBaseComponent().getFont(), ModernFontSizeSelection.SMALL);
    // OR-ing 0x1, Font.BOLD, keeps any italic style of the regular font.
    boldFont = regularFont.deriveFont(regularFont.getStyle() | 0x1);
  }
  
  private void buildPanel()
  {
    loginContext.registerComponent((JComponent) this);
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    int topMargin = LoginSpacing.scaledSize(ModernLoginUIConstants.Size.L);
    setBorder(BorderFactory.createEmptyBorder(topMargin, 0, 0, 0));
    
    // anchor 13 is GridBagConstraints.EAST, so the top component sits at the right end of its
    // cell.
    c.gridwidth = 22;
    c.anchor = 13;
    
    add(loginContext.getTopComponent(), c);
    addFieldRows(c);
    addSpacer(ModernLoginUIConstants.Size.S);
    JLabel labelCellPlaceholder = new JLabel();
    addOptionalRows(c, labelCellPlaceholder);
  }
  
  protected void addFieldRows(GridBagConstraints c)
  {
    int[] guardState = ManagedDialog.getGuardState();
    loginContext.getCaptionLabel().setText(MessageTags.CAPTION_TITLE.getText());
    loginContext.getCaptionLabel().setHorizontalAlignment(4);
    JLabel labelCellPlaceholder = new JLabel();
    // Without a guard state, this flag first gates the two caption rows. It is then replaced by
    // the number of supported locales, so the language row appears only when at least one locale
    // exists.
    int rowFlag = loginContext.isCaptionVisible() ? 1 : 0;
    if (guardState == null)
    {
      if (rowFlag != 0)
      {
        addRow(loginContext.getCaptionLabel(), loginContext.getCaptionField(), labelCellPlaceholder, c);
        addRow(new JLabel(), loginContext.getCaptionDetailField(), labelCellPlaceholder, c);
      }
      
      addRow(loginContext.getModeLabel(), loginContext.getModeField(), labelCellPlaceholder, c);
      addSpacer(ModernLoginUIConstants.Size.M);
      rowFlag = LocaleManager.getSupportedLocales().length;
    }
    
    if (rowFlag != 0)
    {
      addRow(loginContext.getLanguageLabel(), loginContext.getLanguageSelector(), labelCellPlaceholder, c);
    }
    addRow(loginContext.getSettingsLabel(), loginContext.getSettingsField(), labelCellPlaceholder, c);
    
    // The optional row needs a non-null optional setting unless a guard state is present.
    if (guardState == null) {
      if (loginContext.getOptionalSetting() != null) {
        addRow(loginContext.getOptionalLabel(), loginContext.getOptionalField(), labelCellPlaceholder, c);
      }
    } else {
      addRow(loginContext.getOptionalLabel(), loginContext.getOptionalField(), labelCellPlaceholder, c);
    }
    // With LoginDialogsMgr enabled, the connection hint gets a row of its own under the field.
    // Otherwise it sits in the third column of the connection row, followed by a medium spacer.
    if (LoginDialogsMgr.isEnabled())
    {
      addRow(loginContext.getConnectionLabel(), loginContext.getConnectionField(), labelCellPlaceholder, c);
      addRow(labelCellPlaceholder, loginContext.getConnectionHint(), labelCellPlaceholder, c);
      
      if (guardState != null) {
        addRow(loginContext.getConnectionLabel(), loginContext.getConnectionField(), loginContext.getConnectionHint(), c);
        addSpacer(ModernLoginUIConstants.Size.M);
      }
    }
    else
    {
      addRow(loginContext.getConnectionLabel(), loginContext.getConnectionField(), loginContext.getConnectionHint(), c);
      addSpacer(ModernLoginUIConstants.Size.M);
    }

    addRow(loginContext.getAdvancedLabel(), loginContext.getAdvancedField(), labelCellPlaceholder, c);
    
    // The path field takes the center and the browse button only its preferred width at the east,
    // so the field absorbs any extra width of the cell.
    JPanel importJPanel = new JPanel(new BorderLayout());
    importJPanel.setOpaque(false);
    importJPanel.add(loginContext.importPathField, "Center");
    loginContext.importPathField.setFont(regularFont);
    importJPanel.add(loginContext.importBrowseButton, "East");
    addRow(loginContext.importLabel, importJPanel, labelCellPlaceholder, c);
    
    JPanel importxmlDir = new JPanel(new BorderLayout());
    importxmlDir.setOpaque(false);
    importxmlDir.add(loginContext.getXmlDirField(), "Center");
    loginContext.getXmlDirField().setFont(regularFont);
    importxmlDir.add(loginContext.getXmlDirButton(), "East");
    addRow(loginContext.getXmlDirLabel(), importxmlDir, labelCellPlaceholder, c);
    
    addRow(loginContext.getFooterLabel(), loginContext.getFooterField(), labelCellPlaceholder, c);
  }
  
  protected void addOptionalRows(GridBagConstraints c, JLabel labelCellPlaceholder)
  {
    int[] guardState = ManagedDialog.getGuardState();
    LoginMode mode = loginContext.getLoginMode();
    
    if (guardState == null)
    {
      if (loginContext instanceof LoginWindow)
      {
        LoginWindow loginWindow = (LoginWindow)loginContext;
        // The store-settings row appears only if the window reports it for the current login mode.
        // The migrate row follows for every LoginWindow.
        if ((guardState == null) && (loginWindow.showsStoreSettings(mode)))
        {
          addRowWithLabels(labelCellPlaceholder, wrapPair(loginWindow.getStoreSettingsCheckBox(), loginWindow.getStoreSettingsTipLabel()), labelCellPlaceholder, false, true);
        }
        
        loginWindow.getMigrateSettingsCheckBox().setOpaque(false);
        addRowWithLabels(labelCellPlaceholder, wrapPair(loginWindow.getMigrateSettingsCheckBox(), loginWindow.getMigrateSettingsTipLabel()), labelCellPlaceholder, false, true);
      }

      loginContext.getOptionCheckBox().setOpaque(false);
      addRowWithLabels(labelCellPlaceholder, wrapPair(loginContext.getOptionCheckBox(), loginContext.getOptionTipLabel()), labelCellPlaceholder, false, true);
    }
    loginContext.getShowOptionsCheckBox().setOpaque(false);
    addRowWithLabels(labelCellPlaceholder, wrapWithLabel(loginContext.getShowOptionsCheckBox(), labelCellPlaceholder), labelCellPlaceholder, false, true);
    // Kept in a field so setOptionsVisible can toggle it later. Its starting visibility follows
    // the show-options check box at build time.
    optionsPanel = wrapPair(loginContext.getOptionsField(), loginContext.getOptionsTipLabel());
    addRowWithLabels(labelCellPlaceholder, wrapWithLabel(optionsPanel, labelCellPlaceholder), labelCellPlaceholder, false, true);
    setOptionsVisible(loginContext.getShowOptionsCheckBox().isSelected());
    addSpacer(ModernLoginUIConstants.Size.M);
  }
  
  protected JPanel wrapWithLabel(JComponent component, JLabel label) {
    component.setOpaque(false);
    label.setOpaque(false);
    component.setFont(regularFont);
    label.setFont(regularFont);
    return ComponentHelper.createTransparentPanel(0, new Component[]{component, label});
  }
  
  /**
   * A full-width empty row whose top inset, the scaled size, produces the vertical gap; gridwidth
   * 0 is REMAINDER.
   */
  protected void addSpacer(ModernLoginUIConstants.Size size) {
    GridBagConstraints c = new GridBagConstraints();
    rowCount += 1;
    c.gridwidth = 0;
    c.insets = new Insets(LoginSpacing.scaledSize(size), 0, 0, 0);
    
    JPanel spacer = new JPanel();
    spacer.setOpaque(false);
    
    add(spacer, c);
  }
  
  /**
   * Regular rows get a sized second cell and the caption insets. The check-box rows call
   * addRowWithLabels directly with the opposite flags.
   */
  protected void addRow(JComponent firstCell, JComponent secondCell, JComponent thirdCell, GridBagConstraints c)
  {
    addRowWithLabels(firstCell, secondCell, thirdCell, true, false);
  }
  
  protected void addRowWithLabels(JComponent firstCell, JComponent secondCell, JComponent thirdCell, boolean setSecondSize, boolean matchingLabels)
  {
    int[] guardState = ManagedDialog.getGuardState();
    firstCell.setForeground(UIManager.getColor("Label.foreground"));
    // Starts as whether the label is a JLabel, for alignment. Without a guard state it is reused
    // to mean that LoginDialogsMgr is enabled and the caller asked for a fixed second-cell size.
    boolean sizeSecondCell = firstCell instanceof JLabel;
    if (guardState == null)
    {
      if (sizeSecondCell)
      {
        ((JLabel)firstCell).setHorizontalAlignment(LoginDialogsMgr.isEnabled() ? 2 : 4);
      }

      firstCell.setFont(boldFont);
      secondCell.setFont(regularFont);
      thirdCell.setFont(regularFont);
      sizeSecondCell = LoginDialogsMgr.isEnabled() && setSecondSize;
    }
    
    if (sizeSecondCell)
    {
      // Example: with an 'n' of 7 pixels and a line height of 15, the second cell is preferred at
      // 210 by 21 pixels.
      FontMetrics fm = getFontMetrics(regularFont);
      secondCell.setPreferredSize(new Dimension(fm.charWidth('n') * LABEL_CHAR_WIDTH, fm.getHeight() + 6));
    }

    GridBagConstraints c = new GridBagConstraints();
    rowCount += 1;
    
    c.anchor = 13;
    c.gridx = 0;
    c.gridy = rowCount;
    c.gridwidth = 1;
    c.gridheight = 1;
    // Column 0 holds the label, anchored EAST and stretched horizontally (fill 2). Its weightx of
    // 1 matches column 2, so extra width splits evenly on both sides and the field column stays
    // centered.
    c.fill = 2;
    
    c.insets = (matchingLabels ? rightInsets : captionInsets);
    c.weightx = 1.0D;
    // This border replaces any border the first cell had, adding a 20-pixel left indent.
    firstCell.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    add(firstCell, c);
    
    c.anchor = 17;
    c.gridx = 1;
    c.gridy = rowCount;
    // Without a guard state, a sized second cell fills BOTH ways (1) and other cells fill
    // HORIZONTAL (2). Column 1 has weightx 0, so it keeps its preferred width.
    int secondFill = setSecondSize ? 1 : 0;
    if (guardState == null) {
      secondFill = setSecondSize ? 1 : 2;
    }
    c.fill = secondFill;
    c.insets = (matchingLabels ? noInsets : verticalInsets);
    c.gridwidth = 1;
    c.weightx = 0.0D;
    c.weighty = 1.0D;
    add(secondCell, c);
    
    c.anchor = 17;
    c.gridx = 2;
    c.gridy = rowCount;
    c.fill = 0;
    c.insets = (matchingLabels ? leftInsets : fieldInsets);
    // gridwidth 0 is REMAINDER, which ends the grid line after the third cell.
    c.gridwidth = 0;
    c.weightx = 1.0D;
    c.weighty = 1.0D;
    add(thirdCell, c);
  }
  
  private JPanel wrapPair(JComponent left, JComponent right) {
    left.setFont(regularFont);
    right.setFont(regularFont);
    ComponentHelper.syncSizeWith(left, right);
    return ComponentHelper.createTransparentPanel(0, new Component[]{left, right});
  }
  
  /**
   * Valid only after addOptionalRows has set optionsPanel, which the constructor does.
   */
  public void setOptionsVisible(boolean visible) {
    optionsPanel.setVisible(visible);
  }

  /** The settings rows show only while the window is expanded. */
  public void setExpanded(boolean expanded)
  {
    setVisible(expanded);
    revalidate();
  }
}
