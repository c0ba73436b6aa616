/*
 * Gives access to a Registry through its single getModel method.
 */
package obtator.jtscomponents;

import obtator.trader.common.Registry;

public interface ModelHolder {
   Registry getModel();
}
