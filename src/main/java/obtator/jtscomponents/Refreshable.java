/*
 * Declares a single no-argument refresh method for implementers to provide.
 */
package obtator.jtscomponents;

public interface Refreshable {
   void refresh();
}
