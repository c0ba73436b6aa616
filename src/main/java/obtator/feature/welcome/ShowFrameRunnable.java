/*
 * Shows the given main frame, then calls WelcomeScreen.onCancelAction after the frame is visible.
 */
package obtator.feature.welcome;

import javax.swing.JFrame;

class ShowFrameRunnable implements Runnable {
    final JFrame frame;

    ShowFrameRunnable(final JFrame mainFrame) {
        frame = mainFrame;
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        frame.setVisible(true);
        WelcomeScreen.onCancelAction();
    }
}
