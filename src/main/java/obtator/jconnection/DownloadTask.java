package obtator.jconnection;

import obtator.jutils.NamedThread;

/**
 * Drives a download until it is complete, reporting errors and completion to the listener.
 */
class DownloadTask extends NamedThread {

    final obtator.download.util.Download download;
    final DownloadListener listener;

    DownloadTask(DownloadListener listener, String arg, obtator.download.util.Download download) {

        super(arg);

        this.listener = listener;
        this.download = download;
    }

    @Override
    public void run() {

        final boolean altPath = ShutdownAction.useAlternatePath();

        while(!this.download.isComplete()) {

            this.listener.continueDownload(this.download);

            final boolean failed = this.download.hasFailed();

            // On this path a failing pass is reported as an error and ends the task; otherwise the
            // loop retries until the download is complete.
            if(altPath) {

                if(failed) {
                    this.listener.onDownloadError();
                    return;
                }
            }

            // Errors are reported on every failing pass, and the loop retries every 200 ms until
            // the download is complete.
            if(failed)
                this.listener.onDownloadError();

            NamedThread.sleepCurrent(200L);
        }

        if(!altPath && !this.download.isComplete())
            return;

        this.listener.onDownloadComplete();
    }
}
