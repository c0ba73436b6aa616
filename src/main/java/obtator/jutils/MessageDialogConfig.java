/*
 * Holds the settings of one message dialog in final fields and turns them into a shown dialog on
 * demand. The two constructors differ only in the action map, which the shorter one sets to null.
 * createDialog forwards the stored values to MessageDialog.showMessage, with the message first
 * passed through DialogPresenter.rejectedMessage, and returns the resulting dialog. toString lists
 * the fields between dashed separator lines.
 */
package obtator.jutils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Map;

/**
 * This class will be used to pass message dialog parameters to other classes
 */
public class MessageDialogConfig {
  private final Component parent;
  private final int messageType;
  private final int optionType;
  private final String initialSelectionValue;
  private final boolean isInput;
  private final String message;
  /**
   * Stored by reference exactly as given, not copied, and may be null.
   */
  private final Map<String, ActionListener> actions;

  protected Component getParent() {
    return parent;
  }

  public String getMessage() {
    return message;
  }

  protected int getMessageType() {
    return messageType;
  }

  protected int getOptionType() {
    return optionType;
  }

  protected Map<String, ActionListener> getActions() {
    return actions;
  }

  public MessageDialogConfig(Component parent,
                             String message,
                             final int messageType,
                             final int optionType,
                             final String initialSelectionValue,
                             boolean isInput) {
    // Delegates with a null action map, so getActions returns null for configs built this way.
    this(parent, message, messageType, optionType, initialSelectionValue, isInput, null);
  }

  public MessageDialogConfig(Component parent,
                             String message,
                             final int messageType,
                             final int optionType,
                             final String initialSelectionValue,
                             boolean isInput,
                             Map<String, ActionListener> actions) {
    this.parent = parent;
    this.message = message;

    this.messageType = messageType;
    this.optionType = optionType;
    this.initialSelectionValue = initialSelectionValue;
    this.isInput = isInput;
    this.actions = actions;
  }

  public MessageDialog createDialog(boolean showAsync) {
    // The displayed text is whatever DialogPresenter.rejectedMessage returns for the stored
    // message, not necessarily what getMessage returns; showAsync is forwarded unchanged.
    return MessageDialog.showMessage(parent,
        DialogPresenter.rejectedMessage(message),
        messageType,
        optionType,
        initialSelectionValue,
        isInput,
        showAsync);
  }

  @Override
  public String toString() {
    // The action map is not included in this dump.
    StringBuffer buff = new StringBuffer();

    buff.append("\n");
    buff.append("- - - - - - -");
    buff.append("\n").append("parent = ").append(parent);
    buff.append("\n").append("messageType = ").append(messageType);
    buff.append("\n").append("optionType = ").append(optionType);
    buff.append("\n").append("initialSelectionValue = ")
        .append(initialSelectionValue);
    buff.append("\n").append("isInput = ").append(isInput);
    buff.append("\n").append("message = ").append(message);
    buff.append("\n");
    buff.append("- - - - - - -");

    return buff.toString();
  }
}
