package obtator.jtscomponents;

import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;
import obtator.jutils.TranslatedMenuItem;
import obtator.trader.common.tag.BundleTag;

/**
 * A menu whose items and nested menus get mnemonic letters that are unique
 * within each MnemonicMenu object.  Mnemonics within a menu hierarchy
 * can be assigned via assignMnemonics().
 */
public class MnemonicMenu extends JMenu implements ButtonSource {
   /**
    * Text is used as given: not translated, and no component name is set.
    */
   public MnemonicMenu(String _text, boolean q_use_menu_key_bindings) {
      super(_text);
   }
   public MnemonicMenu(String _text) {
      super(Messages.translate(_text));
      if (StringUtils.isNamingEnabled()) setName(_text);
   }
   public MnemonicMenu(BundleTag _tag) {
      super(_tag.getDisplayName());
      if (StringUtils.isNamingEnabled()) setName(_tag.getKey());
   }

   public JMenuItem add(JMenuItem _item) {
      return super.add(_item);
   }

   public void updateMnemonics() {
      assignMnemonics(this);
   }

   /**
    * Sets mnemonics for the buttons of the given source.  Nested
    * MnemonicMenus get their own mnemonics first.
    *
    * @param _button      The button source, usually a menu.
    */
   public static void assignMnemonics(ButtonSource _button) {
         assignMnemonics(_button, false);
   }
   /**
    * @param _button      The button source, usually a menu.
    * @param _force        set true, mnemonics will be disregarded to be re-set.
    *                     set false, mnemonics set manually will not be touched.
    */
   public static void assignMnemonics(ButtonSource _button, boolean _force) {
         // Letters already taken at this level; each call has its own set, so a nested menu can
         // reuse a letter from its parent.
         UpperCaseCharSet mneSet = new UpperCaseCharSet();
         for (int i=0; i<_button.getButtonCount(); i++) {
            AbstractButton ab = _button.getButton(i);
            // JMenu.getItem returns null for entries that are not menu items, such as separators.
            if (ab == null) continue;
            // A nested menu assigns its own items before its letter is chosen here. Its items
            // never reserve letters in this set.
            if (ab instanceof MnemonicMenu) ((MnemonicMenu) ab).updateMnemonics();
            char mne = (char) ab.getMnemonic();
            // Without force, an existing mnemonic is kept and reserved. It is reserved only when
            // its item is reached, so an earlier item may already hold the same letter.
            if (!_force && mne != 0x00) {
               mneSet.addChar(mne);
               continue;
            }
            String _text      = ab.getText();
            if (! StringUtils.isEmpty(_text)) {
               Character mnemonic = null;
               if    (!mneSet.containsChar(_text.charAt(0)))
                  mnemonic = _text.charAt(0);
               // otherwise try the first letter of each following word
               if (mnemonic == null) {
                  StringTokenizer tok = new StringTokenizer(_text, " ");
                  // The first word's letter was already tried as character 0.
                  tok.nextToken();
                  while (tok.hasMoreTokens()) {
                     char ch = tok.nextToken().charAt(0);
                     if (!mneSet.containsChar(ch)) {
                        mnemonic      = ch;
                        break;
                     }
                  }
               }
               // finally any later character that is not a separator
               if (mnemonic == null) {
                  // Starts at 1 because character 0 was tried first.
                  for (int k=1; k<_text.length(); k++) {
                     char ch = _text.charAt(k);
                     if (ch == ' ' || ch == '.' || ch == '-' || ch == '\'')
                        continue;
                     else if (!mneSet.containsChar(ch)) {
                        mnemonic        = ch;
                        break;
                     }
                  }
               }
               // If every candidate is taken, the item keeps no mnemonic.
               if (mnemonic != null) {
                  ab.setMnemonic(mnemonic.charValue());
                  // setMnemonic has already picked a default index. It is passed through
                  // mnemonicIndex again for the full text.
                  ab.setDisplayedMnemonicIndex(TranslatedMenuItem.mnemonicIndex
                     (ab.getText(), ab.getDisplayedMnemonicIndex()));
                  mneSet.addChar(mnemonic);
               }
            }
         }
   }

   @Override
   public void setDisplayedMnemonicIndex(int m) throws IllegalArgumentException {
      // Swing's setMnemonic calls this method too, so every index change passes through
      // mnemonicIndex.
      super.setDisplayedMnemonicIndex(TranslatedMenuItem.mnemonicIndex(getText(), m));
   }

   public int         getButtonCount() { return getItemCount(); }
   public AbstractButton getButton     (int n) { return getItem(n); }
}
