/*
 * Runnable that clears the splash dialog's progress state through the shared Progress helper.
 */
package obtator.jconnection;

import obtator.feature.welcome.Progress;

/**
 * Clears the retry countdown of the splash screen once the socket is open.
 */
class ResetSplashTask implements Runnable {
    final LauncherLoginThread thread;

    ResetSplashTask(LauncherLoginThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        Progress.clearSplashDialog();
    }
}
