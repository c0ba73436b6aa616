/*
 * Progress reporter for the private splash download that does nothing but write debug log lines
 * naming the target file.
 */
package obtator.feature.welcome;

import obtator.jutils.AbstractProgressReporter;

class SplashDownloadListener extends AbstractProgressReporter
{
    final String targetPath;

    SplashDownloadListener(String targetPath)
    {
        this.targetPath = targetPath;
    }

    @Override
    protected void showPercent(int percent) {
        // A percent of 0 is logged as the file already being up to date, and any other value as a
        // finished download.
        if (percent == 0) {
            PrivateSplashScreen.logger.debug("{} already up-to-date", targetPath);
        } else {
            PrivateSplashScreen.logger.debug("Finished downloading {}", targetPath);
        }
    }

    @Override
    protected void showMessage(String message)
    {
        PrivateSplashScreen.logger.debug("Error downloading Private Splash{}; {}", targetPath, message);
    }
}
