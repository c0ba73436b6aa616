/*
 * Shows a title on the splash message label with an ellipsis added, and also as the window title
 * when the splash is undecorated.
 */
package obtator.feature.welcome;

class SetTitleRunnable implements Runnable {
    final String title;
    final SplashScreen splash;

    SetTitleRunnable(final SplashScreen splash, final String title) {
        this.splash = splash;
        this.title = title;
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Because the test is greater than 0, Loading becomes Loading..., but a title starting
        // with ... still gets another ellipsis appended.
        String message = (title.indexOf("...") > 0) ? title : title + "..."; //$NON-NLS-1$

        splash.messageLabel.setText(message);
        if (splash.isUndecorated()) {
            splash.setTitle(message);
        }
        splash.validate();
    }
}
