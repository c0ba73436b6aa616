/*
 * Single-method callback that is handed the new boolean state of a flag.
 */
package obtator.jutils;

public interface FlagListener {

  void onFlagChanged(boolean newState);
}
