/*
 * Destroyable whose destroy has no effect; it holds no state.
 */
package obtator.trader.common;

class NoOpDestroyable implements Destroyable {

  @Override
  public void destroy() {
  }

}
