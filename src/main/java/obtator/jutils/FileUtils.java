/*
 * Downloads a resource named by a HotBackupUrl to a local path, and offers small file, stream and
 * file-name helpers. The listener overloads first decide through isDownloadNeeded whether a fetch
 * is needed, then call transfer. Transfer streams the body into a temporary .part file in the
 * target's directory, renames it over the target and stamps the server's modification time.
 * Progress, cancellation and errors all reach the caller's ProgressListener, and the listener
 * overloads report an IOException through onError instead of throwing it. Attempts rotate over the
 * hot-backup sites, and RetryStrategy is consulted only once the built-in attempt budget is spent.
 */
package obtator.jutils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File helpers and HTTP downloads over a hot-backup URL list. A download reports percent 0 when
 * the local file is already up to date and 1 once the transfer has finished.
 */
public class FileUtils {
    private static final Logger LOG = LogManager.getLogger(FileUtils.class);

    public static final int DEFAULT_CONNECT_TIMEOUT = HotBackupUrl.DEFAULT_TIMEOUT_MS;
    public static final int DEFAULT_READ_TIMEOUT = HotBackupUrl.DEFAULT_TIMEOUT_MS;
    /**
     * Each read takes at most 65536 bytes, and progress is reported once per read.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /** download conditions */
    public enum DownloadCondition {
      /** always download */
      ALWAYS,
      /** download if remote file is newer */
      NEWER_REMOTE,
      /** download if local file timestamp is in future */
      LOCAL_IN_FUTURE,
      /** download if file size differs from remote */
      SIZE_DIFFERS
    }

    /** do not use a cached version */
    public enum DownloadSettings {
    	/**
    	 * This is the only constant, so a settings set is either empty or holds just this value.
    	 */
    	DONT_USE_CACHE
    }

    /** Conditions for files kept between runs: fetched again only when the remote one changed. */
    public static final Set<DownloadCondition> DOWNLOAD_PROCESSOR =
            EnumSet.of(DownloadCondition.NEWER_REMOTE, DownloadCondition.LOCAL_IN_FUTURE, DownloadCondition.SIZE_DIFFERS);

    private FileUtils() {
    }

    // ---- downloads

    public static void download(HotBackupUrl url, Path target) throws IOException {
        // Runs no up-to-date check and reports to no listener. The -1 values fail the > 0 tests in
        // transfer, so the connection keeps its own timeouts. Failures propagate to the caller.
        transfer(url, target, ProgressListener.NO_OP, -1, -1, RetryStrategy.DEFAULT);
    }

    public static void download(String url, String path, ProgressListener listener) {
        // An existing local file is kept unless the remote one is newer, the local time lies in
        // the future, or the sizes differ.
        download(new HotBackupUrl(url), path, listener, DOWNLOAD_PROCESSOR);
    }

    public static void download(HotBackupUrl url, String path, ProgressListener listener,
            Set<DownloadCondition> conditions) {
        try {
            // isDownloadNeeded can throw MalformedURLException, which is an IOException, so a bad
            // link ends in onError just like a failed transfer.
            if (!isDownloadNeeded(url, new File(path), conditions)) {
                listener.setPercent(0);
                return;
            }
            transfer(url, Paths.get(path), listener, -1, -1, RetryStrategy.DEFAULT);
        } catch (IOException e) {
            listener.onError(e, e.toString());
        }
    }

    public static void download(HotBackupUrl url, String path, ProgressListener listener,
            int connectTimeout, int readTimeout, RetryStrategy retry) {
        try {
            // Skips the up-to-date check, so the file is always fetched, using the caller's
            // timeouts and retry strategy.
            transfer(url, Paths.get(path), listener, connectTimeout, readTimeout, retry);
        } catch (IOException e) {
            listener.onError(e, e.toString());
        }
    }

    public static boolean isDownloadFailed(String path) {
        File file = new File(path);
        // A missing path, a directory or a zero-length file counts as failed. A partial file that
        // is not empty does not.
        return !file.isFile() || file.length() == 0;
    }

