/*
 * A one-shot timer thread: once started, it sleeps for its timeout in milliseconds and then calls
 * the callback's onFuse with itself. If the sleep is interrupted, onFuse is skipped, so
 * interrupting the thread defuses it. When shared args are set, the callback fires at once without
 * sleeping. startFuse creates and starts one in a single call. The name gets a Fuse- prefix before
 * the usual decoration, so "x" becomes for example "JTS-Fuse-x-5".
 */
package obtator.jutils;

public class FuseThread extends NamedThread {
    private long timeoutMs;
    private Callback callback;

    public FuseThread(String name, long timeout, Callback callback) {
        this(null, name, timeout, callback);
    }

    private FuseThread(ThreadGroup threadGroup, String name, long timeoutMs, Callback callback) {
        super("Fuse-" + name, threadGroup);
        this.timeoutMs = timeoutMs;
        this.callback = callback;
        if (timeoutMs < 0L) {
            // Negative timeouts are reported here, at construction; Thread.sleep would throw
            // IllegalArgumentException for them in run.
            ProgramUtils.assertFailed("can't have negative fuse timeout");
        }

    }

    @Override
    public void run() {
        String[] sharedArgs = NamedThread.getSharedArgs();
        // Without shared args, onFuse runs only if the full sleep completes; an interrupt makes
        // sleepMillis return false and the fuse is skipped.
        if (sharedArgs == null ? this.sleepMillis(this.timeoutMs) : true) {
            this.callback.onFuse(this);
        }

    }

    public static FuseThread startFuse(ThreadGroup group, String name, long timeoutMs, Callback callback) {
        FuseThread fuse = new FuseThread(group, name, timeoutMs, callback);
        fuse.start();
        return fuse;
    }

    public static FuseThread startFuse(String name, long timeoutMs, Callback callback) {
        return startFuse(null, name, timeoutMs, callback);
    }
}
