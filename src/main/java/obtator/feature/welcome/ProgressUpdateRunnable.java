/*
 * Refreshes the splash message with the countdown remaining, computed from the splash's countdown
 * seconds minus the owner's tick count.
 */
package obtator.feature.welcome;

import obtator.ji18n.Messages;

class ProgressUpdateRunnable implements Runnable {
    final SplashCloseTimer owner;

    ProgressUpdateRunnable(SplashCloseTimer owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        final String auth_message = owner.splash.pendingText;
        if (auth_message == null) {
            return;
        }
        // Clamped at zero: countdown 30 with 12 ticks gives 18, while 35 ticks gives 0, and at
        // zero no message is shown.
        final int checkTimeout = Math.max(owner.splash.countdownSeconds - owner.ticks, 0);
        final String checkTimeoutText = String.valueOf(checkTimeout);
        if (checkTimeout == 0) {
            return;

        }
        // Text without a $sec placeholder gets the localized progress suffix appended with its own
        // $sec filled in; otherwise the placeholder in the text is replaced.
        if (!auth_message.contains("$sec")) { //$NON-NLS-1$
            owner.splash.showMessageNow(auth_message + " " + Messages.getString("Authentication_progress_bar").replace("$sec", checkTimeoutText), true);//$NON-NLS-1$ //$NON-NLS-2$
        } else {
            final String message = auth_message.replace("$sec", checkTimeoutText); //$NON-NLS-1$
            owner.splash.showMessageNow(message, true);
        }
    }
}
