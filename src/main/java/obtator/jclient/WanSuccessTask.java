/*
 * Hides the WAN check's label when its timer fires; with a null guard state, it does so only while
 * the check still shows the SUCCESS message.
 */
package obtator.jclient;

class WanSuccessTask implements Runnable {
  final WanConnectionCheck owner;

  WanSuccessTask(WanConnectionCheck owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    int[] guard = ManagedDialog.getGuardState();
    if (guard != null || owner.message == AbstractLoginDialog.WanMessage.SUCCESS) {
      owner.hide();
    }
  }
}
