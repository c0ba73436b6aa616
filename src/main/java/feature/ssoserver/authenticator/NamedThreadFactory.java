/*
 * Builds daemon NamedThreads that share one name prefix and the thread group of whichever thread
 * called create, so pooled threads are identifiable in dumps.
 */
package feature.ssoserver.authenticator;

import java.util.concurrent.ThreadFactory;

import obtator.jutils.NamedThread;

// Thread factory for named daemon threads
record NamedThreadFactory(String namePrefix, ThreadGroup group) implements ThreadFactory
{
    static NamedThreadFactory create(String namePrefix)
    {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        return new NamedThreadFactory(namePrefix, group);
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        NamedThread thread = new NamedThread(runnable, namePrefix, group);
        // Daemon threads do not keep the JVM alive once the other threads end.
        thread.setDaemon(true);
        return thread;
    }
}
