/*
 * Wraps LoginWindow.performLogin in a Runnable so the login can be queued or run elsewhere.
 */
package obtator.jclient;

class LoginTask implements Runnable {
   final LoginWindow owner;

   LoginTask(LoginWindow owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.performLogin();
   }
}
