/*
 * Pairs a window with its URL opener.
 */
package obtator.trader.common;

import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * What is kept about a managed window: the window and the opener of its help page.
 */
public class Registry {

    /**
     * Public and static, so it is shared by every instance.
     */
    public static final Logger logger = LogManager.getLogger(Registry.class);

    private final Window window;
    private final BaseUrlOpener urlOpener;

    public Registry(final Window window, final BaseUrlOpener urlOpener) {
        this.window = window;
        this.urlOpener = urlOpener;
    }

    @Override
    public String toString() {
        // The window must be non-null, because getName is called on it; the opener is printed
        // through its own toString.
        return "Registry[" + window.getName() + ", " + urlOpener + "]";
    }
}
