/*
 * Connects the download utility's progress callbacks to one FileDownloadTask. It stores the bytes
 * done in the task and turns messages and errors into DownloadError reports to the task's
 * listener. Start, percent and cancel calls are ignored, and the task is never cancelled.
 */
package obtator.download.util;

import obtator.jutils.ProgressListener;

class DownloadProgressHandler implements ProgressListener {

    final FileDownloadTask download;

    DownloadProgressHandler(final FileDownloadTask download) {
        this.download = download;
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onProgress(final long done, final long total) {
        // Only the done count is kept, because the task reports its size from the item's remote
        // size.
        this.download.bytesDone = done;
    }

    @Override
    public final void setPercent(final int percent) {
    }

    @Override
    public final void onMessage(final String s) {
        final int[] flowToken = JarManager.getFlowToken();
        FileDownloadTask.log.error(s);
        // With the token null, only the first failure of a run is reported, and later ones are
        // only logged; run() clears failed, so a rerun can report again.
        if (flowToken == null) {
            if (this.download.failed) {
                return;
            }
            this.download.failed = true;
        }
        this.download.listener.addError(new DownloadError(this.download.item));
    }

    @Override
    public final void onError(final Exception ex, final String s) {
        final int[] flowToken = JarManager.getFlowToken();
        FileDownloadTask.log.error(s);
        if (flowToken == null) {
            if (this.download.failed) {
                return;
            }
            this.download.failed = true;
        }
        this.download.listener.addError(new DownloadError(this.download.item));
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }
}
