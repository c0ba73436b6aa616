/*
 * Stacks the login form and its keyboard panel above a scroll pane that holds the settings rows,
 * sizing the scroll pane so both fit on screen. The LoginFormPanel is the left panel and the
 * LoginFieldsPanel the right one. buildLayout creates both before getPreferredFormHeight measures
 * them. The scroll pane is hidden unless the window shows its settings panel.
 */
package obtator.jclient;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import trader.common.PanelHolder;

public class LoginPanel
  extends JPanel
  implements PanelHolder, LoginPanelView
{
  private static final int SCROLL_UNIT_INCREMENT = 10;
  private static final int SCROLL_BORDER_WIDTH = 5;
  private LoginFieldsPanel formPanel;
  private LoginFormPanel demoPanel;
  /**
   * Scroll bar policies 20 and 30 are VERTICAL_SCROLLBAR_AS_NEEDED and
   * HORIZONTAL_SCROLLBAR_AS_NEEDED.
   */
  protected JScrollPane scrollPane = new JScrollPane(20, 30);
  
  @Override
  public AbstractLoginPanel getLeftPanel()
  {
    return demoPanel;
  }
  
  @Override
  public LoginFieldsPanel getRightPanel()
  {
    return formPanel;
  }
  
  @Override
  public JScrollPane getScrollPane()
  {
    return scrollPane;
  }
  
  @Override
  public void refresh() {}
  
  public LoginPanel(BaseLoginWindow loginWindow)
  {
    scrollPane.setOpaque(false);
    scrollPane.getVerticalScrollBar().setUnitIncrement(10);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
    
    buildLayout(loginWindow);
  }
  
  protected void buildLayout(BaseLoginWindow loginWindow)
  {
    loginWindow.registerComponent((JComponent) this);
    setLayout(new BoxLayout(this, 1));
    
    demoPanel = new LoginFormPanel(loginWindow);
    formPanel = new LoginFieldsPanel(loginWindow);

    // Only the preferred height matters here; the width of 0 leaves the width to the other
    // children of the BoxLayout.
    scrollPane.setPreferredSize(new Dimension(0, getPreferredFormHeight()));
    scrollPane.setViewportView(formPanel);
    
    add(demoPanel.withKeyboardPanel(demoPanel));
    add(scrollPane);
    add(Box.createVerticalGlue());
    
    applyOptions(loginWindow);
  }
  
  @Override
  public void applyOptions(BaseLoginWindow loginWindow)
  {
    if (!loginWindow.isSettingsPanelVisible())
    {
      scrollPane.setVisible(false);
    }
  }
  
  public int getPreferredFormHeight()
  {
    int[] guardState = ManagedDialog.getGuardState();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int leftUsed = getLeftPanel().getPreferredSize().height;
    int max = leftUsed + getRightPanel().getPreferredSize().height;
    double screenHeight = screenSize.height;
    getLeftPanel();
    // the panels may take at most 85% of the screen height
    double limit = screenHeight * 0.85D;
    // Example: on a 1000-pixel screen the limit is 850. A 400-pixel left panel and a 600-pixel
    // right panel exceed it, so the scroll pane gets 850 - 400 = 450 pixels. Totals within the
    // limit give the right panel its full height.
    int result = limit < max ? -1 : (limit == max ? 0 : 1);
    if (guardState == null)
    {
      if (result < 0)
      {
        double available = screenSize.height;
        getLeftPanel();
        return (int)(available * 0.85D) - leftUsed;
      }
      result = getRightPanel().getPreferredSize().height;
    }
    return result;
  }
}
