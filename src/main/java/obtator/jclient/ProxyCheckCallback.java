/*
 * Sets the login window's store-settings selection from the request's connection flag, which it
 * reads under the request's lock. A flag that is still unknown (null) counts as unselected.
 */
package obtator.jclient;

class ProxyCheckCallback implements Runnable {
   final ProxyCheckTask parent;

   ProxyCheckCallback(ProxyCheckTask parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      boolean guarded = ManagedDialog.getGuardState() != null;
      Boolean flag;
      // Uses the same LoginSettings object as its lock as ProxyCheckTask does when reading the
      // flag.
      synchronized (this.parent.request) {
         flag = this.parent.request.getConnectionFlag();
      }

      LoginWindow owner = this.parent.owner;
      boolean selected;
      if (guarded || flag != null) {
         selected = flag;
      } else {
         selected = false;
      }

      if (!guarded) {
         if (selected) {
            selected = true;
         } else {
            selected = false;
         }
      }

      owner.setStoreSettingsSelected(selected);
   }
}
