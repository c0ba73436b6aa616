package obtator.jfix;

import obtator.feature.welcome.SplashScreen;

/**
 * A Runnable that calls {@link SplashScreen#updateHostLabel()} on the given splash screen.
 */
class CloseWelcomeTask implements Runnable {
    final SplashScreen welcome;

    CloseWelcomeTask(SplashScreen welcome) {
        this.welcome = welcome;
    }

    /**
     * Run only updates the host label; it does not close the screen.
     */
    @Override
    public void run() {
        welcome.updateHostLabel();
    }
}
