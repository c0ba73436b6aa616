/*
 * Single-method sink for strings, with a shared instance that discards them.
 */
package obtator.jutils;

public interface StringConsumer {

  StringConsumer  NO_OP = new NullStringConsumer();

  @SuppressWarnings("UnusedParameters")
  void accept(String str);
}
