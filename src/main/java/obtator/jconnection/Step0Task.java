/*
 * Runnable that shows the first login step's text on the splash screen.
 */
package obtator.jconnection;

import obtator.feature.welcome.Progress;
import obtator.ji18n.Messages;

/**
 * Shows the first login step on the splash screen.
 */
class Step0Task implements Runnable {
    final LauncherLoginThread thread;

    Step0Task(LauncherLoginThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // The text is looked up when the task runs, so it uses the locale that is current at that
        // moment.
        Progress.onInitStart(Messages.getString("Step0"), false);
    }
}
