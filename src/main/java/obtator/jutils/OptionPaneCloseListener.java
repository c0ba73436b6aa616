package obtator.jutils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

// this is an internal listener that will be invoked when any of the
// buttons is pressed.
class OptionPaneCloseListener implements PropertyChangeListener {
  final JOptionPane pane;
  final AtomicBoolean result;
  final MessageDialog dialog;

  OptionPaneCloseListener(JOptionPane pane,
                          AtomicBoolean result,
                          MessageDialog dialog) {
    this.pane = pane;
    this.result = result;
    this.dialog = dialog;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // Ignores events from other panes and events while this pane is hidden. Also ignores other
    // properties and null values.
    if (event.getSource() != pane) {
      return;
    }

    if (!pane.isVisible()) {
      return;
    }

    if (!event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
      return;
    }

    if (event.getNewValue() == null) {
      return;
    }

    // while the user hasn't pressed any button the value stays uninitialized
    if (event.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
      // The result is false only when the value equals 2099; every other chosen value sets true.
      // The dialog is disposed either way.
      result.set(!event.getNewValue().equals(2099));

      dialog.dispose();
    }
  }
}
