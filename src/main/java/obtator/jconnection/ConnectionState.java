/*
 * recordSavedFile writes a volatile field that resolveDirectory reads, so a directory saved on one
 * thread is seen on another without locking.
 */
package obtator.jconnection;

import java.io.File;

/**
 * File-dialog state kept for a session: the directory of the last file saved.
 */
public class ConnectionState {
    private volatile File lastSaveDirectory;

    /**
     * The directory the session last saved into, else the given one.
     */
    public String resolveDirectory(String path) {
        File dir = lastSaveDirectory;
        return dir == null ? path : dir.getAbsolutePath();
    }

    public void recordSavedFile(File file) {
        // A null file, or one without a parent such as a bare "a.txt", leaves the remembered
        // directory as it was.
        if (file != null && file.getParentFile() != null) {
            lastSaveDirectory = file.getParentFile();
        }
    }
}
