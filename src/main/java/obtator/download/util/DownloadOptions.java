/*
 * Immutable pair of int settings, backupSites and timeout, handed to each FileDownloadTask and
 * read through getters; the values are not checked.
 */
package obtator.download.util;

/**
 * Read and connect timeouts, in milliseconds, for one download.
 */
public class DownloadOptions {

    private final int backupSites;
    private final int timeout;

    public DownloadOptions(int backupSites, int timeout) {
        this.backupSites = backupSites;
        this.timeout = timeout;
    }

    public int getBackupSites() {
        return backupSites;
    }

    public int getTimeout() {
        return timeout;
    }
}
