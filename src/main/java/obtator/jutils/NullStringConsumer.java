/*
 * String consumer that discards its input. It backs StringConsumer.NO_OP.
 */
package obtator.jutils;

class NullStringConsumer implements StringConsumer {

  @Override
  @SuppressWarnings("EmptyMethod")
  public void accept(String str) {
  }
}
