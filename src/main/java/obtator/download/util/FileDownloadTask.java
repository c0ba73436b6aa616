/*
 * Downloads one DownloadableFile from a hot-backup URL with backoff retries. Progress goes to a
 * DownloadProgressHandler that writes this task's bytesDone and failed fields. When the launcher's
 * main jar name and SHA-256 digest are both configured, that jar is written to a ".tws_tmp" file
 * beside the target and hashed. It is moved onto the real path only on a match; otherwise the
 * temporary file is deleted. Other files are reported to the listener right after the download.
 */
package obtator.download.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;
import jutils.Sha256Utils;
import obtator.jutils.BackoffRetryStrategy;
import obtator.jutils.FileUtils;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.ProgressListener;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlCreator;

public class FileDownloadTask implements DownloadTask {

    static final Logger log = LogManager.getLogger(FileDownloadTask.class);
    /**
     * Both values are read from launcher properties once per task; they name the one file that is
     * verified and its expected digest.
     */
    private final String primaryKey = LauncherProperties.getMainJarName();
    private final String expectedDigest = LauncherProperties.getMainJarDigest();
    final DownloadableFile item;
    final DownloadListener listener;
    private final DownloadOptions options;
    private final ProgressListener progressHandler;
    private final boolean useTempFile;
    /**
     * Written by DownloadProgressHandler during a download; failed both suppresses repeat error
     * reports and stops run() before verification.
     */
    boolean failed = false;
    long bytesDone = 0L;

    @Override
    public long getSize() {
        return this.item.getRemoteSize();
    }

    @Override
    public long getBytesDone() {
        return this.bytesDone;
    }

    public FileDownloadTask(final DownloadableFile item, final DownloadListener listener, final DownloadOptions options) {
        final int[] flowToken = JarManager.getFlowToken();
        this.item = item;
        this.listener = listener;
        this.options = options;
        // The handler keeps a back-reference and reads item and listener through it when it
        // reports errors.
        this.progressHandler = new DownloadProgressHandler(this);
        // the main jar is downloaded to a temporary file and verified only when its name and digest are known
        boolean useTemp = StringUtils.isNotEmpty(this.primaryKey);
        if (flowToken == null) {
            useTemp = useTemp && StringUtils.isNotEmpty(this.expectedDigest);
        }
        this.useTempFile = useTemp;
        if (flowToken != null) {
            StringUtils.isAnyEmpty(new String[1]);
        }
    }

    @Override
    public final void run() {
        try {
            this.failed = false;
            final int[] flowToken = JarManager.getFlowToken();
            final String fileName = this.item.getFileName();
            File localFile = this.item.getLocalFile();
            // Exact, case-sensitive comparison with the configured main jar name.
            final boolean isPrimary = fileName.equals(this.primaryKey);
            boolean downloadToTemp = this.useTempFile;
            if (flowToken == null) {
                downloadToTemp = downloadToTemp && isPrimary;
            }
            if (downloadToTemp) {
                // Example: jars/app_42.dat becomes jars/app_42.dat.tws_tmp, so a partial or bad
                // download never replaces the real file.
                localFile = new File(localFile.getAbsolutePath() + ".tws_tmp");
            }
            final HotBackupUrl hotBackupUrl = new HotBackupUrl(this.item.getRemoteUrl().toExternalForm(), this.options.getBackupSites(), this.options.getTimeout(), UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
            // Progress and failure messages come back through progressHandler, which may set
            // failed during this call.
            FileUtils.download(hotBackupUrl, localFile.getAbsolutePath(), this.progressHandler, FileUtils.DEFAULT_CONNECT_TIMEOUT, FileUtils.DEFAULT_READ_TIMEOUT, new BackoffRetryStrategy());
            // With the token null, a failure reported during the download ends the run without
            // adding the file; otherwise verification depends only on whether temporary download
            // is on.
            boolean verify = this.failed;
            if (flowToken == null) {
                if (verify) {
                    return;
                }
                verify = this.useTempFile;
            }
            if (verify && isPrimary) {
                FileDownloadTask.log.info("Verifying '{}'...", fileName);
                try {
                    final String sha256File = Sha256Utils.sha256File(localFile.toPath());
                    if (flowToken == null) {
                        // Case-insensitive, so upper- and lower-case hex digests both match.
                        if (sha256File.equalsIgnoreCase(this.expectedDigest)) {
                            FileDownloadTask.log.info("'{}' was verified successfully.", fileName);
                            final Path toPath = localFile.toPath();
                            final Path toPath2 = this.item.getLocalFile().toPath();
                            FileDownloadTask.log.info("Renaming '{}' to '{}'...", toPath, toPath2);
                            // REPLACE_EXISTING lets the verified jar overwrite an older copy at
                            // the final path.
                            Files.move(toPath, toPath2, StandardCopyOption.REPLACE_EXISTING);
                            this.listener.addFile(this.item);
                            return;
                        }
                        // The mismatch goes through the handler, which logs it, sets failed and
                        // sends a DownloadError.
                        this.progressHandler.onMessage(String.format("Error verifying '%s' [actualDigest=%s,expectedDigest=%s].", fileName, sha256File, this.expectedDigest));
                        FileDownloadTask.log.info("Deleting '{}'...", localFile.getAbsolutePath());
                    }
                    // The unverified temporary file is removed, and the real file stays untouched.
                    FileUtils.deleteFile(localFile.toPath());
                    return;
                }
                catch (IOException ex) {
                    // With the token null, an I/O error while hashing or moving is only logged:
                    // neither the file nor a DownloadError reaches the listener.
                    FileDownloadTask.log.error("Error processing '{}'.", fileName, ex);
                    if (flowToken == null) {
                        return;
                    }
                }
            }
            // Reached by files that skip verification.
            this.listener.addFile(this.item);
        }
        catch (Throwable t) {
            // Rethrows any throwable as it is, checked ones included, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown while the method
     * declares only an unchecked type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T)t;
    }
}
