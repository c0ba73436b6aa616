/*
 * A task that does nothing and reports zero size and zero bytes done.
 */
package obtator.download.util;

class EmptyDownloadTask implements DownloadTask {

    EmptyDownloadTask() {
    }

    @Override
    public final void run() {
    }

    @Override
    public final long getSize() {
        return 0L;
    }

    @Override
    public final long getBytesDone() {
        return 0L;
    }
}
