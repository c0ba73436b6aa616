package obtator.jutils;

/**
 * Callback receiving a {@link FuseThread}.
 */
@FunctionalInterface
public  interface Callback {
    /**
     * @param fuse fuse passed to the callback
     */
    void onFuse(FuseThread fuse);
}
