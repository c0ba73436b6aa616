/*
 * Shows a stack of text messages beside an icon, each message in its own row with alternating
 * background shades, inside a scroll pane. The constructor lays out the icon, a 15 pixel strut and
 * the scroll pane in one row, picks the font once and adds the first message. The messages list
 * mirrors the rows in rowsPanel in the same order: addMessage appends to both, and removeMessage
 * rebuilds every row from the remaining list so the alternating shades stay in sequence. Row
 * colours are read from the current theme palette when each row is added.
 */
package obtator.jutils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import obtator.jtscomponents.ConditionalViewport;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.trader.common.ComponentHelper;

/**
 * This is a special panel that will be used to show messages
 */
public class MessageListPanel extends JPanel {
  private final Font font;
  /**
   * Duplicates are allowed because addMessage does not check; getMessages returns this live list,
   * not a copy.
   */
  private final ArrayList<String> messages = new ArrayList<String>();
  private final JPanel rowsPanel = new JPanel();

  public Collection<String> getMessages() {
    return messages;
  }

  public MessageListPanel(String message, Icon messageIcon) {
    super();
    JScrollPane scroll = new LimitedScrollPane(this,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroll.setViewport(new ConditionalViewport(rowsPanel, false));

    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    add(new JLabel(messageIcon));
    add(Box.createHorizontalStrut(15));
    add(scroll);

    rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.PAGE_AXIS));
    // A leading gap sits above the first row; removeMessage adds it back after clearing so a
    // rebuilt panel matches a new one.
    rowsPanel.add(ComponentHelper.createDefaultGap());

    // font must be set before the addMessage call below, because each row copies it when it is
    // built.
    Font tmp = UIManager.getFont("OptionPane.messageFont");
    if (tmp == null) {
      tmp = UIManager.getFont("Label.font");
    }
    font = tmp;

    addMessage(message);

    if (StringUtils.getSharedState() == null) {
      NamedThread.setSharedArgs(new String[1]);
    }
  }

  public void removeMessage(final String text) {
    ArrayList<String> list = messages;

    // Removes only the first equal entry; if the text is absent, the rows are left untouched.
    if (!list.remove(text)) {
      return;
    }

    rowsPanel.removeAll();
    rowsPanel.add(ComponentHelper.createDefaultGap());

    // The rest are copied out and messages cleared because addMessage appends to messages again,
    // so without the clear every message would appear twice. Example: removing B from A, B, C
    // rebuilds A as row 1 (odd) and C as row 2 (even), so C changes shade.
    list = new ArrayList<String>();
    list.addAll(messages);
    messages.clear();

    for (String aList : list) {
      addMessage(aList);
    }
  }

  public void addMessage(String message) {
    addMessage(message, null);
  }

  public void addMessage(String message, Map<String, ActionListener> actions) {
    // One-based position of the new row, taken before messages grows: odd positions get
    // inverseVeryContrast, even ones inverseContrast.
    int currentNumber = messages.size() + 1;

    MessagePane text = new MessagePane(message, actions);

    text.setEditable(false);
    text.setBorder(null);
    text.setForeground(ThemeManager.currentSecondaryPallet().foreground());
    Color rowBackgroundColor;
    if (currentNumber % 2 == 1) {
      rowBackgroundColor = ThemeManager.currentSecondaryPallet().inverseVeryContrast();
    } else {
      rowBackgroundColor = ThemeManager.currentSecondaryPallet().inverseContrast();
    }
    text.setBackground(rowBackgroundColor);
    text.setFont(font);
    rowsPanel.setBorder(null);
    JPanel rowPanel = new JPanel();
    rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.Y_AXIS));

    rowPanel.add(text);
    rowPanel.add(ComponentHelper.createDefaultGap());
    rowsPanel.add(rowPanel);

    messages.add(message);
  }

}
