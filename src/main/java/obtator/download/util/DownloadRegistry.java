/*
 * Keeps the files to fetch keyed by file name, downloads them one after another on the calling
 * thread, and judges completion from the state inherited from DownloadState.
 */
package obtator.download.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The files to download, by name. run() fetches each through a FileDownloadTask, which records
 * finished files and errors here.
 */
public class DownloadRegistry extends DownloadState implements Download, Runnable {

    private static final DownloadOptions OPTIONS = new DownloadOptions(60000, 30000);

    /**
     * Insertion order is kept, so run fetches in add order; adding a name twice replaces the
     * earlier file but keeps its place.
     */
    private final Map<String, DownloadableFile> entries = new LinkedHashMap<>();

    public synchronized void add(DownloadableFile file) {
        entries.put(file.getFileName(), file);
    }

    public synchronized List<DownloadableFile> getEntries() {
        // A copy, so run can iterate while add or remove change the map.
        return new ArrayList<>(entries.values());
    }

    public synchronized void remove(String name) {
        entries.remove(name);
    }

    @Override
    public void run() {
        DownloadListener recorder = new DownloadRecorder(this);
        for (DownloadableFile file : getEntries()) {
            // Each task runs to the end before the next starts, so a slow file delays all later
            // ones.
            new FileDownloadTask(file, recorder, OPTIONS).run();
        }
    }

    @Override
    public boolean isComplete() {
        // Any error counts as complete; otherwise every entry must appear among the recorded
        // files.
        return hasFailed() || getFiles().containsAll(getEntries());
    }

    @Override
    public synchronized boolean hasFailed() {
        return errors != null && !errors.isEmpty();
    }
}
