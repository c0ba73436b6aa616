/*
 * Declares a single no-argument method that hands back a Thread.
 */
package obtator.jutils;

public interface ThreadSupplier {
    Thread newThread( );
}
