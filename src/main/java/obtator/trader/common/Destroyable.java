package obtator.trader.common;

/**
 * Something that releases its resources when told to.
 */
public interface Destroyable {

    void destroy();
}
