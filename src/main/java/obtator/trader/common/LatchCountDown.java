/*
 * Runnable that counts the held latch down once on each run, releasing threads waiting on it when
 * the count reaches zero.
 */
package obtator.trader.common;

import java.util.concurrent.CountDownLatch;

class LatchCountDown implements Runnable {
  final CountDownLatch latch;

  LatchCountDown(CountDownLatch latch) {
    this.latch = latch;
  }

  @Override
  public void run() {
    latch.countDown();
  }
}
