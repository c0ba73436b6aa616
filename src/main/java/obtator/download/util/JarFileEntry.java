/*
 * Represents one jar that is served relative to a remote base URL and stored in the manager's jars
 * directory. Remote size and modification time are fetched lazily from the URL's resource info and
 * cached; if that fails, the values come from a local file's info. The local name embeds that time
 * and takes the manager's dat name as its extension, so each remote version maps to its own local
 * file. When download is disabled, the entry uses a matching file already in the jars directory
 * instead. getLocalFile caches its result, so the first call fixes the name.
 */
package obtator.download.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.stream.Stream;

import obtator.jutils.FileUtils;
import obtator.jutils.ResourceInfo;
import obtator.jutils.UrlUtils;

class JarFileEntry implements DownloadableFile {

    private final URL remoteUrl;
    private final String remotePath;
    private final String fileName;
    private long modified;
    private long size;
    /**
     * Set once any lookup has been tried, so a failed lookup is not repeated unless it is forced.
     */
    private boolean checked;
    private File localFile;
    private final boolean useCurrentTime;
    private final boolean downloadDisabled;
    final JarManager manager;

    public JarFileEntry(final JarManager manager, final URL remoteUrl, final String remotePath, final boolean useCurrentTime, final boolean downloadDisabled) {
        this.manager = manager;
        this.remoteUrl = remoteUrl;
        this.remotePath = remotePath;
        // The last path segment of remotePath, e.g. "lib/app.jar" gives "app.jar".
        this.fileName = new File(remotePath).getName();
        // -1 means the size is unknown until updateRemoteInfo sets it.
        this.size = -1L;
        this.useCurrentTime = useCurrentTime;
        this.downloadDisabled = downloadDisabled;
    }

    @Override
    public File getLocalFile() {
        final int[] flowToken = JarManager.getFlowToken();
        File localFile = this.localFile;
        if (flowToken == null) {
            if (localFile == null) {
                String fileName;
                if (this.downloadDisabled) {
                    fileName = this.findExistingFileName();
                }
                else {
                    // The remote lookup has to come first because the local name depends on
                    // modified.
                    this.updateRemoteInfo(false);
                    fileName = this.fileName;
                    final String datDirName = this.getDatDirName();
                    if (this.modified > 0L) {
                        // the modification time becomes part of the local file name
                        fileName = FileUtils.replaceBaseName(fileName, FileUtils.getBaseName(fileName) + "_" + this.modified);
                    }
                    // Example: app.jar with modified 42 becomes app_42.jar, then app_42.dat with
                    // the default dat name.
                    if (datDirName != null) {
                        fileName = FileUtils.replaceExtension(fileName, datDirName);
                    }
                }
                // Cached: later changes to modified do not rename the local file.
                this.localFile = new File(this.getDirectory(), fileName);
            }
            localFile = this.localFile;
        }
        return localFile;
    }

    @Override
    public URL getRemoteUrl() {
        try {
            // Resolves remotePath against the base URL; a malformed result is logged and null is
            // returned.
            return UrlUtils.resolveUrl(this.remoteUrl, this.remotePath);
        }
        catch (MalformedURLException ex) {
            JarManager.log.catching(ex);
            return null;
        }
    }

    @Override
    public boolean isDownloadEnabled() {
        final int[] flowToken = JarManager.getFlowToken();
        boolean downloadDisabled = this.downloadDisabled;
        if (flowToken == null) {
            // With the token null, this returns the negation of downloadDisabled.
            downloadDisabled = !downloadDisabled;
        }
        return downloadDisabled;
    }

