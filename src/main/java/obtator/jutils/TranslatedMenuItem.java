package obtator.jutils;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

import obtator.ji18n.Messages;
import obtator.trader.action.TwsAction;

/**
 * Menu item whose text is looked up in the resources using the menu title
 * + '_Txt' as the key, falling back to the title itself.
 *
 * This special menu item is able to be hidden by its action.
 */
public class TranslatedMenuItem extends JMenuItem implements TextSource {
  private String key;

  public TranslatedMenuItem(CommandListener listener, String title, String key) {
    this(listener, title, false, key);
  }

  /**
   * Shows the title's translation, plus "..." when ellipsised. Sets the component name only when
   * naming is enabled, and registers the command key with the listener.
   */
  public TranslatedMenuItem(CommandListener listener,
                            String title,
                            boolean ellipsised,
                            String key) {
    super();
    this.key = key;

    if (StringUtils.isNamingEnabled()) {
      setName(title);
    }
    setText(translate(title) + (ellipsised ? ELLIPSIS : ""));

    // Only the first character of the "_Mne" resource is used. Without that key, no mnemonic is
    // set.
    String mnemonicKey = title + "_Mne";
    if (Messages.hasKey(mnemonicKey)) {
      String mnemonic = Messages.getString(mnemonicKey);
      this.setMnemonic(mnemonic.charAt(0));
    }

    addActionListener(listener);
    listener.registerCommand(key);
  }

  public TranslatedMenuItem(CommandListener listener,
                            String title,
                            String key,
                            int mnemonic) {
    // The title is shown as given here, untranslated, with the given mnemonic.
    super(title, mnemonic);
    this.key = key;
    addActionListener(listener);
    listener.registerCommand(key);
  }

  @Override
  public void finalize() throws Throwable {
    // Clearing the action detaches the property listener this item added to it.
    setAction(null);
    super.finalize();
  }

  private static final String ELLIPSIS = "...";

  public TranslatedMenuItem(Action action, boolean ellipsised) {
    super(action);
    // The superclass has already copied the text from the action, so the ellipsis is appended to
    // that text.
    setText(getText() + (ellipsised ? ELLIPSIS : ""));
  }

  public TranslatedMenuItem(Action action) {
    this(action, false);
  }

  /**
   * Translates the given menu item title to its name from the resource file.
   *
   * @param title the menu item title to translate the title from
   * @return the translated title
   */
  private static String translate(final String title) {
    String key = title + "_Txt";
    if (Messages.hasKey(key)) {
      return Messages.getString(title + "_Txt");
    } else {
      return Messages.getString(title);
    }
  }

  /**
   * Moves the mnemonic index to the start of a word when possible.
   *
   * @param mnemonicIndex the mnemonic char index
   */
  @Override
  public void setDisplayedMnemonicIndex(int mnemonicIndex)
      throws IllegalArgumentException {
    final String text = getText();

    // The index is moved to a word start before Swing sees it.
    mnemonicIndex = mnemonicIndex(text, mnemonicIndex);

    super.setDisplayedMnemonicIndex(mnemonicIndex);
  }

  /**
   * Returns the index unchanged when the text is empty or the index is out of range. Otherwise it
   * returns the first occurrence of the same letter, in either case, that starts a word. Example:
   * "Save As" with index 1 ('a') gives 5 ('A').
   */
  public static int mnemonicIndex(final String text, final int mnemonicIndex) {
    if (!StringUtils.hasText(text)) {
      return mnemonicIndex;
    }

    int result = mnemonicIndex;
    if (mnemonicIndex < 0) {
      result = mnemonicIndex;
    } else if (mnemonicIndex >= text.length()) {
      result = mnemonicIndex;
    } else {
      char c = text.charAt(mnemonicIndex);
      // Make sure the char at this index is the first caseless
      // character in a word because it might be the word uses the
      // same char several times.
      int anyway = wordStartIndex(text, c);

      result = (anyway == -1 ? mnemonicIndex : anyway);
    }
    return result;
  }

  /**
   * A match at index 0 returns the first occurrence. So does reaching the last character without
   * finding one after a space.
   */
  private static int wordStartIndex(final String target, final char c) {
    int firstIndex = firstCaselessIndex(target, c);

    for (int nextIndex = firstIndex; nextIndex != -1; nextIndex =
        caselessIndexFrom(target, c, nextIndex + 1)) {
      if (nextIndex - 1 < 0) {
        return firstIndex;
      }

      char before = target.charAt(nextIndex - 1);

      if (before == ' ') {
        return nextIndex;
      }

      if (nextIndex + 1 >= target.length()) {
        return firstIndex;
      }
    }
    return firstIndex;
  }

  private static final int firstCaselessIndex(String target, char c) {
    return caselessIndexFrom(target, c, 0);
  }

  /**
   * Returns the nearer of the upper- and lower-case matches, or -1 only when neither occurs.
   */
  private static final int caselessIndexFrom(String target, char c, int indexFrom) {
    int upperIndex = target.indexOf(Character.toUpperCase(c), indexFrom);
    int lowerIndex = target.indexOf(Character.toLowerCase(c), indexFrom);

    if (upperIndex == -1) {
      return lowerIndex;
    } else if (lowerIndex == -1) {
      return upperIndex;
    }

    return Math.min(upperIndex, lowerIndex);
  }

  /**
   * Configure the menu item from the action. A {@link TwsAction}
   * also controls the visibility of the menu item.
   *
   * @param action the action used to configure the menu item
   */
  @Override
  protected void configurePropertiesFromAction(Action action) {
    // Visibility is applied after the superclass configuration, on every reconfigure from the
    // action.
    super.configurePropertiesFromAction(action);

    // the visible property of the action is used directly here
    if (action instanceof TwsAction)
      setVisible(((TwsAction) action).isVisible());
  }

  @SuppressWarnings({"RedundantMethodOverride"})
  @Override
  protected final PropertyChangeListener createActionPropertyChangeListener(final Action a) {
    // Declared final, so subclasses keep the superclass listener.
    return super.createActionPropertyChangeListener(a);
  }

  @Override
  public String text() {
    // Returns the command key, not the displayed text.
    return key;
  }
}
