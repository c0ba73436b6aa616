/*
 * Shared download progress: a list of finished files guarded by filesLock, a lazily made copy of
 * it, and the error list.
 */
package obtator.download.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Files downloaded so far and the errors met, as recorded by DownloadRecorder.
 */
class DownloadState {

    final Object filesLock = new Object();
    final List<DownloadableFile> files = new ArrayList<>();
    List<DownloadableFile> filesSnapshot;
    ArrayList<DownloadError> errors;

    List<DownloadableFile> getFiles() {
        // filesLock guards both the list and its copy.
        synchronized (filesLock) {
            if (filesSnapshot == null) {
                filesSnapshot = new ArrayList<>(files);
            }
            return filesSnapshot;
        }
    }
}
