/*
 * Picks and opens the authentication prompt that suits a SecurityCodeRequest, then routes the
 * user's answer back to a callback. Most methods first resolve a parent window through
 * AuthDialogs2.findParentWindow. They then choose a dialog by whether that parent is a
 * SplashScreen, by the request's flags, or by the caller's booleans. The dialog objects returned
 * by the show methods are meant for showAuthDialog, which delivers the result either at once or,
 * for embedded dialogs and MessageDialogs, after waiting on StringUtils.ASYNC_EXECUTOR and then
 * hopping back to the Swing event thread.
 */
package obtator.jauthentication;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;

import obtator.jauthentication.webauthn.PasskeyDialog;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.SplashScreen;
import obtator.jclient.readonly.ReadOnlySession;
import obtator.ji18n.Messages;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.MnemonicMenu;
import obtator.jtscomponents.SwingHelper;
import obtator.jutils.MessageDialog;
import obtator.jutils.MessageDialogs;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

public class AuthDialogs {
   /**
    * Hands the action to AuthDialogs2.closeWindowsThen together with the current parent window;
    * runLater below uses the overload that takes no window.
    */
   public static void runOnWindow(final Runnable action) {
      AuthDialogs2.closeWindowsThen(
         AuthDialogs2.findParentWindow(),
         action);
   }

   public static void runLater(final Runnable action) {
      AuthDialogs2.closeWindowsThen(action);
   }

   /**
    * Shows the password-expiring notice over the current parent window, passing delay straight
    * through to PasswordNoticeFrame.
    */
   public static void pauseFor(
      final long delay
   ) {
      PasswordNoticeFrame.showPasswordExpiringNotice(
         delay,
         AuthDialogs2.findParentWindow());
   }

   @Deprecated
   public static ImageChallengeHandler showLoginDialog(
      final SecurityCodeRequest request
   ) {
      return LoginDialog.create(
         AuthDialogs2.findParentWindow(),
         request);
   }

   /**
    * SMS requests over a splash screen get the dedicated SmsCodeDialog. Otherwise the prompt text
    * comes from the request's dialog type. Over a splash screen the window has no help URL and is
    * not dismissible, while elsewhere it links the dialog type's help URL. The return type is
    * Object because the branches yield different dialog kinds.
    */
   public static Object showPromptDialog(
      final SecurityCodeRequest request
   ) {
      Window parent = AuthDialogs2.findParentWindow();

      if (request.isSmsDialog() &&
         parent instanceof SplashScreen
      ) {
         return SmsCodeDialog.create(parent, request);
      }

      final String message = request.getDialogType().promptText();

      if (parent instanceof SplashScreen) {
         return AuthDialogs2.showDialogWindow(parent,
            message,
            null,
            false,
            request.isCancellable(),
            request);
      } else {
         return AuthDialogs2.showDialog(parent,
            message,
            request.getDialogType().helpUrl(),
            request);
      }
   }

   /**
    * The checks run in a fixed order: useWebAuthn wins over everything, then smsFlow together with
    * dismissible, then a non-empty subtitle, and only then the text challenge. For example,
    * smsFlow true with dismissible false and an empty subtitle falls through to the "Challenge:
    * <message>" dialog.
    */
   public static Object showChallengeDialog(
      final SecurityCodeRequest request,
      final boolean smsFlow,
      final boolean dismissible,
      final boolean useWebAuthn
   ) {
      final Window parent = AuthDialogs2.findParentWindow();
      String promptMessage;

      if (useWebAuthn) {
         return PasskeyDialog.create(parent, request);
      }

      if (smsFlow &&
         dismissible
      ) {
         return SmsAuthDialog.create(
            parent,
            request,
            false);
      } else {
         promptMessage = request.getSubtitle();

         if (!StringUtils.isEmpty(promptMessage)) {
            return SmsAuthDialog.create(
               parent,
               request,
               true);
         }

         promptMessage = Messages.get("Challenge") +
            ": " +
            request.getMessage();

         if (parent instanceof SplashScreen) {
            return AuthDialogs2.showDialogWindow(parent,
               promptMessage,
               UrlConfig.CHALLENGE_HELP,
               dismissible,
               request.isCancellable(),
               request);
         } else {
            // Outside the splash screen, dismissible is passed in the place where the splash
            // branch passes request.isCancellable(), so the caller's flag decides both settings
            // here.
            return AuthDialogs2.showDialog(parent,
               promptMessage,
               UrlConfig.CHALLENGE_HELP,
               dismissible,
               dismissible,
               request);
         }
      }
   }

   /**
    * The null cast to UrlConfig selects the showDialog overload with no help link; the dialog is
    * never dismissible, and only the request decides whether it can be cancelled.
    */
   public static AuthRequest showTemporaryCodeDialog(
      final SecurityCodeRequest request
   ) {
      return AuthDialogs2.showDialog(
         AuthDialogs2.findParentWindow(),
         Messages.get("Enter_temporary_security_code"),
         (UrlConfig) null,
         false, request.isCancellable(), request);
   }

   /**
    * A null account is false. An account whose client is not effectively read-only is false. A
    * read-only client that is not a ReadOnlySession is true. A ReadOnlySession is true only while
    * it has no session.
    */
   public static boolean isReadOnlyAccount(
      final AuthContext2 account
   ) {
      if (account == null) {
         return false;
      }

      final boolean paper     = account.getReadOnlyClient().isEffectivelyReadOnly();
      if (!paper) {
         return false;
      }

      final boolean bookless  = account.getReadOnlyClient() instanceof ReadOnlySession;
      if (!bookless) {
         return true;
      }

      return !((ReadOnlySession) account.getReadOnlyClient()).hasSession();
   }

