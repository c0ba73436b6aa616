/*
 * A DownloadObserver that ignores every progress update and every event.
 */
package obtator.download.util;

public class NullDownloadListener implements DownloadObserver {

    public NullDownloadListener() {
    }

    @Override
    public void setProgress(final int percent) {
    }

    @Override
    public void onEvent(final DownloadEvent downloadEvent) {
    }
}
