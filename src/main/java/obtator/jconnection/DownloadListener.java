/*
 * continueDownload passes the Download in progress; the error and completion calls carry no data.
 */
package obtator.jconnection;

import obtator.download.util.Download;

/**
 * Told by DownloadTask how a download goes.
 */
interface DownloadListener {

    void continueDownload(Download download);

    void onDownloadError();

    void onDownloadComplete();
}
