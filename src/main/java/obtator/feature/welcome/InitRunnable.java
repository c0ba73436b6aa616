package obtator.feature.welcome;

/**
 * Calls WelcomeScreen.init on whichever thread runs it.
 */
class InitRunnable implements Runnable {
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        WelcomeScreen.init();
    }
}
