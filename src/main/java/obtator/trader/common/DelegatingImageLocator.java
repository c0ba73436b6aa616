/*
 * The superclass takes the delegate's mapper class and path prefix, while the caching and
 * missing-image flags come from the caller.
 */
package obtator.trader.common;

import java.net.URL;

/**
 * Finds images where another locator does, with its own caching and missing-image settings.
 */
class DelegatingImageLocator extends ImageLocator {

    private final ImageLocator delegate;

    DelegatingImageLocator(final ImageLocator delegate, final boolean cacheImages, final boolean allowMissing) {
        // The delegate must be non-null, because it is dereferenced before it is stored.
        super(delegate.getMapperClass(), delegate.getPathPrefix(), cacheImages, allowMissing);
        this.delegate = delegate;
    }

    @Override
    public URL resolveUrl(final String name) {
        // Every lookup goes to the delegate, so this locator never resolves a URL on its own.
        return delegate.resolveUrl(name);
    }

    @Override
    public String toString() {
        return "delegating to " + delegate;
    }
}
