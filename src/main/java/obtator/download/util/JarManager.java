/*
 * Keeps the list of jars the launcher needs and decides which to download by comparing each local
 * file's length with the remote size. It also builds a URLClassLoader over the local jar files.
 * createClassLoader installs the new loader as the context class loader on the Swing event thread
 * and on threads of the current group whose names start with "JTS". Every method reads a static
 * int-array token; the normal paths run when it is null, which is how the static initializer
 * leaves it. addJar drops the cached loader, so initClassLoader must run again after the list
 * changes.
 */
package obtator.download.util;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;
import obtator.jutils.FileUtils;

public class JarManager {

    static final Logger log;
    private static final String defaultDatDirName = "dat";
    public static final String jarsDirName = "jars";
    /**
     * Jars live in the "jars" folder of the install directory, and "dat" is used as the extension
     * of local files.
     */
    final File jarsDir;
    final String datDirName;
    private final ArrayList<JarFileEntry> jarFiles;
    private ClassLoader classLoader;
    /**
     * Static and shared by every JarManager, JarFileEntry and download class in this package.
     */
    private static int[] flowToken;

    static {
        log = LogManager.getLogger(JarManager.class);
        setFlowToken(null);
    }
    
    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    public JarManager() {
        this.jarFiles = new ArrayList<JarFileEntry>();
        this.classLoader = null;
        this.jarsDir = new File(LauncherProperties.getInstallDir(), "jars");
        this.datDirName = "dat";
    }

    public void addJar(final URL url, final String path, final boolean useCurrentTime, final boolean downloadDisabled) {
        this.classLoader = null;
        this.jarFiles.add(new JarFileEntry(this, url, path, useCurrentTime, downloadDisabled));
    }

    public boolean isUpToDate() {
        final int[] flowToken = getFlowToken();
        int n = this.findFilesToUpdate(false).size();
        if (flowToken == null) {
            // Turns the count into 1 when the list is empty and 0 otherwise, so the low-bit test
            // is true only when nothing needs updating.
            n = n == 0 ? 1 : 0;
        }
        return (n & 1) != 0;
    }

    public boolean isUpToDateRelaxed() {
        final int[] flowToken = getFlowToken();
        // Same check, but an unknown remote size does not count as out of date.
        int n = this.findFilesToUpdate(true).size();
        if (flowToken == null) {
            n = n == 0 ? 1 : 0;
        }
        return (n & 1) != 0;
    }

    @SuppressWarnings("unchecked")
    public List<DownloadableFile> getJars() {
        final int[] flowToken = getFlowToken();
        List<? extends DownloadableFile> jarFiles = this.jarFiles;
        if (flowToken == null) {
            // Returns a copy, so callers cannot change this manager's list.
            jarFiles = jarFiles != null ? new ArrayList<DownloadableFile>(this.jarFiles) : new ArrayList<DownloadableFile>();
        }
        return (List<DownloadableFile>)jarFiles;
    }

    public List<DownloadableFile> getFilesToUpdate() {
        return this.findFilesToUpdate(false);
    }

    public List<DownloadableFile> findFilesToUpdate(final boolean relaxed) {
        final int[] flowToken = getFlowToken();
        JarManager.log.info("Checking which local files need to be updated [relaxedRemoteFileSize: {}]...", relaxed);
        final ArrayList<DownloadableFile> list = new ArrayList<DownloadableFile>();
        for (final JarFileEntry jarFileEntry : this.jarFiles) {
            // A non-null token makes this return an empty list at the first entry.
            if (flowToken != null) {
                return list;
            }
            if (!jarFileEntry.isDownloadEnabled()) {
                JarManager.log.warn("Skipping '{}' (download disabled)...", jarFileEntry.getFileName());
                continue;
            }
            final File localFile = jarFileEntry.getLocalFile();
            boolean needsUpdate;
            if (localFile.exists()) {
                final long remoteSize = jarFileEntry.getRemoteSize();
                final long length = localFile.length();
                if (relaxed) {
                    // The forced lookup refreshes the cached info, but remoteSize was read before
                    // it, so this comparison still uses the earlier value; example: remote -1,
                    // local 100 needs no update here.
                    jarFileEntry.updateRemoteInfo(true);
                    // an unknown remote size does not count as a mismatch
                    needsUpdate = remoteSize > 0L && remoteSize != length;
                }
                else {
                    // Strict mode: remote -1 against local 100 counts as a mismatch, so the file
                    // is listed.
                    needsUpdate = remoteSize != length;
                }
            }
            else {
                // A missing local file always needs a download, whatever the remote size.
                needsUpdate = true;
            }
            if (needsUpdate) {
                JarManager.log.info("'{}' needs to be updated.", localFile.getAbsolutePath());
                list.add(jarFileEntry);
            }
        }
        JarManager.log.info("{} file(s) need to be updated.", list.size());
        return list;
    }