    public void updateRemoteInfo(final boolean force) {
        final int[] flowToken = JarManager.getFlowToken();
        if (flowToken == null) {
            // Skips the lookup once both values are positive; without force, it also skips after
            // any earlier attempt, even a failed one.
            if (this.modified > 0L && this.size > 0L) {
                return;
            }
            if (!force && this.checked) {
                return;
            }
        }
        else if (this.modified != 0L) {
            return;
        }
        // Set before the lookup, so a lookup that fails still counts as tried.
        this.checked = true;
        final ResourceInfo resourceInfo = UrlUtils.getResourceInfo(this.getRemoteUrl());
        if (flowToken != null || resourceInfo != null) {
            // Remote info with a zero last-modified time is treated as missing.
            if (resourceInfo.getLastModified() != 0L) {
                // With useCurrentTime, the lookup time replaces the server's time, and so it ends
                // up in the local name.
                this.modified = (this.useCurrentTime ? System.currentTimeMillis() : resourceInfo.getLastModified());
                this.size = resourceInfo.getContentLength();
                return;
            }
        }
        // The fallback looks up the plain remote file name in the jars directory.
        final LocalFileInfo localFileInfo = new LocalFileInfo(this.manager.jarsDir, this.fileName);
        if (flowToken == null) {
            // A non-positive local time means no local file was found; its values are still
            // copied, so modified and size may stay non-positive, and only a forced call looks
            // again.
            if (localFileInfo.getLastModified() <= 0L) {
                JarManager.log.warn("JarFileInfo: remote info could not be found for {} and no local file was found.", this.remotePath);
                final LocalFileInfo localFileInfo2 = localFileInfo;
                this.modified = (this.useCurrentTime ? System.currentTimeMillis() : localFileInfo2.getLastModified());
                this.size = localFileInfo2.getContentLength();
                return;
            }
            JarManager.log.info("JarFileInfo: remote info could not be found for {}, using locally found file: {}", this.getRemoteUrl(), localFileInfo.getFile());
        }
        if (flowToken != null) {
            JarManager.log.warn("JarFileInfo: remote info could not be found for {} and no local file was found.", this.remotePath);
        }
        final LocalFileInfo localFileInfo3 = localFileInfo;
        this.modified = (this.useCurrentTime ? System.currentTimeMillis() : localFileInfo3.getLastModified());
        this.size = localFileInfo3.getContentLength();
    }

    @Override
    public String toString() {
        // Building the string can trigger a remote lookup and resolve the local name.
        return "LocalFile:" + this.getLocalFile() + ", RemoteFile:" + this.getRemoteUrl() + ", Modified:" + this.getRemoteModified() + ", Size:" + this.getRemoteSize();
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public File getDirectory() {
        return this.manager.jarsDir;
    }

    @Override
    public String getDatDirName() {
        return this.manager.datDirName;
    }

    @Override
    public long getRemoteSize() {
        this.updateRemoteInfo(false);
        return this.size;
    }

    @Override
    public long getRemoteModified() {
        this.updateRemoteInfo(false);
        return this.modified;
    }

    private String findExistingFileName() {
        String fileName = this.fileName;
        final int[] flowToken = JarManager.getFlowToken();
        final String baseName = FileUtils.getBaseName(this.fileName);
        // Example: base "app" with dat name "dat" gives the glob "app_*.dat", which matches
        // "app_42.dat".
        final PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + baseName + "_*." + this.getDatDirName());
        // Depth 1 visits the directory and its direct children; the directory itself is dropped by
        // the regular-file test.
        try (final Stream<Path> walk = Files.walk(this.manager.jarsDir.toPath(), 1, new FileVisitOption[0])) {
            // The first match in walk order wins; if nothing matches, the plain file name is used,
            // and if the walk fails, the plain name is returned after logging.
            fileName = walk.filter(path -> {
                final int[] flowToken2 = JarManager.getFlowToken();
                boolean b = Files.isRegularFile(path);
                if (flowToken2 == null) {
                    if (!b) {
                        return false;
                    }
                    b = pathMatcher.matches(path.getFileName());
                }
                return b;
            }).findFirst().orElse(Paths.get(this.fileName)).getFileName().toString();
        }
        catch (IOException ex) {
            JarManager.log.catching(ex);
        }
        return fileName;
    }
}
