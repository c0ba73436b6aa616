/*
 * Runnable that Launcher.main runs through invokeAndWait to set dimensions and the look and feel
 * and, unless suppressed, to check for updates.
 */
package jclient;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.Dimens;
import obtator.autoupdate.AutoUpdateRunner;
import obtator.autoupdate.InstallerType;
import obtator.autoupdate.InstalledLaunchersRunningException;

class StartupTask
    implements Runnable
{
    final String[] args;
    final AtomicBoolean downloadDisabled;

    StartupTask(final String[] args,
                final AtomicBoolean downloadDisabled)
    {
        this.args = args;
        this.downloadDisabled = downloadDisabled;
    }

    @Override
    public void run()
    {
        Dimens.init(args);
        Launcher.setupLookAndFeel();
        if (LauncherProperties.isSuppressed()) {
            return;
        }
        // Only install4j-updatable installs check for updates. If other launchers are running, the
        // update is skipped and downloadDisabled tells main to refresh the existing jars instead.
        if (InstallerType.getInstance().isInstall4jUpdatable()) {
            try {
                AutoUpdateRunner.checkForUpdates();
            } catch (InstalledLaunchersRunningException e) {
                Launcher.logger.error(
                    "Auto-update was not performed (other launchers were detected).");
                downloadDisabled.set(true);
            }
        }
    }
}
