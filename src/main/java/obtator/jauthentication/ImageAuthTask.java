/*
 * Shows an image-based token challenge and turns the user's answer into a reply message. run hands
 * submitImage to AuthDialogs.runOnWindow. submitImage decodes the flow's payload, reuses the
 * dialog kept in flow.dispatcher or creates one, and passes it to AuthDialogs.showAuthDialog with
 * onResponse as the callback. Because the dispatcher lives on the shared TokenAuthMessage, a later
 * image for the same flow updates the same visible dialog.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import obtator.jclient.login.LoginOptions;

class ImageAuthTask implements Runnable {
   private final int             requestId;
   private final AuthContext2    account;
   private final AuthCallback        messageSink;
   private final AuthenticationSession sessionInfo;
   private final AuthCallback2            callback;
   final TokenAuthMessage        flow;
   private boolean isAccountValid() {
      return AuthDialogs.isReadOnlyAccount( account);
   }
   public ImageAuthTask(
      TokenAuthMessage flow,
      int requestId,
      final AuthenticationSession sessionInfo,
      final AuthCallback messageSink,
      final AuthCallback2 callback,
      final AuthContext2 account
   ) {
      this.flow = flow;
      this.requestId = requestId;
      this.sessionInfo = sessionInfo;
      this.messageSink = messageSink;
      this.callback = callback;
      this.account = account;
   }

   @Override
   public void run() {
      try {
         AuthDialogs.runOnWindow( this::submitImage );
      } catch (final Exception e) {
         TokenAuthMessage.LOG2.error(e);
      }
   }

   private void submitImage() {
      try {
         final BufferedImage readImage = ImageIO.read(new ByteArrayInputStream(
               flow.getPayload()));

         // A new dialog is needed when none exists or the old one was hidden
         if (flow.dispatcher == null ||
               (flow.dispatcher instanceof Component
                     && !((Component) flow.dispatcher).isVisible())
         ) {
            // The dialog is dismissible only when the session has a soft token alone, and primary
            // only when the account counts as read-only.
            final SecurityCodeRequest request = new SecurityCodeRequest()
               .setIcon(        readImage)
               .setShowTimer(   LoginOptions.isTimerEnabled())
               .setPrimary(     isAccountValid() )
               .setDismissible( sessionInfo.hasSoftTokenOnly() )
               .setOptions(     sessionInfo.getAuthConfigs())
               ;

            flow.dispatcher = AuthDialogs.showLoginDialog( request);
         } else {
            flow.dispatcher.showImage( readImage );
         }

         // Call the dispatcher.
         AuthDialogs.showAuthDialog(flow.dispatcher, flow, this::onResponse);
      } catch (Exception ex) {
         TokenAuthMessage.LOG2.error(ex);
      }
   }

   /**
    * The branches are checked in order. Flags E and F together return silently, while a null
    * answer or flag E alone cancels. Flag G restarts the session protocol, and a soft-token
    * version asks for a retry. Only the remaining case sends a TokenAuthMessage of type 3 carrying
    * the entered code.
    */
   public void onResponse(final AuthRequest authData, final AuthMessage authMessage) {
      if (authData == null || authData.isFlagE()) {
         if (authData != null &&
            authData.isFlagF()
         ) {
            return;
         }

         messageSink.onCancel();

         return;
      }

      String authenticationData;

      if (authData != null &&
         authData.isFlagG()
      ) {
         AuthenticationHandler.notifySessionProtocol(account,
            sessionInfo,
            messageSink,
            callback,
            requestId);
         return;
      } else if (authData != null &&
         authData.hasSoftTokenVersion()
      ) {
         messageSink.onRetry(requestId);
         return;
      }

      authenticationData = authData.getName();

      LOG2_INFO: {
         TokenAuthMessage.LOG2.info("Response: ***");
      }

      // A null name is sent as an empty token rather than failing.
      authenticationData = authenticationData != null ? authenticationData : "";

   final TokenAuthMessage message;

      message = new TokenAuthMessage(3);
   message.setToken(authenticationData);
   // The callback is resumed before the reply message is handed to the sink.
   callback.resume();
   messageSink.onMessage(requestId, message);
   }
}
