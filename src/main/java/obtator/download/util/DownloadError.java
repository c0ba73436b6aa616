/*
 * Immutable record of one failed file, printed through the file's own toString.
 */
package obtator.download.util;

/**
 * A file whose download or verification failed.
 */
public class DownloadError {

    private final DownloadableFile file;

    public DownloadError(DownloadableFile file) {
        this.file = file;
    }

    public DownloadableFile getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "DownloadError:" + file;
    }
}
