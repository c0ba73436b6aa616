/*
 * Exposes a local file's length and last-modified time through ResourceInfo, asking the file
 * system on every call.
 */
package obtator.download.util;

import java.io.File;

import obtator.jutils.ResourceInfo;

/**
 * Size and modification time of a file in a local directory; 0 for a missing file.
 */
class LocalFileInfo implements ResourceInfo {

    private final File file;

    LocalFileInfo(File directory, String fileName) {
        this.file = new File(directory, fileName);
    }

    public File getFile() {
        return file;
    }

    @Override
    public long getLastModified() {
        // File.lastModified and File.length return 0 for a missing file, which gives the zero
        // values.
        return file.lastModified();
    }

    @Override
    public long getContentLength() {
        return file.length();
    }
}
