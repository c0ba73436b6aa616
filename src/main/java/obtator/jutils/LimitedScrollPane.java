package obtator.jutils;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

class LimitedScrollPane extends JScrollPane {
    private static final int MAX_HEIGHT = 300;

    private final MessageListPanel listPanel;

    LimitedScrollPane(MessageListPanel panel, int vsbPolicy, int hsbPolicy) {
      super(vsbPolicy, hsbPolicy);
      listPanel = panel;
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension actualPref = super.getPreferredSize();

      // Adds 20 px to the width. Height is capped at 300, so content 400 high shows 300 and
      // scrolls the rest.
      Dimension ddd = new Dimension(actualPref.width + 20, actualPref.height);

      // only show a portion of the messages dialogs if the maximum size is
      // reached.
      if (ddd.height > MAX_HEIGHT) {
        return new Dimension(ddd.width, MAX_HEIGHT);
      }

      return ddd;
    }

    /**
     * The scroll pane has no border of its own.
     *
     * @return always null
     */
    @Override
    public Border getBorder() {
      return null;
    }
  }
