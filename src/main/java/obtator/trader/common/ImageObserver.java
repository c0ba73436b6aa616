/*
 * A Component subclass that keeps its ImageWaiter only so that toString can show it.
 */
package obtator.trader.common;

import java.awt.Component;

/**
 * The component an {@link ImageWaiter}'s media tracker watches images with. It is never shown.
 */
class ImageObserver extends Component {

    private static final long serialVersionUID = 1L;

    /**
     * Within this class, waiter is read only by toString.
     */
    private final ImageWaiter waiter;

    ImageObserver(final ImageWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "ImageObserver[" + waiter + "]";
    }
}