    public void printFileStatus(final PrintStream printStream) {
        final int[] flowToken = getFlowToken();
        try {
            printStream.println("Listing of: " + this.jarsDir);
            FileUtils.listDirectory(printStream, this.jarsDir);
            for (final JarFileEntry jarFileEntry : this.jarFiles) {
                final File localFile = jarFileEntry.getLocalFile();
                if (flowToken != null) {
                    return;
                }
                if (localFile.exists()) {
                    final long remoteSize = jarFileEntry.getRemoteSize();
                    final long length = localFile.length();
                    // As in relaxed mode, an unknown remote size is not reported as wrong.
                    if (remoteSize > 0L && remoteSize != length) {
                        printStream.println("  Local file " + localFile + " exists but has wrong size, local=" + length + ", remote=" + remoteSize);
                    }
                }
                else {
                    printStream.println("  Local file " + localFile + " does not exist");
                }
            }
        }
        catch (Throwable t) {
            // Any failure while listing is logged and swallowed, so the output may be incomplete.
            JarManager.log.catching(t);
        }
    }
    
    public void resetClassLoader() {
        this.classLoader = null;
    }
    
    public boolean hasClassLoader() {
        return this.classLoader != null;
    }

    public ClassLoader initClassLoader() {
        // Built lazily from every entry, including entries with download disabled, and reused
        // until addJar or resetClassLoader clears it.
        if (this.classLoader == null) {
            final ArrayList<URL> list = new ArrayList<URL>();
            for (final DownloadableFile downloadableFile : this.jarFiles) {
                try {
                    // getLocalFile may trigger remote lookups for entries that are not yet
                    // resolved.
                    list.add(downloadableFile.getLocalFile().toURI().toURL());
                }
                catch (MalformedURLException ex) {
                    // An entry whose URL fails is skipped, so the loader may cover fewer jars than
                    // the list.
                    JarManager.log.catching(ex);
                }
            }
            this.classLoader = createClassLoader(list.toArray(new URL[list.size()]));
        }
        return this.classLoader;
    }

    public static ClassLoader createClassLoader(final URL[] urls) {
        JarManager.log.info("getTWSClassLoaderAndInitThreads(): [urls={}].", Arrays.toString(urls));
        final ClassLoader urlClassLoader = newUrlClassLoader(urls);
        setSwingClassLoader(urlClassLoader);
        setThreadsClassLoader(urlClassLoader);
        return urlClassLoader;
    }

    public static void initThread(final String name) {
        Thread.currentThread().setName(name);
        try {
            // New URL connections will not allow user interaction by default; any failure is only
            // printed.
            URLConnection.setDefaultAllowUserInteraction(false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static ClassLoader newUrlClassLoader(final URL[] urls) {
        // The parent is the calling thread's context class loader, so classes that are not in the
        // jars are loaded from it.
        return new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
    }
    
    private static void setSwingClassLoader(final ClassLoader classLoader) {
        // On the event thread the loader is set directly, because invokeAndWait may not be called
        // from the event thread itself.
        if (SwingUtilities.isEventDispatchThread()) {
            Thread.currentThread().setContextClassLoader(classLoader);
            return;
        }
        try {
            // Blocks until the event thread has run the initializer; an interrupt or a failure
            // inside it is logged, not rethrown.
            SwingUtilities.invokeAndWait(new ClassLoaderInitializer(classLoader));
        }
        catch (Exception ex) {
            JarManager.log.catching(ex);
        }
    }
    
    private static void setThreadsClassLoader(final ClassLoader classLoader) {
        final ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        // activeCount is only an estimate, and enumerate fills at most the array's length; a full
        // array may mean threads were left out, so the array grows by 5 until a slot stays free,
        // e.g. 3 active gives 8, then 13 if 8 are returned.
        int activeCount = threadGroup.activeCount();
        Thread[] list;
        int enumerate;
        // grow the array until it holds every thread of the group
        do {
            activeCount += 5;
            list = new Thread[activeCount];
            enumerate = threadGroup.enumerate(list);
        } while (enumerate >= list.length);
        for (int i = 0; i < enumerate; ++i) {
            final Thread thread = list[i];
            // enumerate also includes threads of subgroups, so all matching threads in the group
            // tree get the loader.
            if (thread.getName().startsWith("JTS")) {
                thread.setContextClassLoader(classLoader);
            }
        }
    }
    
    /**
     * Public and static: a non-null value changes the paths taken across all classes in this
     * package.
     */
    public static void setFlowToken(final int[] flowToken) {
        JarManager.flowToken = flowToken;
    }
    
    public static int[] getFlowToken() {
        return JarManager.flowToken;
    }
}
