/*
 * Receives a download's progress as a percentage and its state changes as events.
 */
package obtator.download.util;

public interface DownloadObserver {

    void setProgress(int percent);

    void onEvent(DownloadEvent downloadEvent);
}
