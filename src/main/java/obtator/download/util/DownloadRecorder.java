/*
 * Collects download results into a DownloadState. Errors go into a list that is created on first
 * use and guarded by the state object itself; files go into a list guarded by filesLock.
 */
package obtator.download.util;

import java.util.ArrayList;

class DownloadRecorder implements DownloadListener {

    final DownloadState owner;

    DownloadRecorder(final DownloadState owner) {
        this.owner = owner;
    }

    @Override
    public final void addError(final DownloadError error) {
        final int[] flowToken = JarManager.getFlowToken();
        synchronized (owner) {
            ArrayList<DownloadError> errors = this.owner.errors;
            // With the token null, the error list is created on first use, so the add below never
            // sees null.
            if (flowToken == null) {
                if (errors == null) {
                    this.owner.errors = new ArrayList<>();
                }
                errors = this.owner.errors;
            }
            errors.add(error);
        }
    }

    @Override
    public final void addFile(final DownloadableFile file) {
        synchronized (this.owner.filesLock) {
            this.owner.files.add(file);
            // filesSnapshot is reset to null under the same lock as every addition.
            this.owner.filesSnapshot = null;
        }
    }
}
