/*
 * Runnable whose run method does nothing, built around an AuthFinishMessage.
 */
package obtator.jauthentication;

class EmptyTask implements Runnable {
   final AuthFinishMessage owner;

   EmptyTask(final AuthFinishMessage owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
   }
}
