/*
 * Abort action run from the splash screen: it sets the login thread's abort flag and may cancel
 * the login through the thread's callback.
 */
package obtator.jconnection;

/**
 * The splash screen's abort action: asks the login thread to stop.
 */
class SetFlagTask implements Runnable {
    final LauncherLoginThread thread;

    SetFlagTask(LauncherLoginThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // Set first, so the login thread sees the request even when no cancel follows.
        thread.abortRequested = true;
        // once connected the thread is done: the log-in in progress is cancelled
        if (!thread.isAlive() && !thread.callback.isLoggedIn()) {
            // Cancels only when the thread has finished and no login succeeded, using the
            // callback's current connection id.
            thread.callback.cancelLogin(thread.callback.getConnectionId(), "User abort");
        }
    }
}
