/*
 * A base thread class that decorates thread names with a JTS prefix and a process-wide sequence
 * number, and reports an OutOfMemoryError raised while starting. It wraps wait, sleep and join so
 * that an interruption returns false with the interrupt flag set again, instead of throwing. It
 * also holds a static shared-argument array, null by default, that other classes in this package
 * read on each call to choose between code paths.
 */
package obtator.jutils;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;

import obtator.jutils.thread.LiveThreadReport;

public class NamedThread extends Thread {
    public static final String JTS_PREFIX = "JTS";
    /**
     * Starts at 1 and is shared by all decorateName calls, so each non-null name gets the next
     * number even when base names repeat.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(1);
    /**
     * Read through getSharedArgs by DelegatingWindowGroup, FuseThread, HotBackupUrl and UrlUtils;
     * the static block sets it to null.
     */
    private static String[] sharedArgs;

    public NamedThread(String name, ThreadGroup threadGroup) {
        this(null, name, threadGroup);
    }

    public NamedThread(String name) {
        this(null, name);
    }

    public NamedThread(Runnable runnable, String name) {
        this(runnable, name, null);
    }

    public NamedThread(Runnable runnable, String name, ThreadGroup threadGroup) {
        // The name is decorated before it reaches Thread. A null name stays null, and Thread
        // rejects it with NullPointerException.
        super(threadGroup, runnable, decorateName(name));
    }

    public static String decorateName(String name) {
        if (name == null) {
            return null;
        }

        // A blank name only logs a warning and is still decorated; for example, " " becomes "JTS-
        // -7".
        if (StringUtils.isBlank(name)) {
            LogManager.getLogger(NamedThread.class).warn("Unnamed thread");
        }

        // Names longer than three characters that already start with JTS only get the counter
        // appended. "JTS-Timer" becomes "JTS-Timer-4", "Timer" becomes "JTS-Timer-4", and "JTS"
        // alone, being only three characters, becomes "JTS-JTS-4".
        return name.length() > 3 && "JTS".equals(name.substring(0, 3)) ? name + "-" + threadCounter.getAndIncrement()
                : "JTS-" + name + "-" + threadCounter.getAndIncrement();
    }

    @Override
    public synchronized void start() {
        try {
            super.start();
        } catch (OutOfMemoryError e) {
            // The report runs before the error is rethrown, so callers still see the
            // OutOfMemoryError.
            LiveThreadReport.reportOutOfMemory(e);
            throw e;
        }
    }

    /**
     * Waits on this thread object's monitor, so the caller must hold it; otherwise wait throws
     * IllegalMonitorStateException.
     */
    public boolean awaitNotify() {
        try {
            this.wait();
            return true;
        } catch (InterruptedException e) {
            this.interrupt();
            return false;
        }
    }

    public boolean sleepMillis(long timeout) {
        try {
            // sleep is Thread's static method, so it pauses whichever thread calls it; FuseThread
            // calls it from its own run.
            sleep(timeout);
            return true;
        } catch (InterruptedException e) {
            this.interrupt();
            return false;
        }
    }

    public static boolean sleepCurrent(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            // Restoring the flag lets code further up the caller's stack still see the
            // interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean joinMillis(int millis) {
        try {
            // join(0) waits without limit. True only means no interrupt occurred, not that the
            // thread has ended within the time.
            this.join(millis);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean joinForever() {
        try {
            this.join();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static void setSharedArgs(String[] args) {
        sharedArgs = args;
    }

    public static String[] getSharedArgs() {
        return sharedArgs;
    }

    static {
        setSharedArgs(null);
    }
}
