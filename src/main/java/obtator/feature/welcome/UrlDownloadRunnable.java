/*
 * Runnable wrapper that lets the private splash download run on another thread with its fixed URL.
 */
package obtator.feature.welcome;

/**
 * Downloads the private splash image from the given URL.
 */
class UrlDownloadRunnable implements Runnable {
    final String url;

    UrlDownloadRunnable(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        PrivateSplashScreen.downloadSplashFile(url);
    }
}
