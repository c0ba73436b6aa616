package obtator.download.util;

/**
 * A change in the state of a download, passed to a DownloadObserver.
 */
public class DownloadEvent {
}
