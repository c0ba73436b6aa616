/*
 * Sets the login window's store-settings selection from the request's connection flag. When the
 * flag is already known it is applied at once. When it is null, a ProxyCheckCallback handed to
 * UrlConfig.runInBackground repeats the read.
 */
package obtator.jclient;

import obtator.jclient.login.LoginSettings;
import obtator.trader.common.url.UrlConfig;

class ProxyCheckTask implements Runnable {
   final LoginWindow owner;
   final LoginSettings request;

   ProxyCheckTask(LoginWindow owner, LoginSettings request) {
      this.owner = owner;
      this.request = request;
   }

   @Override
   public void run() {
      boolean guarded = ManagedDialog.getGuardState() != null;
      Boolean flag;
      synchronized (this.request) {
         flag = this.request.getConnectionFlag();
      }

      // A known flag is applied right away and the background check is skipped.
      if (flag != null) {
         this.owner.setStoreSettingsSelected(flag.booleanValue());
         if (!guarded) {
            return;
         }
      }

      UrlConfig.runInBackground(new ProxyCheckCallback(this));
   }
}