   /**
    * Dispatches on the runtime type of the object a show method returned. A non-embedded
    * AuthDialogBase reports its request immediately. An embedded one waits for awaitResult off the
    * event thread; the callback then runs on the event thread even when that future failed, in
    * which case response is null. Any other type throws UnsupportedOperationException.
    */
   public static void showAuthDialog(
      final Object        iauthDlg,
      final AuthMessage   authMessage,
      final AuthResultCallback  callback
   ) {
      if (iauthDlg instanceof AuthDialogBase) {
         final AuthDialogBase dialog = (AuthDialogBase) iauthDlg;

         if (!dialog.isEmbedded()) {
            callback.onResult(dialog.getRequest(), authMessage);
         } else {
            CompletableFuture.runAsync(
               () -> {
                  dialog
                     .awaitResult()
                     .whenComplete(
                        (response, error) ->
                           SwingUtilities.invokeLater(
                              () -> callback.onResult(response, authMessage)
                           )
                     )
                     .whenComplete(
                        ProgramUtils::logAsyncError
                     );
               },
               StringUtils.ASYNC_EXECUTOR
            );
         }
      } else if (iauthDlg instanceof MessageDialog) {
         final MessageDialog msgDialog = (MessageDialog) iauthDlg;
         // The steps are ordered: onDismissed runs on the executor, then buildLoginResult fills
         // the result, and only then does the callback read getLoginResult on the event thread.
         // The last stage logs any error carried through the chain.
         CompletableFuture.runAsync(msgDialog::onDismissed, StringUtils.ASYNC_EXECUTOR)
            .whenComplete((result, error) -> msgDialog.buildLoginResult())
            .whenComplete((result, error) -> SwingUtilities.invokeLater(() -> callback.onResult(msgDialog.getLoginResult(), authMessage)))
            .whenComplete(ProgramUtils::logAsyncError)
         ;
      } else if (iauthDlg instanceof AuthRequest) {
         callback.onResult((AuthRequest) iauthDlg, authMessage);
      } else {
         throw new UnsupportedOperationException(
            "iauthDlg=" + iauthDlg
         );
      }
   }

   /**
    * Must be called on the event thread, as assertEventThread checks. The dialog is shown again,
    * after disposing the previous one, while the user confirmed a name that is blank after
    * trimming. For example, a name of "  " trims to "" and loops, while a null result or one with
    * flag E ends the loop and is returned as is.
    */
   public static AuthRequest askUserCode(
      final String qrURL,
      final int failureType
   ) {
      final Window window = AuthDialogs2.findParentWindow();

      final JButton defaultButton = AuthDialogs2.createDefaultButton();

      // The single default button is wrapped in ButtonArrayAdapter so MnemonicMenu can assign its
      // mnemonic before the dialog uses the array.
      final Object[] options = { defaultButton };
      MnemonicMenu.assignMnemonics(new ButtonArrayAdapter(options));
      MessageDialogs.assertEventThread();
      StringUtils.prepare();

      MessageDialog dialog = null;
      boolean showDialog = true;
      AuthRequest req = null;

      // Ask again while the user confirmed an empty code
      while (showDialog) {
         if (dialog != null) {
            dialog.dispose();
         }

         dialog = MessageDialog.showInputDialog(
            window,
            MessageTags.INPUT_TITLE.text(),
            qrURL,
            failureType,
            options);
         dialog.setReady(false);
         dialog.pack();
         dialog.setVisible(true);

         final AuthRequest temp = dialog.buildLoginResult();
         showDialog = temp != null &&
            !temp.isFlagE() &&
            temp.getName() != null &&
            ProgramUtils.isEmpty(temp.getName().trim());
         req = temp;
      }

      return req;
   }

   /**
    * All work is posted to the event thread. The error text is stored on the request before the
    * account picker is built from it. An embedded picker is awaited on the executor, and its
    * result and any error are ignored: the callback always reads the picker's request and selected
    * account. Exceptions thrown while scheduling are logged under the AuthenticationHandler
    * logger.
    */
   public static void showAuthAsync(
      final SecurityCodeRequest request,
      final int action,
      final String errorMsg,
      final PacketCallback callback
   ) {
      SwingUtilities.invokeLater(() -> {
         try {
            final Runnable r = () -> {
               request.setMessage(StringUtils.toDisplayText(errorMsg));

               final AccountPickerDialog picker = AccountPickerDialog
                  .create(AuthDialogs2.findParentWindow(), request);

               if (picker.isEmbedded()) {
                  CompletableFuture.runAsync(
                     () -> {
                        picker
                           .awaitResult()
                           .whenComplete(
                              (response, ex) -> SwingUtilities.invokeLater(
                                 () -> callback
                                    .onPacket(picker.getRequest(), action, picker.getSelectedAccount())
                              )
                           );
                     },
                     StringUtils.ASYNC_EXECUTOR
                  );
               } else {
                  callback
                     .onPacket(picker.getRequest(), action, picker.getSelectedAccount());
               }
            };
            AuthDialogs2.closeWindowsThen(AuthDialogs2.findParentWindow(), r);
         } catch (final Exception e) {
            LogManager.getLogger(
               AuthenticationHandler.class)
               .catching(e);
         }
      });
   }

   /**
    * Does nothing when no BaseLoginWindow frame is open.
    */
   public static void refreshMainWindow() {
      final BaseLoginWindow mobileModeFrame = SwingHelper.findFrame(BaseLoginWindow.class);

      if (mobileModeFrame != null) {
         mobileModeFrame.refresh();
      }
   }
}
