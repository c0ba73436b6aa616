/*
 * Describes one file to fetch: its name, local directory and target file, remote URL, remote size
 * and time, and whether download is allowed.
 */
package obtator.download.util;

import java.io.File;
import java.net.URL;

public interface DownloadableFile {

    String getFileName();

    File getDirectory();

    String getDatDirName();

    File getLocalFile();

    URL getRemoteUrl();

    boolean isDownloadEnabled();

    long getRemoteSize();

    long getRemoteModified();
}
