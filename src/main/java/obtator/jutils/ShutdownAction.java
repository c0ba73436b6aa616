/*
 * Runnable that closes, key by key, every entry FileAccessor still holds in ioObjects.
 */
package obtator.jutils;

import java.util.ArrayList;

/**
 * Shutdown hook body of FileAccessor: closes every stream and writer still open.
 */
class ShutdownAction implements Runnable {
    private final FileAccessor accessor;

    ShutdownAction(FileAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public void run() {
        // Iterates over a copy of the keys, so changes that closing makes to the live map cannot
        // disturb the loop.
        for (Object key : new ArrayList<>(accessor.ioObjects.keySet())) {
            accessor.closeStream(key);
        }
    }
}
