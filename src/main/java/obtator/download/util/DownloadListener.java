/*
 * Receives each file that finished downloading and each download failure.
 */
package obtator.download.util;

public interface DownloadListener {

    void addFile(final DownloadableFile file);

    void addError(final DownloadError error);
}
