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
        thread.abortRequested = true;
    }
}
