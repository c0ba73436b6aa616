/*
 * Shows the request's account options as a single-selection list and records which one the user
 * confirms. Each constructor tags the request with the account-selection message, creates the
 * confirm and cancel actions, and only then calls buildUi, because the button row is built from
 * those actions. The list contents and the preselected entry come from the base class settings.
 * confirm copies the list selection into selectedAccount and sets submitted before disposing,
 * while cancel clears submitted, so callers read getSelectedAccount and the base class fields
 * after the dialog closes.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.UIManager;

import obtator.jtscomponents.ButtonSizer;
import obtator.jtscomponents.ModernInfoLabel;
import obtator.jutils.MessageDialogs;
import obtator.jutils.StringUtils;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

public class AccountPickerDialog extends AuthDialogBase {
   /**
    * Holds the options wrapped in TokenHolder; the selection is unwrapped back to an AuthToken
    * through the holder's token field.
    */
   private JList<TokenHolder> accountList;
   /**
    * Stays null until confirm runs, and is set to null again if confirm finds no selected row.
    */
   private AuthToken selectedAccount;
   private TwsButtonAction selectAction;
   private final TwsButtonAction cancelAction;

   @Override
   protected UrlConfig getHelpLink() {
      return UrlConfig.ACCOUNT_SELECTION;
   }

   public AuthToken getSelectedAccount() {
      return this.selectedAccount;
   }

   /**
    * Any owner that is not a Dialog is cast to Frame, so passing some other Window type throws
    * ClassCastException.
    */
   public static AccountPickerDialog create(Window window, SecurityCodeRequest request) {
      if (window instanceof Dialog) {
         return new AccountPickerDialog((Dialog) window, request);
      }
      return new AccountPickerDialog((Frame) window, request);
   }

   private AccountPickerDialog(Dialog owner, SecurityCodeRequest request) {
      // The request returned by setAccountInfo is what the base constructor receives and stores.
      super(owner, request.setAccountInfo(MessageTags.ACCOUNT_SELECTION_MESSAGE));
      this.selectAction = new ConfirmAccountAction(this, MessageTags.OK_BUTTON.text());
      this.cancelAction = new CancelAccountAction(this, MessageTags.CANCEL_BUTTON.text());
      // Must run last, since createListPanel reads selectAction, cancelAction and the settings set
      // up by the base constructor.
      this.buildUi();
   }

   @Override
   protected boolean isAuthMode() {
      return true;
   }

   private AccountPickerDialog(Frame owner, SecurityCodeRequest request) {
      super(owner, request.setAccountInfo(MessageTags.ACCOUNT_SELECTION_MESSAGE));
      this.selectAction = new ConfirmAccountAction(this, MessageTags.OK_BUTTON.text());
      this.cancelAction = new CancelAccountAction(this, MessageTags.CANCEL_BUTTON.text());
      this.buildUi();
   }

   private void buildUi() {
      JPanel content = this.createPanel();
      JPanel listPanel = this.createListPanel(this.settings.getOptions(), this.settings.getDefaultOption());
      content.add(listPanel);
      this.layoutContent(content);
   }

   private JPanel createListPanel(List<AuthToken> accountList, AuthToken selectedAccount) {
      int flags = AuthMessageBase.getProtocolFlags();
      // Wraps every option in a TokenHolder so the JList shows holders while keeping each
      // AuthToken reachable.
      List<TokenHolder> accounts = (List)accountList.stream().map(TokenHolder::new).collect(Collectors.toList());
      this.accountList = new JList((TokenHolder[])accounts.toArray(new TokenHolder[accounts.size()]));
      // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so confirm never has to choose among
      // several rows.
      this.accountList.setSelectionMode(0);
      // The first option is the fallback selection; an empty option list makes get(0) throw
      // IndexOutOfBoundsException.
      TokenHolder selection = accounts.get(0);
      listSetup: {
         // When the protocol flags are zero, the labeled block is left at once: nothing is
         // preselected and no listeners are added.
         if (flags != 0) {
            if (selectedAccount != null) {
               Iterator iterator = accounts.iterator();

               while(iterator.hasNext()) {
                  TokenHolder accountEntry = (TokenHolder)iterator.next();
                  if (flags == 0) {
                     break listSetup;
                  }

                  // The first option equal to the default becomes the selection; for options A, B,
                  // C with default B the loop stops on B, and if the default is absent the
                  // selection stays A.
                  if (StringUtils.isEqual(accountEntry.token, selectedAccount)) {
                     selection = accountEntry;
                     if (flags != 0) {
                        break;
                     }
                  }
               }
            }

            // Passing true also scrolls the list so the preselected row is visible.
            this.accountList.setSelectedValue(selection, true);
            this.accountList.addMouseMotionListener(new AccountHoverListener(this));
            // Each selection change redraws the tooltip for the new token through updateTooltip,
            // using a synthetic mouse event.
            this.accountList.addListSelectionListener((event) -> {
               int selectionFlags = AuthMessageBase.getProtocolFlags();
               JList<TokenHolder> list = (JList)event.getSource();
               ListModel<TokenHolder> model = list.getModel();
               TokenHolder holder = list.getSelectedIndex() > -1 ? (TokenHolder)model.getElementAt(list.getSelectedIndex()) : null;
               // With nonzero flags an empty selection yields a null token, which updateTooltip
               // treats as a token with no tooltip.
               AuthToken selected = selectionFlags == 0 ? holder.token : (holder == null ? null : holder.token);
               // Event id 503 is MouseEvent.MOUSE_MOVED, positioned at x 0, y 50 inside the list.
               updateTooltip(new MouseEvent(list, 503, System.currentTimeMillis(), 0, 0, 50, 0, false), list, selected);
            });
         }
      }

      // The info text sits to the west, the list in the center, a gap to the east and the button
      // row to the south.
      JPanel panel = new JPanel(new BorderLayout(0, 5));
      JTextArea infoArea = ComponentFactory.createTextArea(MessageTags.ACCOUNT_SELECTION_INFO.text(), 20);
      panel.add(infoArea, "West");
      panel.add(this.accountList, "Center");
      panel.add(ComponentHelper.createDefaultGap(), "East");
      // All three buttons are added to the ButtonSizer before apply is called on it.
      Component[] buttons = {this.selectAction.createRegisteredButton(false), this.cancelAction.createRegisteredButton(false), this.helpAction.createRegisteredButton(false)};
      ButtonSizer buttonGroup = new ButtonSizer();
      buttonGroup.add((JButton) buttons[0]);
      buttonGroup.add((JButton) buttons[1]);
      buttonGroup.add((JButton) buttons[2]);
      buttonGroup.apply();
      JPanel buttonsContainer = ComponentHelper.createHorizontalPanelWith(buttons);
      // FlowLayout alignment 2 is FlowLayout.RIGHT, which right-aligns the button row.
      JPanel southPanel = new JPanel(new FlowLayout(2));
      southPanel.add(buttonsContainer);
      panel.add(southPanel, "South");
      panel.setBorder(this.createMargin(15, 10, 5, 5));
      panel.setOpaque(false);
      southPanel.setOpaque(false);
      infoArea.setOpaque(false);
      infoArea.setBorder(null);
      buttonsContainer.setOpaque(false);
      this.accountList.setOpaque(false);
      infoArea.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
      return panel;
   }

   /**
    * In mode 0, a workbench-type token gets a tooltip formatted with its display name, shown at
    * once without hiding; any other token clears the tooltip and hides it. In any other mode the
    * component's tooltip text is left as it is and the visible tooltip is hidden.
    */
   static void updateTooltip(MouseEvent event, JComponent component, AuthToken token) {
      int mode = AuthMessageBase.getMode();
      if (mode == 0) {
         if (AuthToken.isWorkbenchType(token)) {
            String tooltip = StringUtils.format(MessageTags.ACCOUNT_TOOLTIP.text(), new String[]{token.getDisplayName()});
            component.setToolTipText(tooltip);
            ModernInfoLabel.showTooltipImmediately(event);
            if (mode == 0) {
               return;
            }
         }

         component.setToolTipText((String)null);
      }

      ModernInfoLabel.hideToolTip();
   }

   /**
    * Clearing submitted before dispose lets the caller tell a cancel from a confirm.
    */
   final void cancel() {
      this.submitted = false;
      this.dispose();
   }

   /**
    * With nonzero flags and a selected row, the dialog records the account, sets submitted, clears
    * userName and closes. With no row selected it stays open and shows the selection info over the
    * owner window. With zero flags the info is shown over this dialog, and only selectedAccount is
    * updated.
    */
   final void confirm() {
      int flags = AuthMessageBase.getProtocolFlags();
      TokenHolder selectedHolder = this.accountList.getSelectedValue();
      this.selectedAccount = selectedHolder == null ? null : selectedHolder.token;
      Window window = this;
      if (flags != 0) {
         if (((AccountPickerDialog)window).selectedAccount != null) {
            this.submitted = true;
            this.userName = "";
            this.dispose();
            if (flags != 0) {
               return;
            }
         }

         window = this.getOwnerWindow();
      }

      MessageDialogs.showInfo(window, MessageTags.ACCOUNT_SELECTION_INFO.text());
   }
}