    private static boolean isDownloadNeeded(HotBackupUrl url, File local, Set<DownloadCondition> conditions)
            throws MalformedURLException {
        // A missing local file, or ALWAYS in the set, decides the question before any request is
        // sent. Only otherwise are the remote metadata fetched.
        if (!local.isFile() || conditions.contains(DownloadCondition.ALWAYS)) {
            return true;
        }
        ResourceInfo remote = UrlUtils.getResourceInfo(new URL(url.getLink()));
        long localModified = local.lastModified();
        // Each test counts only when its condition is in the set, and SIZE_DIFFERS is skipped when
        // the server reports a negative length. Example: a remote length of 2048 against a local
        // length of 2000, with SIZE_DIFFERS, gives true. An empty set gives false for an existing
        // file.
        return (conditions.contains(DownloadCondition.NEWER_REMOTE) && remote.getLastModified() > localModified)
                || (conditions.contains(DownloadCondition.LOCAL_IN_FUTURE) && localModified > System.currentTimeMillis())
                || (conditions.contains(DownloadCondition.SIZE_DIFFERS) && remote.getContentLength() >= 0
                        && remote.getContentLength() != local.length());
    }

    /**
     * Tries each hot-backup site in turn, as long as the retry strategy allows. The body goes to a
     * temporary file beside the target, which then replaces the target.
     */
    private static void transfer(HotBackupUrl url, Path target, ProgressListener listener,
            int connectTimeout, int readTimeout, RetryStrategy retry) throws IOException {
        listener.onStarted();
        retry.onStarted();
        // toAbsolutePath is needed because a bare name such as "a.zip" has a null parent. Keeping
        // the temp file in the target's own directory means the final move stays on one file
        // system.
        Path dir = target.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        // The target's name becomes the prefix and ".part" the suffix. createTempFile inserts
        // random characters between them, so two downloads of the same target do not share a file.
        Path temp = Files.createTempFile(dir, target.getFileName().toString(), ".part");
        IOException failure = null;
        try {
            int attempt = 0;
            while (true) {
                // Reset on every attempt. After a failure, this value is what waitBeforeRetry
                // receives.
                long downloaded = 0;
                try {
                    // The modulo cycles through the backups: with 3 sites, attempts 0, 1, 2 and 3
                    // use sites 0, 1, 2 and 0.
                    HttpURLConnection connection = url.openConnectionAt(attempt % url.getHotBackupCount());
                    if (connectTimeout > 0) {
                        connection.setConnectTimeout(connectTimeout);
                    }
                    if (readTimeout > 0) {
                        connection.setReadTimeout(readTimeout);
                    }
                    connection.setUseCaches(false);
                    int code = connection.getResponseCode();
                    // Any status other than 200 fails this attempt. The IOException is caught
                    // below like a network error, and the next site is tried.
                    if (code != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        throw new IOException("HTTP " + code + " for " + connection.getURL());
                    }
                    // This is -1 when the server sends no length. In that case the completeness
                    // check is skipped and onProgress receives -1 as the total.
                    long total = connection.getContentLengthLong();
                    // Both streams close before the length check and the move, so the temp file is
                    // complete on disk when it is renamed.
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = Files.newOutputStream(temp)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            // Cancellation is checked once per chunk. The return still runs the
                            // finally block, which deletes the partial temp file and leaves the
                            // target untouched.
                            if (listener.isCancelled()) {
                                listener.onCancel();
                                return;
                            }
                            out.write(buffer, 0, n);
                            downloaded += n;
                            listener.onProgress(downloaded, total);
                        }
                    }
                    // A short body, for example 40000 of 65536 announced bytes, counts as a failed
                    // attempt and is retried.
                    if (total >= 0 && downloaded != total) {
                        throw new IOException("Incomplete download of " + connection.getURL());
                    }
                    long modified = connection.getLastModified();
                    Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
                    // A value of 0 means no Last-Modified header was sent. The file then keeps the
                    // time of the move, and NEWER_REMOTE later compares against that time.
                    if (modified > 0) {
                        target.toFile().setLastModified(modified);
                    }
                    LOG.info("Downloaded {} ({} bytes)", url, downloaded);
                    listener.setPercent(1);
                    return;
                } catch (IOException e) {
                    failure = e;
                    LOG.warn("Download of {} failed (attempt {}): {}", url, attempt + 1, e.toString());
                }
                attempt++;
                // The built-in budget is the site count times RETRY_LIMIT; for example, 2 sites
                // allow 2 × RETRY_LIMIT attempts.
                boolean another = attempt < url.getHotBackupCount() * HotBackupUrl.RETRY_LIMIT;
                // Within the budget the loop simply continues. Past it, each further attempt needs
                // the strategy to be enabled and to allow a retry, and waitBeforeRetry must return
                // true; otherwise the last failure is thrown.
                if (!another && !(retry.isEnabled() && retry.isRetryAllowed() && retry.waitBeforeRetry(downloaded))) {
                    throw failure;
                }
            }
        } finally {
            // Runs after success, cancellation and failure alike. After a successful move the temp
            // file is already gone.
            Files.deleteIfExists(temp);
        }
    }

    // ---- files

    public static boolean exists(String path) {
        // A null path gives false rather than an exception.
        return path != null && new File(path).exists();
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    public static void setLastModified(String path, long time) {
        new File(path).setLastModified(time);
    }

    public static void delete(String path) {
        if (path != null) {
            delete(Paths.get(path));
        }
    }

    public static void delete(Path path) {
        try {
            // A file that does not exist is not an error. Other I/O failures are logged and
            // swallowed.
            Files.deleteIfExists(path);
        } catch (IOException e) {
            LOG.warn("Cannot delete {}: {}", path, e.toString());
        }
    }

    public static void deleteFile(Path path) {
        delete(path);
    }

    public static void listDirectory(PrintStream out, File dir) {
        // listFiles returns null when dir is not a readable directory, and then nothing is
        // printed.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Prints one tab-separated line per entry: the name, the length in bytes, and the
            // modification time in epoch milliseconds.
            out.println(f.getName() + "\t" + f.length() + "\t" + f.lastModified());
        }
    }

    // ---- streams

    public static byte[] readAllBytes(InputStream in) throws IOException {
        // Reads to the end of the stream and leaves the stream open.
        return in.readAllBytes();
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return readAllBytes(in);
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            LOG.debug("close failed", e);
        }
    }

    public static void closeQuietly(ZipFile f) {
        // The cast selects the Closeable overload. Without it, the call would resolve to this
        // method again.
        closeQuietly((Closeable) f);
    }

    public static void safelyClose(Closeable c) {
        closeQuietly(c);
    }

    // ---- names

    public static URL toUrl(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** "dir/name-1.2.jar" gives "name-1.2". */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The test dot > 0 keeps a name that starts with a dot whole, so ".profile" stays
        // ".profile". "a.b.c" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getBaseName(File file) {
        return getBaseName(file.getName());
    }

    /** Replaces the base name and keeps directory and extension. */
    public static String replaceBaseName(String path, String baseName) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Example: "lib/app-1.2.jar" with "core" gives "lib/core.jar" where the separator is a
        // slash. A name without a dot gets no extension.
        String newName = baseName + (dot > 0 ? name.substring(dot) : "");
        return file.getParent() == null ? newName : new File(file.getParent(), newName).getPath();
    }

    public static String replaceExtension(String path, String extension) {
        // Takes the last separator of either kind, so a dot inside a directory name is never taken
        // for the extension.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        int dot = path.lastIndexOf('.');
        // The dot counts only after the separator and not as the name's first character. So
        // "dir.v2/file" with "txt" gives "dir.v2/file.txt", "a/.rc" gives "a/.rc.txt", and
        // "x.tar.gz" with "zip" gives "x.tar.zip".
        String base = dot > slash + 1 ? path.substring(0, dot) : path;
        return base + (extension.startsWith(".") ? extension : "." + extension);
    }
}
