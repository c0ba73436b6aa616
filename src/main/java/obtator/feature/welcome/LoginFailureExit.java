/*
 * Exits the application if the splash's login never progressed, first recording a failed restart
 * in the settings.
 */
package obtator.feature.welcome;

import obtator.jsetting.JtsSettings;

class LoginFailureExit implements Runnable {
    final SplashScreen splash;

    LoginFailureExit(final SplashScreen splash) {
        this.splash = splash;
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // A non-zero progressStep means login is still under way, so it only logs and leaves the
        // process running.
        if (splash.progressStep != 0) {
            SplashScreen.LOG.error("Splash screen is still trying to login");
            return;
        }
        int error = 0;
        // Stores FAILED under Logon and Restart before the process exits with status 0.
        JtsSettings.setValue(
                "Logon", //$NON-NLS-1$
                "Restart", //$NON-NLS-1$
                "FAILED" //$NON-NLS-1$
        );
        SplashScreen.LOG.error("Splash screen failed to come up"); 
        System.exit(error);
    }
}
